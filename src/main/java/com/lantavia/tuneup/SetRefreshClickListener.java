/*
 * Set button handler that passes the dialog's current interval to its listener, if one was given,
 * and closes the dialog.
 */
package com.lantavia.tuneup;

import android.view.View;

class SetRefreshClickListener implements View.OnClickListener {

	final RefreshIntervalDialog	dialog;

	SetRefreshClickListener(RefreshIntervalDialog refreshIntervalDialog) {
		dialog = refreshIntervalDialog;
	}

	public void onClick(View v) {
		if (dialog.listener != null) {
			dialog.listener.onIntervalSelected(dialog.intervalMillis);
		}
		dialog.dismiss();
	}
}
