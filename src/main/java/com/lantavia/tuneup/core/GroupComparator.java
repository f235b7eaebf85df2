package com.lantavia.tuneup.core;

import app.usage.monitor.AppEntry;

import java.util.Comparator;

/**
 * Sorts items based on their priority and group.
 */
class GroupComparator implements Comparator {
  final CleanUpScanner cleanUp;
  
  GroupComparator(CleanUpScanner cleanUp) {
    this.cleanUp = cleanUp;
  }
  
  @Override
  public int compare(Object first, Object second) {
    return compareByGroupThenName((AppEntry) first, (AppEntry) second);
  }
  
  /**
   * Ascending by count, then by label.
   */
  public int compareByGroupThenName(AppEntry item1, AppEntry item2) {
    if (item1 == item2) {
      return 0;
    }
    
    // compare item group type
    if (item1.getCount() == item2.getCount()) {
      // return by title
      return item1.getLabel().compareTo(item2.getLabel());
    }
    
    return (item1.getCount() > item2.getCount()) ? 1 : -1;
  }
}
