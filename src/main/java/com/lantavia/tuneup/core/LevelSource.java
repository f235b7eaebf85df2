/*
 * Rule contract for BatteryMonitor.getPriority, which keeps the highest returned value.
 */
package com.lantavia.tuneup.core;

public interface LevelSource {
	int getLevel();
}
