package com.lantavia.tuneup;

import android.widget.CompoundButton;

// triggered when user toggles the disable 3g otherwise when over checkbox
class Disable3gCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final DataCycleDialog dialog;
	
	Disable3gCheckListener(DataCycleDialog dialog)
	{
		this.dialog = dialog;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.CompoundButton$OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Kept on the dialog and passed to onSave only when Set is pressed. Cancel discards it.
		dialog.disable3g = isChecked;
	}
	
}
