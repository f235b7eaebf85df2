/*
 * Ranks CleanUpScanner.getFreePercent(1) with the same thresholds: under 10 is 3, under 30 is 2,
 * else 1; e.g. 25 gives 2.
 */
package com.lantavia.tuneup.core;

public class BatteryScaleRule implements LevelSource {
	final BatteryMonitor monitor;
	protected BatteryScaleRule(BatteryMonitor monitor) { this.monitor = monitor; }
	public int getLevel() {
		int ret;
		int level = CleanUpScanner.getFreePercent(1);
		if (level < 10) {
			ret = 3;
		} else if (level < 30) {
			ret = 2;
		} else {
			ret = 1;
		}

		return ret;
	}
}
