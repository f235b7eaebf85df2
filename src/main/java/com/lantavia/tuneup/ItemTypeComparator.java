/*
 * Orders AppEntry objects by ascending count value and treats equal counts as equal.
 * CacheListAdapter uses it to put entries of the same kind together.
 */
package com.lantavia.tuneup;

import app.usage.monitor.AppEntry;

import java.util.Comparator;

class ItemTypeComparator implements Comparator {

	final CacheListAdapter	adapter;

	ItemTypeComparator(CacheListAdapter cacheListAdapter) {
		adapter = cacheListAdapter;
	}

	public int compare(Object first, Object second) {
		return compareItems((AppEntry) first, (AppEntry) second);
	}

	public int compareItems(AppEntry first, AppEntry second) {
		int type1 = first.getCount();
		int type2 = second.getCount();

		if (type1 > type2)
			return 1;
		if (type1 == type2)
			return 0;
		else
			return -1;
	}
}
