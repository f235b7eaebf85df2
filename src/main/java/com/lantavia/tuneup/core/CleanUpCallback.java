package com.lantavia.tuneup.core;

/**
 * A callback to get notified about Cleanup Task results.
 */
public interface CleanUpCallback {
  /**
   * Invoked when the operation was finished.
   * 
   * @param freedSize Freed size in bytes.
   */
  public void onCleanUpDone(long freedSize);
}
