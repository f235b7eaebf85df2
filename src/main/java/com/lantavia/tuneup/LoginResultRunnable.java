/*
 * Acts on a login result code: 0 closes the login screen, 2 or 3 show a wrong-login toast, and any
 * other code shows a general login-error toast.
 */
package com.lantavia.tuneup;

import android.widget.Toast;

class LoginResultRunnable implements Runnable {

	final LoginActivity	activity;
	final int			resultCode;

	LoginResultRunnable(LoginActivity loginActivity, int resultCode) {
		activity = loginActivity;
		this.resultCode = resultCode;
	}

	public void run() {
		if (resultCode == 0) {
			activity.finish();
		} else if (resultCode == 2 || resultCode == 3) {
			Toast toast = Toast.makeText(activity, R.string.login_error_wrong_login, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			Toast toast = Toast.makeText(activity, R.string.login_error_on_login, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
