package com.lantavia.tuneup.core;

/**
 * An interface listener to get notified about connectivity changes.
 */
public interface MonitorListener {
  /**
   * Invoked when a monitored change occurs.
   */
  public void onConnectivityChanged();
}
