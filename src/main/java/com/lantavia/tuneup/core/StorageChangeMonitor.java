package com.lantavia.tuneup.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.Settings;

/**
 * The main class which monitors changes inside the system.
 */
public class StorageChangeMonitor {
  private Context context;
  private SettingsObserver observer;
  private BroadcastReceiver receiver;

  MonitorListener listener;

  /**
   * Default constructor.
   * 
   * @param context Application context instance.
   */
  public StorageChangeMonitor(Context context) {
    // The Handler is created on the constructing thread, which needs a Looper; settings callbacks
    // run there.
    this.context = context;

    observer = new SettingsObserver(this, new Handler());
    receiver = new StorageReceiver(this);
  }

  /**
   * Starts monitoring connectivity and settings changes.
   */
  public void startMonitoring() {
    IntentFilter filter = new IntentFilter();
    // Only connectivity changes are registered here.
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

    // receiver for connectivity changes
    try {
      context.registerReceiver(receiver, filter);
    } catch (Exception e) {
    }

    // settings change listener
    context.getContentResolver().registerContentObserver(
        Settings.System.CONTENT_URI, true, observer);
  }

  /**
   * Stops monitoring all system changes.
   */
  public void stopMonitoring() {
    context.getContentResolver().unregisterContentObserver(observer);

    // Unregistering a receiver that was never registered throws, so the failure is ignored.
    try {
      context.unregisterReceiver(receiver);
    } catch (Exception e) {
    }
  }

  /**
   * Sets custom listener to get notified when connectivity changes.
   * 
   * @param listener The custom object used to get all the changes.
   */
  public void setListener(MonitorListener listener) {
    this.listener = listener;
  }
}
