/*
 * Callback that receives a chosen refresh interval in milliseconds.
 */
package com.lantavia.tuneup;

public interface IntervalListener {

	public abstract void onIntervalSelected(long interval);
}
