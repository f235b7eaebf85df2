/*
 * Stand-in for the analytics SDK's session handle (not served by any registry here): it takes the
 * app's context, and starts and ends sessions for an activity, recording each in the log.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class n {
	private static final n INSTANCE = new n();
	private Context context;

	public static n a() {
		return INSTANCE;
	}

	/** Takes the application context; records no session. */
	public void a(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Starts a session for the given screen. */
	public void a(Activity activity) {
		ao.record("session start " + activity.getClass().getSimpleName());
	}

	/** Ends the session of the given screen. */
	public void b(Activity activity) {
		ao.record("session end " + activity.getClass().getSimpleName());
	}
}
