/*
 * Stand-in for the analytics SDK's session handle (not served by any registry here): it starts
 * and ends sessions for an activity and records each in the log.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
public class n {
	private static final n INSTANCE = new n();

	public static n a() {
		return INSTANCE;
	}

	/** Starts a session for the given screen. */
	public void a(Context context) {
		ao.record("session start " + context.getClass().getSimpleName());
	}

	/** Ends the session of the given screen. */
	public void b(Context context) {
		ao.record("session end " + context.getClass().getSimpleName());
	}
}
