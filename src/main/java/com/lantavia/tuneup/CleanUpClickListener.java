/*
 * Click handler that asks the clean-up activity to refresh its start button.
 */
package com.lantavia.tuneup;

import android.view.View;

class CleanUpClickListener implements View.OnClickListener {

	final CleanUpActivity	activity;

	CleanUpClickListener(CleanUpActivity cleanUpActivity) {
		activity = cleanUpActivity;
	}

	public void onClick(View v) {
		activity.refreshStartButton();
	}
}
