/*
 * Orders entries by ascending checksum kept in the quota field, bringing files with equal CRC
 * values together; unreadable files carry -1 and sort first.
 */
package com.lantavia.tuneup.core;

import app.usage.monitor.AppEntry;

import java.util.Comparator;

/**
 * Compares two file entries using kind as criteria
 */
class KindComparator implements Comparator {
  final CleanUpScanner cleanUp;
  
  KindComparator(CleanUpScanner cleanUp) {
    this.cleanUp = cleanUp;
  }
  
  @Override
  public int compare(Object first, Object second) {
    return compareByKind((AppEntry) first, (AppEntry) second);
  }
  
  public int compareByKind(AppEntry item1, AppEntry item2) {
    long crc1 = item1.getQuota();
    long crc2 = item2.getQuota();
    
    if (crc1 == crc2) {
      return 0;
    }
    
    return crc1 > crc2 ? 1 : -1;
  }
}
