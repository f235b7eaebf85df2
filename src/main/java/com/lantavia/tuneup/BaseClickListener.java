/*
 * Forwards each click on its view to the activity's openHelp method.
 */
package com.lantavia.tuneup;

import android.view.View;

class BaseClickListener implements View.OnClickListener{

	final BaseActivity activity;

	BaseClickListener(BaseActivity baseActivity) {
		activity = baseActivity;
	}

	public void onClick(View v) {
		activity.openHelp();
	}
}
