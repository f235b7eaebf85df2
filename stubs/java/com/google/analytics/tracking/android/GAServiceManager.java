/*
 * Stand-in for the analytics SDK's dispatcher (not served by any registry here): it keeps the
 * dispatch period that the app sets.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static final GAServiceManager INSTANCE = new GAServiceManager();
	private int periodSeconds;

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}

	/** Sets the dispatch period in seconds. */
	public void setDispatchPeriod(int seconds) {
		// Only stored: unlike the SDK, nothing here dispatches hits on this period.
		periodSeconds = seconds;
	}
}
