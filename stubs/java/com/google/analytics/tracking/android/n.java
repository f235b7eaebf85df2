/*
 * Stand-in for the analytics SDK's session handle (not served by any registry here): it starts
 * and ends sessions for an activity and records each in the log.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class n {
	private static final n INSTANCE = new n();

	public static n a() {
		return INSTANCE;
	}

	/** Takes the app's context at a screen's start; records no session. */
	public void a(Context context) {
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
