package com.lantavia.tuneup;

import android.view.View;

class SetRefreshClickListener implements android.view.View.OnClickListener {

	final RefreshIntervalDialog	dialog;

	SetRefreshClickListener(RefreshIntervalDialog refreshintervaldialog) {
		dialog = refreshintervaldialog;
	}

	/**
	 * Reports the interval only when a listener is set. The dialog closes either way.
	 */
	public void onClick(View v) {
		if (dialog.listener != null) {
			dialog.listener.onIntervalSelected(dialog.intervalMillis);
		}
		dialog.dismiss();
	}
}
