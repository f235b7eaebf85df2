/*
 * Turns the result code of a password-reset request into a short toast on the given activity, and
 * closes that activity on success.
 */
package com.lantavia.tuneup;

import android.widget.Toast;

class ForgotPasswordResultRunnable implements Runnable {

	final ForgotPasswordActivity	activity;
	final int						resultCode;

	ForgotPasswordResultRunnable(ForgotPasswordActivity forgotPasswordActivity, int resultCode) {
		activity = forgotPasswordActivity;
		this.resultCode = resultCode;
	}

	/**
	 * 0 means success and closes the screen, 1 means unknown user, 2 means other error. Any other
	 * code shows nothing.
	 */
	public void run() {
		if (resultCode == 0) {
			Toast toast = Toast.makeText(activity, R.string.forgot_password_success, Toast.LENGTH_SHORT);
			toast.show();
			// finish runs after show; a toast stays on screen after its activity closes, so the
			// success message is still seen.
			activity.finish();
		} else if (resultCode == 1) {
			Toast toast = Toast.makeText(activity, R.string.forgot_password_invalid_user, Toast.LENGTH_SHORT);

			toast.show();
		} else if (resultCode == 2) {
			Toast toast = Toast.makeText(activity, R.string.forgot_password_unknown_error, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
