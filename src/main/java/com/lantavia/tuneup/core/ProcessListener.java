/*
 * Callback the process monitor invokes after each refresh of its list.
 */
package com.lantavia.tuneup.core;

public interface ProcessListener {
	void onProcessListUpdated();
}
