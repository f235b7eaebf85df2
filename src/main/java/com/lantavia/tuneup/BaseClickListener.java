package com.lantavia.tuneup;

import android.view.View;

class BaseClickListener implements android.view.View.OnClickListener{

	final BaseActivity activity;

	BaseClickListener(BaseActivity baseactivity) {
		activity = baseactivity;
	}

	/**
	 * Every click opens help, whichever view the listener is attached to.
	 */
	public void onClick(View v) {
		activity.openHelp();
	}
}
