/*
 * Stand-in for the analytics SDK's tracker (not served by any registry here): it records the
 * events and screen views it is handed through GoogleAnalytics's record.
 */
package com.google.analytics.tracking.android;

public class Tracker {
	private final String propertyId;

	Tracker(String propertyId) {
		this.propertyId = propertyId;
	}

	/** Records an event. */
	public void sendEvent(String category, String action, String label, Long value) {
		record("event " + category + "/" + action + "/" + label + "/" + value);
	}

	/** Records a screen view. */
	public void sendView(String screenName) {
		record("view " + screenName);
	}

	private void record(String hit) {
		// Recorded locally only; the SDK's tracker sends the hit to the analytics service.
		GoogleAnalytics.record(propertyId + " " + hit);
	}
}
