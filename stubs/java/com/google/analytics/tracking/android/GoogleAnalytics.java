/*
 * Stand-in for the analytics SDK's tracker factory (not served by any registry here): it hands
 * out one recording tracker per property id and keeps what they record.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
	/** Every session, event and view recorded, oldest first. */
	public static final List<String> HITS = new ArrayList<String>();
	private static GoogleAnalytics instance;
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/** The tracker for a property id. */
	public synchronized Tracker getTracker(String propertyId) {
		Tracker tracker = trackers.get(propertyId);
		if (tracker == null) {
			tracker = new Tracker(propertyId);
			trackers.put(propertyId, tracker);
		}
		return tracker;
	}

	static synchronized void record(String hit) {
		HITS.add(hit);
		// Hits stay in memory and the log; the SDK would send them to the analytics service.
		Log.i("Analytics", hit);
	}
}
