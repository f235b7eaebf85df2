/*
 * Click handler that writes empty strings to the bd.mail and bd.token preferences, then closes the
 * registration screen.
 */
package com.lantavia.tuneup;

import android.view.View;

class ClearCredentialsClickListener implements View.OnClickListener {

	final RegistrationActivity	activity;

	ClearCredentialsClickListener(RegistrationActivity registrationActivity) {
		activity = registrationActivity;
	}

	public void onClick(View v) {
		activity.preferences.putString("bd.mail", "");
		activity.preferences.putString("bd.token", "");
		activity.finish();
	}
}
