/*
 * Ranks low battery while discharging: a known level under 10 gives 3, under 30 gives 2; charging
 * or unknown (-1) gives 1.
 */
package com.lantavia.tuneup.core;

public class ChargeLevelRule implements LevelSource {
	final BatteryMonitor monitor;
	protected ChargeLevelRule(BatteryMonitor monitor) { this.monitor = monitor;}
	public int getLevel() {
		int ret = 1;
		if ((false == monitor.charging) && (-1 != monitor.level)) {
			if (monitor.level < 10) {
				ret = 3;
			} else if (monitor.level < 30) {
				ret = 2;
			}
		}
		return ret;
	}
}
