/*
 * Forwards each broadcast it receives to the monitor's listener. The listener is read afresh on
 * every call, so one set after registration still hears later changes.
 */
package com.lantavia.tuneup.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives connectivity changes for a {@link StorageChangeMonitor} and tells its listener.
 */
class StorageReceiver extends BroadcastReceiver {
  final StorageChangeMonitor monitor;

  StorageReceiver(StorageChangeMonitor monitor) {
    this.monitor = monitor;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Nothing is told until a listener has been set.
    if (monitor.listener != null) {
      monitor.listener.onConnectivityChanged();
    }
  }
}
