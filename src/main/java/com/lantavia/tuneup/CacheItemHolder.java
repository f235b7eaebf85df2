/*
 * Holds the child views of one cache-list row. The holder is stored as the row's tag, so
 * CacheListAdapter can reuse the views without looking them up again.
 */
package com.lantavia.tuneup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class CacheItemHolder {

	public TextView				titleText;
	public TextView				infoText;
	public ImageView			iconView;
	public View					emptyView;
	public View					simpleView;
	public View					separatorView;

	final CacheListAdapter	adapter;

	CacheItemHolder(CacheListAdapter cacheListAdapter) {
		adapter = cacheListAdapter;
	}
}
