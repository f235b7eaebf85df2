/*
 * Cancel button handler that closes the refresh-interval dialog without notifying its listener.
 */
package com.lantavia.tuneup;

import android.view.View;

class CancelRefreshClickListener implements View.OnClickListener {

	final RefreshIntervalDialog	dialog;

	CancelRefreshClickListener(RefreshIntervalDialog refreshIntervalDialog) {
		dialog = refreshIntervalDialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
