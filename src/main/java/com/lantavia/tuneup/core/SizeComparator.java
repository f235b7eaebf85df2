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
  public int compare(Object arg0, Object arg1) {
    return compareBySize((AppEntry) arg0, (AppEntry) arg1);
  }
  
  public int compareBySize(AppEntry object1, AppEntry object2) {
    long file1Bytes = object1.getBytes();
    long file2Bytes = object2.getBytes();
    
    if (file1Bytes == file2Bytes) {
      return 0;
    }
    
    // Largest first; equal sizes return 0.
    return file1Bytes < file2Bytes ? 1 : -1;
  }
}
