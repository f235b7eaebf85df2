/*
 * Returns 2 until the preference cleanup.runned is true, then 1, so a pending cleanup raises
 * priority.
 */
package com.lantavia.tuneup.core;

public class CleanupRule implements LevelSource {
	final BatteryMonitor monitor;
	protected CleanupRule(BatteryMonitor monitor) { this.monitor = monitor; }
	public int getLevel() {
		int ret;
		if (monitor.prefs.getBoolean("cleanup.runned")) {
			ret = 1;
		} else {
			ret = 2;
		}
		return ret;
	}
}
