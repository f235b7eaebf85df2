package com.lantavia.tuneup.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import app.usage.monitor.AppEntry;
import app.usage.monitor.DebugLogger;

import com.lantavia.tuneup.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * Handles all cleanup related operations. Scanning, cleaning etc.
 */
public class CleanUpScanner {
  /**
   * Scan results. Each entry's getCount() is its kind: 1 is cache, 2 is an installed app, 3 is a
   * downloaded file. getPriority() is a bit mask: 1 is internal, 2 is external.
   */
  private DebugLogger logger;
  Activity activity;
  private ProgressListener listener = null;

  private boolean finished;
  private boolean cancelled;

  private float progress;
  private Thread scanThread;

  PackageManager packageManager;
  /**
   * Stays null if the lookup fails; each size query then throws, and callers catch that per entry.
   */
  private Method packageSizeMethod; // retrieve package size

  /**
   * Handshake with the stats observers: cleared before each size query, and polled until the
   * observer sets it.
   */
  boolean statsReceived;
  /**
   * Preset true before each cache query. CacheSizeObserver clears it when too much cache is left.
   */
  boolean canDelete;
  ArrayList items = new ArrayList();
  int mode; // current running mode
  /**
   * Set to 3 before the three free-storage calls; PackageDeleteObserver decrements it once per
   * callback.
   */
  int pendingCallbacks; // pending callbacks while freeing storage

