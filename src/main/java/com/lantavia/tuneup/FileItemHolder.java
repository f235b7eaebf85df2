/*
 * Holds the child views of one file-list row so CleanupAdapter can reuse them.
 */
package com.lantavia.tuneup;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

class FileItemHolder {
	public TextView titleText;
	public CheckBox selectBox;
	public TextView sizeText;
	public TextView pathText;
	public View itemView;

	final CleanupAdapter adapter;

	FileItemHolder(CleanupAdapter cleanupAdapter) {
		adapter = cleanupAdapter;
	}
}
