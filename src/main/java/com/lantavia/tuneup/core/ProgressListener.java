package com.lantavia.tuneup.core;

/**
 * An interface listener to get notified about scanner progress.
 */
public interface ProgressListener {
  /**
   * Invoked when progress is updated.
   * 
   * @param progress Current progress.
   */
  public void onProgress(float progress);

  /**
   * Invoked once the scan has completed.
   */
  public void onScanFinished();

  /**
   * Called from stop() on the caller's thread.
   */
  public void onCancelled();
}
