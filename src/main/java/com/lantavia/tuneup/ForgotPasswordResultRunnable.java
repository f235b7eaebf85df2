package com.lantavia.tuneup;

import android.widget.Toast;

class ForgotPasswordResultRunnable implements Runnable {

	final ForgotPasswordActivity	activity;
	final int						resultCode;

	ForgotPasswordResultRunnable(ForgotPasswordActivity forgotpasswordactivity, int i) {
		activity = forgotpasswordactivity;
		resultCode = i;
	}

	/**
	 * 0 means success and closes the screen, 1 means unknown user, 2 means other error. Any other
	 * code shows nothing. Duration 0 is Toast.LENGTH_SHORT.
	 */
	public void run() {
		if (resultCode == 0) {
			Toast toast = Toast.makeText(activity, R.string.forgot_password_success, 0);
			toast.show();
			activity.finish();
		} else if (resultCode == 1) {
			Toast toast = Toast.makeText(activity, R.string.forgot_password_invalid_user, 0);

			toast.show();
		} else if (resultCode == 2) {
			Toast toast = Toast.makeText(activity, R.string.forgot_password_unknown_error, 0);
			toast.show();
		}
	}
}
