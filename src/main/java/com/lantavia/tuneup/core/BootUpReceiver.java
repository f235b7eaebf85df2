/*
 * Starts TuneupService on every broadcast this receiver gets, whatever the intent's action.
 */
package com.lantavia.tuneup.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		startTuneupService(context);
	}
	
	private void startTuneupService(Context context) {
		Intent serviceIntent = new Intent(context, TuneupService.class);
		context.startService(serviceIntent);
	}
}
