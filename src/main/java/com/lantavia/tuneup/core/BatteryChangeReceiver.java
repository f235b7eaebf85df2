/*
 * Turns battery-changed broadcasts into a 0–100 percentage and a charging flag, writes both into
 * the BatteryMonitor and notifies its listener only when either value differs from the stored one.
 */
package com.lantavia.tuneup.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantavia.smartbattery.core.BatterySettings;

class BatteryChangeReceiver extends BroadcastReceiver
{
  final BatteryMonitor monitor;
  
  BatteryChangeReceiver(BatteryMonitor p_Monitor)
  {
    monitor = p_Monitor;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    int level = intent.getIntExtra("level", -1);
    int scale = intent.getIntExtra("scale", -1);
    int iNewLevel = -1;
    if ((level >= 0) && (scale > 0)) {
      // Example: level 45 of scale 50 gives 90; invalid extras leave -1, the monitor's unknown
      // marker.
      iNewLevel = level * 100 / scale;
    }
    boolean bNewCharging = BatterySettings.isCharging(intent);
    if ((monitor.level != iNewLevel) || (monitor.charging != bNewCharging))
    {
      monitor.charging = bNewCharging;
      monitor.level = iNewLevel;
      monitor.listener.onBatteryChanged();
    }
  }
}
