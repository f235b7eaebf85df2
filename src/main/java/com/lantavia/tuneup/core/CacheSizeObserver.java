/*
 * Checks a package's remaining cache after a free-storage request and clears the scanner's
 * canDelete flag if too much is left, then sets statsReceived to end the scanner's polling wait.
 */
package com.lantavia.tuneup.core;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;

class CacheSizeObserver extends IPackageStatsObserver.Stub {
  final CleanUpScanner cleanUp;
  
  CacheSizeObserver(CleanUpScanner cleanUp) {
    this.cleanUp = cleanUp;
  }
  
  @Override
  public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
    // check for cache data
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // On Jelly Bean and later the limit is 36864 bytes (4*9*1024); before that, any cache blocks
      // removal.
      if (pStats.cacheSize > (4 * 9 * 1024)) {
        cleanUp.canDelete = false;
      }
    } else if (pStats.cacheSize > 0) {
      cleanUp.canDelete = false;
    }
    
    cleanUp.statsReceived = true;
  }
}
