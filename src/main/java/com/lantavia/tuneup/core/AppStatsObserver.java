/*
 * Receives the size statistics that the package manager reports for one installed app and turns
 * them into cleanup entries on the shared scanner. The scanner's loading loop invokes the
 * package-size call with this observer and then polls statsReceived, so setting that flag is what
 * lets it move on to the next app. An app whose storage is excluded by the scanner's mode bits (1
 * internal, 2 external) adds nothing. Otherwise it can add an uninstall entry (count 2) and a
 * cache entry (count 1), each with priority 2 for external and 1 for internal storage.
 */
package com.lantavia.tuneup.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Build;

import app.usage.monitor.AppEntry;

/**
 * Observer class to get package data/cache size.
 */
class AppStatsObserver extends IPackageStatsObserver.Stub {
  final CleanUpScanner cleanUp;
  final ApplicationInfo appInfo;
  
  AppStatsObserver(CleanUpScanner cleanUp, ApplicationInfo appInfo) {
    this.cleanUp = cleanUp;
    this.appInfo = appInfo;
  }
  
  @Override
  public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
    try {
      // check if the application is installed on external storage
      boolean isExternal = (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
      // Since && binds tighter than ||, an app is skipped when its own storage bit is off in mode;
      // e.g. mode 1 skips an external app, while mode 3 keeps both kinds.
      if (isExternal == true && (cleanUp.mode & 2) == 0 || isExternal == false
          && (cleanUp.mode & 1) == 0) {
        cleanUp.statsReceived = true;
        return;
      }
      
      // get application icon, may fail so try/catch block is
      // needed
      Drawable appIcon = null;
      try {
        appIcon = cleanUp.packageManager.getApplicationIcon(appInfo);
      } catch (Exception e) {
        // Without an icon the app is left out, but the flag is still set so the scanner's wait
        // ends.
        System.gc();
        cleanUp.statsReceived = true;
        return;
      }
      
      AppEntry data = new AppEntry();
      data.setSummary(appInfo.sourceDir);
      data.setPackageName(appInfo.packageName);
      data.setIcon(appIcon);
      data.setLabel(cleanUp.packageManager.getApplicationLabel(appInfo).toString());
      data.setPriority(isExternal ? 2 : 1);
      
      // The uninstall entry counts code plus data bytes and starts unselected; it is listed only
      // if that sum is nonzero, the app allows clearing its data and it is not a system app.
      data.setBytes(pStats.dataSize + pStats.codeSize);
      data.setEnabled(false);
      data.setCount(2);
      
      // add all applications with files created by them,
      // uninstall data
      if (pStats.dataSize + pStats.codeSize > 0
          && (appInfo.flags & ApplicationInfo.FLAG_ALLOW_CLEAR_USER_DATA) == ApplicationInfo.FLAG_ALLOW_CLEAR_USER_DATA
          && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
        cleanUp.items.add(data);
      }
      
      // check for cache data
      boolean checkCache = false;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        // On Jelly Bean and later, cache of 12288 bytes (4*3*1024) or less is ignored: 12288 is
        // skipped, 12289 is listed. Earlier releases list any nonzero cache.
        checkCache = !(pStats.cacheSize <= (4 * 3 * 1024));
      } else {
        checkCache = pStats.cacheSize > 0;
      }
      
      // if there is cache data to clear to do it
      if (pStats.cacheSize > 0 && checkCache == true) {
        AppEntry cacheData = new AppEntry();
        cacheData.setSummary(appInfo.sourceDir);
        cacheData.setPackageName(appInfo.packageName);
        cacheData.setIcon(appIcon);
        cacheData.setLabel(cleanUp.packageManager.getApplicationLabel(appInfo).toString());
        cacheData.setPriority(isExternal ? 2 : 1);
        cacheData.setBytes(pStats.cacheSize);
        cacheData.setCount(1);
        
        cleanUp.items.add(cacheData);
      }
      
      cleanUp.statsReceived = true;
    } catch (Exception e) {
    }
  }
}
