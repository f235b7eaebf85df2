/*
 * Ranks CleanUpScanner.getFreePercent(1): below 10 returns 3, below 30 returns 2, otherwise 1.
 */
package com.lantavia.tuneup.core;

public class BatteryLevelRule implements LevelSource {
	final BatteryMonitor monitor;
	protected BatteryLevelRule(BatteryMonitor monitor) { this.monitor = monitor; }
	public int getLevel() {
		int ret = 1;
		int level = CleanUpScanner.getFreePercent(1);
		if (level < 10) {
			ret = 3;
		} else if (level < 30) {
			ret = 2;
		}
		return ret;
	}
}
