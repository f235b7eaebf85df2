/*
 * Passes a user's checkbox change for one entry to the clean-up scanner, keyed by the entry's
 * summary. Changes made while the adapter is binding rows are ignored.
 */
package com.lantavia.tuneup;

import android.widget.CompoundButton;

import app.usage.monitor.AppEntry;

class FileCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	final CacheListAdapter	adapter;
	final AppEntry					item;

	FileCheckChangeListener(CacheListAdapter cacheListAdapter, AppEntry appEntry) {
		adapter = cacheListAdapter;
		item = appEntry;
	}

	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		if (!adapter.updatingChecks)
			adapter.app.getCleanUpScanner().setSelected(item.getSummary(), isChecked);
	}
}
