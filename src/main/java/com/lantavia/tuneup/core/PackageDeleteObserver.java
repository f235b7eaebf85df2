/*
 * Counts down the scanner's pendingCallbacks once per completed free-storage request;
 * requestFreeStorage sets it to 3 and waits for zero.
 */
package com.lantavia.tuneup.core;

import android.content.pm.IPackageDataObserver;

/**
 * Observer class for package deletion.
 */
class PackageDeleteObserver extends IPackageDataObserver.Stub {
  final CleanUpScanner cleanUp;
  
  PackageDeleteObserver(CleanUpScanner cleanUp) {
    this.cleanUp = cleanUp;
  }
  
  @Override
  public void onRemoveCompleted(String packageName, boolean succeeded) {
    cleanUp.pendingCallbacks--;
  }
}
