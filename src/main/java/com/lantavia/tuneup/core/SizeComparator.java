/*
 * Orders entries by descending byte size, so equal-sized files sit side by side and duplicate
 * groups come out largest first. Example: sizes 10, 30, 20 sort to 30, 20, 10.
 */
package com.lantavia.tuneup.core;

import app.usage.monitor.AppEntry;

import java.util.Comparator;

/**
 * Compares two file entries using size as criteria
 */
class SizeComparator implements Comparator {
  final CleanUpScanner cleanUp;
  
  SizeComparator(CleanUpScanner cleanUp) {
    this.cleanUp = cleanUp;
  }
  
  @Override
  public int compare(Object first, Object second) {
    return compareBySize((AppEntry) first, (AppEntry) second);
  }
  
  public int compareBySize(AppEntry first, AppEntry second) {
    long file1Bytes = first.getBytes();
    long file2Bytes = second.getBytes();
    
    if (file1Bytes == file2Bytes) {
      return 0;
    }
    
    return file1Bytes < file2Bytes ? 1 : -1;
  }
}
