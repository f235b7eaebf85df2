package com.lantavia.tuneup.core;

import a.IPackageDeleteObserver;

/**
 * Observer class for package deletion.
 */
class PackageDeleteObserver extends IPackageDeleteObserver {
  final CleanUpScanner cleanUp;
  
  PackageDeleteObserver(CleanUpScanner cleanUp) {
    this.cleanUp = cleanUp;
  }
  
  @Override
  public void onPackageDeleted(String packageName, boolean succeeded) {
    // One decrement per freeStorageAndNotify call.
    cleanUp.pendingCallbacks--;
  }
}
