package com.lantavia.tuneup.core;

/**
 * An interface listener to get notified about system storage changes.
 */
public interface MonitorListener {
  /**
   * Invoked when a monitored change occurs.
   */
  public void onStorageChanged();
}
