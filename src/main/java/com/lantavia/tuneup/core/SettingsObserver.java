package com.lantavia.tuneup.core;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observer class, implementing {@link android.database.ContentObserver}
 * interface.
 */
class SettingsObserver extends ContentObserver {
  final StorageChangeMonitor monitor;
  
  /**
   * Creates a Settings Observer.
   * 
   * @param monitor Change monitor instance.
   * @param handler Handler associated with the current thread.
   */
  SettingsObserver(StorageChangeMonitor monitor, Handler handler) {
    // The handler decides which thread onChange runs on.
    super(handler);
    this.monitor = monitor;
  }

  @Override
  public boolean deliverSelfNotifications() {
    // Keeps the base class's default.
    return super.deliverSelfNotifications();
  }

  @Override
  public void onChange(boolean selfChange) {
    super.onChange(selfChange);
  }
}
