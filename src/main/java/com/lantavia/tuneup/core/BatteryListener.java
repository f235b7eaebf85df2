/*
 * Callback that BatteryChangeReceiver invokes when the battery percentage or charging state
 * changes.
 */
package com.lantavia.tuneup.core;

public interface BatteryListener {
	void onBatteryChanged();
}
