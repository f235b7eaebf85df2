package com.lantavia.tuneup;

import android.view.View;

class CleanUpClickListener implements android.view.View.OnClickListener {

	final CleanUpActivity	activity;

	CleanUpClickListener(CleanUpActivity cleanupactivity) {
		activity = cleanupactivity;
	}

	/**
	 * Any click only refreshes the cleanup screen's start button.
	 */
	public void onClick(View v) {
		activity.refreshStartButton();
	}
}
