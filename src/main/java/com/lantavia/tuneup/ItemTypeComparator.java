package com.lantavia.tuneup;

import app.usage.monitor.AppEntry;

class ItemTypeComparator implements java.util.Comparator {

	final CacheListAdapter	adapter;

	ItemTypeComparator(CacheListAdapter cachelistadapter) {
		adapter = cachelistadapter;
	}

	public int compare(Object obj, Object obj1) {
		return compareItems((AppEntry) obj, (AppEntry) obj1);
	}

	/**
	 * Orders by type ascending. Equal types compare as 0, so a stable sort preserves their order.
	 */
	public int compareItems(AppEntry appentry, AppEntry appentry1) {
		int type1 = appentry.getCount();
		int type2 = appentry1.getCount();

		if (type1 > type2)
			return 1;
		if (type1 == type2)
			return 0;
		else
			return -1;
	}
}
