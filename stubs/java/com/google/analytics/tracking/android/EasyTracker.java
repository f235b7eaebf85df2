/*
 * Stand-in for the analytics SDK's session handle (not served by any registry here): it starts
 * and ends sessions for an activity and records each in the log.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	/** Takes the app's context at a screen's start; records no session. */
	public void setContext(Context context) {
	}

	/** Starts a session for the given screen. */
	public void activityStart(Activity activity) {
		// Kept in a list and logged only, while the SDK sends the session to Google Analytics.
		GoogleAnalytics.record("session start " + activity.getClass().getSimpleName());
	}

	/** Ends the session of the given screen. */
	public void activityStop(Activity activity) {
		GoogleAnalytics.record("session end " + activity.getClass().getSimpleName());
	}
}