  /**
   * Creates a cleanup scanner and initialize package methods.
   */
  public CleanUpScanner(Context context) {
    // Only this constructor creates the logger.
    logger = new DebugLogger("CleanUpScanner");
    packageManager = context.getPackageManager();

    try {
      Class[] parameterTypes = new Class[2];
      parameterTypes[0] = Class.forName("java.lang.String");
      parameterTypes[1] = Class.forName("android.content.pm.IPackageStatsObserver");

      packageSizeMethod = packageManager.getClass().getMethod(
          "getPackageSizeInfo", parameterTypes);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Creates a cleanup scanner and initialize package methods.
   * 
   * @param activity Activity to use for package manager.
   * @param listener Listener get notified when the scan has finished.
   */
  public CleanUpScanner(Activity activity, ProgressListener listener) {
    // Activity is needed later for icons, the progress dialog and uninstall prompts.
    this.activity = activity;
    this.listener = listener;

    items = new ArrayList();
    packageManager = this.activity.getPackageManager();

    try {
      Class[] parameterTypes = new Class[2];
      parameterTypes[0] = Class.forName("java.lang.String");
      parameterTypes[1] = Class.forName("android.content.pm.IPackageStatsObserver");

      packageSizeMethod = packageManager.getClass().getMethod(
          "getPackageSizeInfo", parameterTypes);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Sets the current activity.
   * 
   * @param activity Current activity.
   */
  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  /**
   * Returns what percent of the internal/external is free.
   * 
   * @param mode 2 - external storage space, otherwise internal storage space.
   */
  public static int getFreePercent(int mode) {
    // Stays 100 if the path cannot be read.
    int result = 100;

    try {
      // Mode 2 reads external storage; any other value reads the data partition.
      String dir = mode == 2 ? "/mnt/sdcard/" : "/data/";
      long blockSize, blocks, pBlocks;

      StatFs fileStats = new StatFs(dir);
      blockSize = fileStats.getBlockSize();
      blocks = fileStats.getBlockCount();
      pBlocks = fileStats.getFreeBlocks();

      // Both sizes are cut to whole MB before dividing, and the percent is truncated. Example:
      // 1024 MB total and 300 MB free gives 29.
      long dataSize = (blockSize * blocks) / (1024 * 1024);
      long dataFree = (blockSize * pBlocks) / (1024 * 1024);

      result = (int) (((double) dataFree / (double) dataSize) * 100);
    } catch (Exception e) {
    }

    return result;
  }

  /**
   * Gets data partition size.
   * 
   * @return Total size in MB.
   */
  public static long getDataSizeMb() {
    StatFs fileStats = new StatFs("/data/");
    long blocks = fileStats.getBlockCount();
    long blockSize = fileStats.getBlockSize();

    return (blocks * blockSize) / (1024 * 1024);
  }

  /**
   * Gets data partition free space.
   * 
   * @return Free size in MB.
   */
  public static long getDataFreeMb() {
    StatFs fileStats = new StatFs("/data/");
    // Counts blocks available to apps, which can be fewer than the free blocks used by
    // getFreePercent.
    long pBlocks = fileStats.getAvailableBlocks();
    long blockSize = fileStats.getBlockSize();

    return (pBlocks * blockSize) / (1024 * 1024);
  }

  /**
   * Resets the scanner to initial state.
   */
  public void reset() {
    // Leaves items and the cancelled flag untouched; runScan resets those.
    finished = false;
    scanThread = null;
  }

  /**
   * Starts scanning.
   * 
   * @param mode Running mode.
   */
  public void startScan(int mode) {
    scanThread = new Thread(new ScanRunnable(this, mode));
    scanThread.start();
  }

  /**
   * Forces scan stopping.
   */
  @SuppressWarnings("deprecation")
  public void stop() {
    // Set first so the scan loops stop at their next check.
    cancelled = true;

    // If no scan was started, the thread is null and the exception is swallowed.
    try {
      scanThread.stop();
    } catch (Exception e) {
    }

    finished = true;
    // Called on the caller's thread, whether or not a scan was running.
    if (listener != null) {
      listener.onCancelled();
    }
  }

  /**
   * Checks if scan is finished.
   * 
   * @return True - finished
   */
  public boolean isFinished() {
    return finished;
  }

  /**
   * Checks if app entry package was uninstalled.
   * 
   * @param entryIndx Index of the app.
   * @return True - uninstalled.
   */
  public boolean isPackageMissing(int entryIndx) {
    boolean result = true;

    // Any failure, including an index out of range, counts as missing. getApplicationInfo throws
    // for packages that are not installed.
    try {
      AppEntry item = (AppEntry) items.get(entryIndx);
      packageManager.getApplicationInfo(item.getPackageName(), 0);
      result = false;
    } catch (Exception e) {
    }

    return result;
  }

  /**
   * Checks if the user selected applications to on the cleanup list to be
   * uninstalled.
   */
  public boolean hasSelectedApps() {
    boolean hasSelection = false;

    for (int i = 0; i < items.size(); i++) {
      if (((AppEntry) items.get(i)).isEnabled()
          && ((AppEntry) items.get(i)).getCount() == 2) {
        hasSelection = true;
        break;
      }
    }

    return hasSelection;
  }

  /**
   * Removes an item from the cleanup results.
   * 
   * @param i Item index.
   * @return App/file size.
   */
  public long removeItem(int i) {
    long bytes = 0;

    // Indexes at or past the end return 0 and change nothing.
    if (i < items.size()) {
      AppEntry item = (AppEntry) items.get(i);
      items.remove(i);
      bytes = item.getBytes();
    }

    return bytes;
  }

  /**
   * Starts the cleanup process.
   * 
   * @param mode Running mode.
   * @param deleteMode Cleanup delete mode.
   * @param listener Callback object.
   */
  public void cleanAsync(int mode, int deleteMode, CleanUpCallback listener) {
    new CleanUpTask(this).execute(mode, deleteMode, listener);
  }

  /**
   * Starts the cleanup process.
   * 
   * @param listener Callback object.
   */
  public void cleanDefault(CleanUpCallback listener) {
    // Mode 7 and delete mode 1: free storage and drop cleared caches only. No file deletion and no
    // uninstall prompts.
    new CleanUpTask(this).execute(7, 1, listener);
  }

  /**
   * Removes the selected external file entries from the results.
   * 
   * @return Total size of the removed entries.
   */
  public long freeExternalSelected() {
    long freed = 0;

    for (int i = 0; i < items.size(); i++) {
      try {
        AppEntry item = (AppEntry) items.get(i);
        int storage = item.getPriority();
        int kind = item.getCount();

        // Only selected external downloaded files. Stepping i back keeps the next entry from being
        // skipped after a removal.
        if ((storage & 2) == 2 && kind == 3 && item.isEnabled()) {
          freed += item.getBytes();

          items.remove(i);
          i--;
        }
      } catch (Exception e) {
        logger.log("calculateExternalRefresh: %s", e.getMessage());
      }
    }

    return freed;
  }

  /**
   * Gets the size of application/file summary.
   * 
   * @param onlySelected If True will calculate only for selected entries
   *        otherwise will include all.
   * @return Total size.
   */
  public long sumSelectedSize(boolean onlySelected) {
    long size = 0;

    for (int i = 0; i < items.size(); i++) {
      AppEntry item = (AppEntry) items.get(i);

      // Only entries with the external bit count toward the total.
      if ((item.getPriority() & 2) == 2) {
        if (onlySelected == false) {
          size += item.getBytes();
        } else if (onlySelected == true && item.isEnabled()) {
          size += item.getBytes();
        }
      }
    }

    return size;
  }

  /**
   * Removes the entries whose package cache has been cleared.
   * 
   * @param mode Cleanup results priority.
   * @return Total freed size.
   */
  public long deletePackages(int mode) {
    long freed = 0;

    for (int i = 0; i < items.size(); i++) {
      AppEntry item = (AppEntry) items.get(i);

      // && binds tighter than ||. So this matches internal entries when mode is 0, or any entry
      // whose count equals mode, whatever its priority.
      if ((item.getPriority() & 1) == 1
          && mode == 0 || mode == item.getCount()) {
        Object[] args = new Object[2];
        args[0] = item.getPackageName();
        args[1] = new CacheSizeObserver(this);

        try {
          statsReceived = false;
          canDelete = true;

          packageSizeMethod.invoke(packageManager, args);

          // wait for cache garbage info
          while (statsReceived == false) {
            Thread.sleep(100);
          }

          // if no cache data remains, drop the entry
          if (canDelete == true) {
            items.remove(i);
            i--;

            // An entry is dropped and counted only if the cache left after freeing is under the
            // observer's threshold.
            freed += item.getBytes();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    return freed;
  }

  /**
   * Gets total size of packages with the specified priority.
   * 
   * @param mode Size type user cache, system cache, apps bytes etc...
   * @return Total size.
   */
  public long sumPackagesSize(int mode) {
    long size = 0;

    for (int i = 0; i < items.size(); i++) {
      AppEntry item = (AppEntry) items.get(i);
      // Same grouping as deletePackages: internal entries when mode is 0, or any entry whose count
      // equals mode.
      if ((item.getPriority() & 1) == 1
          && mode == 0 || mode == item.getCount()) {
        size += item.getBytes();
      }
    }

    return size;
  }

  /**
   * Filters item list based on priority and data type.
   * 
   * @param priority One or combination: user, system and files.
   * @param dataType User cache, system cache, files or apps list.
   * @return Matching entries.
   */
  public ArrayList filterItems(int priority, int dataType) {
    ArrayList filtered = new ArrayList();

    for (int i = 0; i < items.size(); i++) {
      AppEntry item = (AppEntry) items.get(i);

      // priority is a mask, and any shared bit matches. A dataType of 0 matches every count.
      if ((item.getPriority() & priority) > 0
          && (dataType == item.getCount() || dataType == 0)) {
        filtered.add(items.get(i));
      }
    }

    return filtered;
  }

  /**
   * Requests freeing storage, ignoring any failure.
   */
  public void freeStorage() {
    try {
      requestFreeStorage();
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Refreshes Cleanup Result List
   * 
   * @param scanMode Running mode.
   */
  protected void runScan(int scanMode) {
    // Progress starts at 0. The package pass adds up to 50, and the end jumps to 100.
    progress = 0;
    if (listener != null) {
      listener.onProgress(progress);
    }

    finished = false;
    cancelled = false;
    items.clear();
    mode = scanMode;

    loadPackageSizes();
    scanDownloads();

    // One entry for each of counts 2, 3 and 1. The sort places them among entries of the same
    // count.
    items.add(new AppEntry(true, 2));
    items.add(new AppEntry(true, 3));
    items.add(new AppEntry(true, 1));

    sortItems();

    progress = 100;
    // No completion callback after a cancel; stop() has already sent onCancelled.
    if (listener != null && !cancelled) {
      listener.onProgress(progress);
      listener.onScanFinished();
    }

    finished = true;
  }

  /**
   * Scans downloads folder. Internal method.
   */
  private void scanDownloads() {
    // Downloads are scanned only when mode has bit 2 set.
    if ((mode & 2) == 2) {
      String dlPath = Environment.getExternalStorageDirectory() + "/"
          + Environment.DIRECTORY_DOWNLOADS;

      scanDirectory(dlPath);
    }
  }

  /**
   * Scans a directory recursively. Internal method.
   * 
   * @param path Directory path to scan.
   */
  private void scanDirectory(String path) {
    File[] files = new File(path).listFiles();

    if (files == null || cancelled == true) {
      return;
    }

    for (int i = 0; i < files.length && cancelled == false; i++) {
      if (files[i].isDirectory()) {
        scanDirectory(path + "/" + files[i].getName());
      } else if (files[i].length() > 0) {
        AppEntry item = new AppEntry();
        item.setIcon(activity.getResources().getDrawable(R.drawable.fileicon));
        item.setLabel(files[i].getName());
        item.setSummary(path + "/" + files[i].getName());
        item.setPriority(2);
        // Holds the parent directory, not a package.
        item.setPackageName(path);
        item.setCount(3);
        item.setBytes(files[i].length());
        item.setEnabled(false);

        items.add(item);
      }
    }
  }

  /**
   * Sets specified file path as selected or unselected based on user action.
   * 
   * @param summary File path.
   * @param selected True or false, if checkbox is should be selected
   */
  public void setSelected(String summary, boolean selected) {
    // App data and cache entries share the same summary, their sourceDir, so one call toggles
    // both.
    for (int i = 0; i < items.size(); i++) {
      // set current file as selected or not
      if (((AppEntry) items.get(i)).getSummary().equals(summary)) {
        ((AppEntry) items.get(i)).setEnabled(selected);
      }
    }
  }

  /**
   * Searches for duplicates.
   * 
   * @param directory Directory path.
   * @return List of file results.
   */
  public List findDuplicates(String directory) {
    List matches = new ArrayList();

    // filter by size those which match
    FileFilter cacheFilter = new CacheFileFilter(this);
    collectFiles(matches, directory, cacheFilter, 1);

    // sort array
    Collections.sort(matches, new SizeComparator(this));

    // remove all unmached based on file size
    for (int i = 0; i < matches.size(); i++) {
      AppEntry item = (AppEntry) matches.get(i);

      // filter first size
      boolean match = false;
      // Only unique entries are removed, so equal sizes stay adjacent after each removal. Stepping
      // i back rechecks the shifted entry.
      if (i - 1 >= 0) {
        AppEntry prevItem = (AppEntry) matches.get(i - 1);
        match |= (item.getBytes() == prevItem.getBytes());
      }

      // filter last size
      if (i + 1 < matches.size()) {
        AppEntry nextItem = (AppEntry) matches.get(i + 1);
        match |= (item.getBytes() == nextItem.getBytes());
      }

      if (!match) {
        matches.remove(i);
        i--;
      }
    }

    // generate crc for each result
    for (AppEntry entry : (List<AppEntry>) matches) {
      entry.setQuota(computeCrc(entry.getSummary()));
    }

    // sort by crc
    Collections.sort(matches, new KindComparator(this));

    // remove all unmatched based on file crc
    for (int i = 0; i < matches.size(); i++) {
      AppEntry item = (AppEntry) matches.get(i);

      // filter first crc; a file that could not be read (-1) matches nothing
      boolean match = false;
      if (i - 1 >= 0) {
        AppEntry prevItem = (AppEntry) matches.get(i - 1);
        match |= (item.getQuota() >= 0 && item.getQuota() == prevItem.getQuota());
      }

      // filter last crc
      if (i + 1 < matches.size()) {
        AppEntry nextItem = (AppEntry) matches.get(i + 1);
        match |= (item.getQuota() >= 0 && item.getQuota() == nextItem.getQuota());
      }

      if (!match) {
        matches.remove(i);
        i--;
      }
    }

    // sort by size
    Collections.sort(matches, new SizeComparator(this));

    // split in groups
    int group = 0;
    // Group ids alternate between 0 and 4 each time the CRC changes, so neighbouring groups always
    // differ.
    if (matches.size() > 0) {
      AppEntry firstItem = (AppEntry) matches.get(0);
      firstItem.setCount(group);
    }

    for (int i = 1; i < matches.size(); i++) {
      AppEntry thisItem = (AppEntry) matches.get(i);
      AppEntry prevItem = (AppEntry) matches.get(i - 1);

      if (prevItem.getQuota() != thisItem.getQuota()) {
        if (group == 0) {
          group = 4;
        } else {
          group = 0;
        }
      }

      thisItem.setCount(group);
    }

    return matches;
  }

  /**
   * Scans specified path for files and returns results.
   * 
   * @param path Directory to scan.
   * @param filter File filter.
   * @param mode Cache or normal scan.
   * @return Matching files.
   */
  public List scanPath(String path, FileFilter filter, int mode) {
    List matches = new ArrayList();

    collectFiles(matches, path, filter, mode);

    return matches;
  }

  /**
   * Computes crc of a file.
   * 
   * @param filePath Path of the file to compute.
   * @return CRC value or -1 on error.
   */
  private long computeCrc(String filePath) {
    // Returns -1 on an IOException.
    long crc = -1;

    try (CheckedInputStream check = new CheckedInputStream(new FileInputStream(filePath), new CRC32())) {

      // Reads the whole file 1 KB at a time so the checksum covers every byte.
      byte[] data = new byte[1024];
      while (check.read(data) >= 0) {
        ;
      }

      crc = check.getChecksum().getValue();
    } catch (IOException e) {
    }

    return crc;
  }

  /**
   * Scans a dir recursive to collect all file matching the extension.
   * 
   * @param matches Output collection.
   * @param currentFile Current dir in scanning.
   * @param filter File filter for filtering the directory.
   * @param mode Current scan mode.
   */
  private void collectFiles(List matches, String currentFile, FileFilter filter,
      int mode) {
    // Breadth-first walk with a FIFO list instead of recursion.
    List directories = new ArrayList();
    directories.add(currentFile);

    while (directories.isEmpty() == false) {
      String file = (String) directories.remove(0);
      File[] files = null;

      try {
        files = new File(file).listFiles();
      } catch (Exception e) {
        logger.log("internalScanPath: err: %s, currentPath:%s", e.getMessage(), file);
      }

      if (files != null) {
        for (int i = 0; i < files.length; i++) {
          if (files[i].isDirectory()) {
            // The Android folder and dot folders are skipped only in modes 1 and 2. Directories
            // are still passed to the filter.
            if (isSkippedDir(files[i].getName()) == true
                && (mode == 1 || mode == 2)) {
              continue;
            }
            directories.add(files[i].getPath());
          }

          // check if current item is 'ok'
          if (filter.accept(files[i])) {
            AppEntry item = new AppEntry();
            item.setLabel(files[i].getName());
            item.setPackageName(files[i].getParentFile().getPath());
            item.setSummary(files[i].getPath());
            item.setEnabled(false);
            // Accepted directories get 0 bytes.
            item.setBytes((files[i].isDirectory()) ? 0 : files[i].length());
            matches.add(item);
          }
        }
      }
    }
  }

  /**
   * Checks if specified directory should be skipped.
   * 
   * @param dir Directory name.
   * @return True if should be skipped.
   */
  private boolean isSkippedDir(String dir) {
    // Exact, case-sensitive match on the name.
    return dir.equals("Android") || dir.startsWith(".");
  }

  /**
   * Loads package cache and data info.
   */
  private void loadPackageSizes() {
    List packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
    // The package pass spans 50 percent. Example: 200 packages add 0.25 each. An empty list never
    // runs the loop, so the division result is unused.
    float next = 50.0f / packages.size();

    // scan for large packages
    for (int w = 0; w < packages.size(); w++) {
      ApplicationInfo appInfo = (ApplicationInfo) packages.get(w);

      // skip our own packages
      if (appInfo.packageName.contains("lantavia")) {
        continue;
      }

      if (cancelled) {
        break;
      }

      try {
        Object[] args = new Object[2];
        args[0] = appInfo.packageName;
        args[1] = new AppStatsObserver(this, appInfo);

        try {
          statsReceived = false;
          packageSizeMethod.invoke(packageManager, args);

          // wait for data info
          while (statsReceived == false) {
            Thread.sleep(10);
          }

          // update progress
          progress += next;
          if (listener != null) {
            listener.onProgress(progress);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Sorts the cleanup result.
   */
  private void sortItems() {
    GroupComparator groupSort = new GroupComparator(this);
    try {
      Collections.sort(items, groupSort);
    } catch (Exception e) {
    }
  }

  /**
   * Internal method, delete all cached files and folders from external storage.
   * 
   * @param mode Cleanup mode.
   */
  protected void deleteCacheFiles(int mode) {
    File file;

    for (int i = 0; i < items.size(); i++) {
      AppEntry item = (AppEntry) items.get(i);
      int storage = item.getPriority();
      int kind = item.getCount();

      // delMode 0 deletes any selected external entry; otherwise count must equal delMode.
      if ((storage & 2) == 2
          && (mode == kind || mode == 0) && item.isEnabled()) {
        file = new File(item.getSummary());
        file.delete();
      }
    }
  }

  /**
   * Prompts uninstalls for selected packages from the result list.
   */
  protected void promptUninstalls() {
    Intent uninstall;

    for (int i = 0; i < items.size(); i++) {
      AppEntry item = (AppEntry) items.get(i);

      if (item.getCount() == 2 && item.isEnabled()) {
        Uri packageURI = Uri.parse("package:" + item.getPackageName());
        uninstall = new Intent(Intent.ACTION_DELETE, packageURI);
        // The item index is the request code, so results can be matched to entries.
        activity.startActivityForResult(uninstall, i);
      }
    }
  }

  /**
   * Method to perform cleanup, runs in a separate task thread.
   */
  protected long performCleanup(int scanMode, int delMode) {
    long freed = 0;

    // free storage
    if (delMode == 0 || delMode == 1) {
      try {
        requestFreeStorage();
        freed += deletePackages(1);
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }

    // free external storage
    if ((scanMode & 2) == 2
        && (delMode == 0 || delMode == 3)) {
      // Files must be deleted before freeExternalSelected removes the entries that hold their
      // paths.
      deleteCacheFiles(delMode);
      freed += freeExternalSelected();
    }

    // then uninstall packages
    if (delMode == 0 || delMode == 2) {
      promptUninstalls();
    }

    return freed;
  }

  /**
   * Requests for free storage through reflection.
   * 
   * @throws ClassNotFoundException
   * @throws IllegalAccessException
   * @throws NoSuchMethodException
   * @throws InvocationTargetException if free storage fails
   */
  protected void requestFreeStorage() throws ClassNotFoundException,
      IllegalAccessException, NoSuchMethodException,
      InvocationTargetException {
    // Set before the calls so callbacks that arrive early are still counted.
    pendingCallbacks = 3;
    Class<?> pmClass = Class.forName("android.content.pm.PackageManager");
    Class<?>[] types = new Class[2];
    types[0] = Long.TYPE;
    types[1] = Class.forName("android.content.pm.IPackageDataObserver");

    PackageDeleteObserver observer = new PackageDeleteObserver(this);
    Method freeStorage = pmClass.getDeclaredMethod("freeStorageAndNotify",
        types);
    freeStorage.setAccessible(true);
    // Requests 2147483647 bytes, then 42949672940, then 429496729400.
    freeStorage.invoke(packageManager, 2147483647L, observer);
    freeStorage.invoke(packageManager, 2147483647L * 20, observer);
    freeStorage.invoke(packageManager, 2147483647L * 200, observer);

    try {
      // Blocks until all three callbacks have arrived.
      while (pendingCallbacks > 0) {
        Thread.sleep(100);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
