package com.lantavia.tuneup;

import android.view.View;

class CancelRefreshClickListener implements android.view.View.OnClickListener {

	final RefreshIntervalDialog	dialog;

	CancelRefreshClickListener(RefreshIntervalDialog refreshintervaldialog) {
		dialog = refreshintervaldialog;
	}

	/**
	 * Closes without notifying the listener, so the picked interval is discarded.
	 */
	public void onClick(View v) {
		dialog.dismiss();
	}
}
