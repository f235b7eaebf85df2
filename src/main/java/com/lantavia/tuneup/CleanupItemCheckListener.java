package com.lantavia.tuneup;

import android.widget.CompoundButton;

import app.usage.monitor.AppEntry;

// when user checks an item in the cleanup list or removes check from an item
class CleanupItemCheckListener implements CompoundButton.OnCheckedChangeListener 
{
	final CleanupAdapter adapter;
	final AppEntry item;
	
	/**
	 * Bound to one entry, so it must be replaced whenever a recycled row shows another item.
	 */
	CleanupItemCheckListener(CleanupAdapter adapter, AppEntry item)
	{
		this.adapter = adapter;
		this.item = item;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.CompoundButton$OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// mark item as changed
		item.setEnabled(isChecked);
	
		// refresh status of both check and delete buttons
		adapter.listener.setAllChecked(adapter.allChecked());
		// Both states are recomputed over the whole list after every toggle.
		adapter.listener.setDeleteEnabled(adapter.anyChecked());
	}

}
