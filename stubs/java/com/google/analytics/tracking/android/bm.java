/*
 * Stand-in for the analytics SDK's tracker (not served by any registry here): it records the
 * events and screen views it is handed through ao's record.
 */
package com.google.analytics.tracking.android;

public class bm {
	private final String propertyId;

	bm(String propertyId) {
		this.propertyId = propertyId;
	}

	/** Records an event. */
	public void a(String category, String action, String label, Long value) {
		record("event " + category + "/" + action + "/" + label + "/" + value);
	}

	/** Records a screen view. */
	public void c(String screenName) {
		record("view " + screenName);
	}

	private void record(String hit) {
		ao.record(propertyId + " " + hit);
	}
}
