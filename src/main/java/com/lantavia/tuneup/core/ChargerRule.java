/*
 * Applies the 10/30 thresholds to DataPlanUsage's remaining percentage, but only while
 * BatterySettings reports charging; otherwise returns 1.
 */
package com.lantavia.tuneup.core;

public class ChargerRule implements LevelSource {
	final BatteryMonitor monitor;
	protected ChargerRule(BatteryMonitor monitor) { this.monitor = monitor; }
	public int getLevel() {
		int ret = 1;
		int level = monitor.stats.getRemainingPercent();
		if (monitor.battery.isCharging()) {
			if (level < 10) {
				ret = 3;
			} else if (level < 30) {
				ret = 2;
			}
		}
		return ret;
	}
}
