/*
 * Stand-in for the analytics SDK's dispatcher (not served by any registry here): it keeps the
 * dispatch period that the app sets.
 */
package com.google.analytics.tracking.android;

public class v {
	private static final v INSTANCE = new v();
	private int periodSeconds;

	public static v a() {
		return INSTANCE;
	}

	/** Sets the dispatch period in seconds. */
	public void a(int seconds) {
		periodSeconds = seconds;
	}
}
