/*
 * Backs a list of clean-up entries, where each AppEntry is drawn as an empty placeholder, a
 * section header or a size row. setItems stores the list, replaces it with a single hidden
 * placeholder when it holds no non-header entries, sorts it by the entry count value and refreshes
 * the list. getView then shows one of three sub-layouts for each entry. Size rows of counts 2 and
 * 3 get a checkbox; other size rows open the system details page for the app.
 */
package com.lantavia.tuneup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.usage.monitor.AppEntry;

import java.util.ArrayList;
import java.util.Collections;

public class CacheListAdapter extends BaseAdapter {

	Context					context;
	TuneupApplication app;
	private ArrayList		items;
	/**
	 * Indexed first by entry count, then by unit: row 1 holds the cache strings, row 2 the app
	 * strings and row 3 the file strings, each with the _kb string at [0] and the _mb string at
	 * [1]; row 0 is never filled.
	 */
	private String[][]		sizeFormats;
	/**
	 * Set only while getView changes a checkbox's state, so FileCheckChangeListener can ignore
	 * that change made by the code.
	 */
	boolean updatingChecks;

	public CacheListAdapter(Context parentContext, TuneupApplication tuneupApplication) {
		context = parentContext;
		app = tuneupApplication;
		items = new ArrayList();
		sizeFormats = new String[4][2];

		sizeFormats[1][0] = parentContext.getString(R.string.cleanup_cachesize_kb);
		sizeFormats[1][1] = parentContext.getString(R.string.cleanup_cachesize_mb);

		sizeFormats[2][0] = parentContext.getString(R.string.cleanup_appsize_kb);
		sizeFormats[2][1] = parentContext.getString(R.string.cleanup_appsize_mb);

		sizeFormats[3][0] = parentContext.getString(R.string.cleanup_filesize_kb);
		sizeFormats[3][1] = parentContext.getString(R.string.cleanup_filesize_mb);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return items != null && items.size() > index ? items.get(index) : null;
	}

	@Override
	public long getItemId(int index) {
		// Uses the entry's hashCode as its id; an out-of-range index or a null entry gives 0.
		if (items != null && items.size() > index) {
			AppEntry item = (AppEntry) items.get(index);
			if (item != null)
				return item.hashCode();
		}
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		CacheItemHolder holder;

		// Only a new row is inflated and has its child views looked up; a recycled row already
		// carries its holder as its tag.
		if (convertView == null) {
			RelativeLayout itemLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.cacheitem, null);
			holder = new CacheItemHolder(this);
			holder.titleText = (TextView) itemLayout.findViewById(R.id.appTitle);
			holder.infoText = (TextView) itemLayout.findViewById(R.id.appInfo);
			holder.iconView = (ImageView) itemLayout.findViewById(R.id.listIcon);
			holder.emptyView = itemLayout.findViewById(R.id.cacheEmptyItem);
			holder.simpleView = itemLayout.findViewById(R.id.cacheSimpleItem);
			holder.separatorView = itemLayout.findViewById(R.id.cacheSeparatorItem);
			itemLayout.setTag(holder);
			view = itemLayout;
		} else {
			view = convertView;
			holder = (CacheItemHolder) convertView.getTag();
		}

		// A position past the end of the list leaves the row as it was inflated or recycled.
		if (items.size() > position) {

			AppEntry item = (AppEntry) items.get(position);

			// Clears the click state left from an earlier use of a recycled row; the branches
			// below set it again for this entry.
			view.setOnClickListener(null);
			view.setClickable(false);

			if (item.isHidden()) {
				//show the empty placeholder only
				holder.separatorView.setVisibility(android.view.View.GONE);
				holder.simpleView.setVisibility(android.view.View.GONE);
				holder.emptyView.setVisibility(android.view.View.VISIBLE);
			}
			else if (item.isActive()) {
				//show separator
				String text = context.getString(R.string.cleanup_all);
				// Picks the header text by count: 2 gives applications, 1 gives cache and 3 gives
				// downloads; any other count keeps the cleanup_all text.
				if (item.getCount() == 2)
					text = context.getString(R.string.cleanup_applications);
				else if (item.getCount() == 1)
					text = context.getString(R.string.cleanup_cache);
				else if (item.getCount() == 3)
					text = context.getString(R.string.cleanup_downloads);

				((TextView)view.findViewById(R.id.separatorTitle)).setText(text);
				holder.separatorView.setVisibility(android.view.View.VISIBLE);
				holder.simpleView.setVisibility(android.view.View.GONE);
				holder.emptyView.setVisibility(android.view.View.GONE);
			}
			else {
				holder.iconView.setImageDrawable(item.getIcon());
				holder.titleText.setText(item.getLabel());

				// Sizes above 512000 bytes use the MB format, others the KB format. Example:
				// 1048576 bytes gives 1048576/(1024*1024) = 1.0 with the MB string; 204800 bytes
				// gives 204800/1024 = 200.0 with the KB string.
				int splitAt = 512000;
				boolean split = item.getBytes() > splitAt;

				holder.infoText.setText(String.format(
								sizeFormats[item.getCount()][split ? 1 : 0],
								(float) item.getBytes() / ((split ? 1024 : 1) * 1024)));
				//show simple holder
				holder.separatorView.setVisibility(android.view.View.GONE);
				holder.emptyView.setVisibility(android.view.View.GONE);
				holder.simpleView.setVisibility(android.view.View.VISIBLE);

				// Counts other than 2 and 3 get a clickable row that opens the app's details.
				// Counts 2 and 3 get a checkbox bound to the entry's enabled state.
				if (item.getCount() != 3 && item.getCount() != 2) {

					view.findViewById(R.id.showAppProperties).setVisibility(android.view.View.VISIBLE);
					view.findViewById(R.id.checkFile).setVisibility(android.view.View.GONE);
					view.setClickable(true);
					view.setOnClickListener(new OpenAppDetailsClickListener(this, item));
				} else {
					view.setClickable(false);
					view.findViewById(R.id.showAppProperties).setVisibility(android.view.View.GONE);
					CheckBox checkBox = (CheckBox) view
									.findViewById(R.id.checkFile);
					checkBox.setVisibility(android.view.View.VISIBLE);
					// The flag brackets setChecked because a recycled row still has its old
					// listener attached until the line below replaces it, and that listener would
					// otherwise report this state for the previous entry.
					updatingChecks = true;
					checkBox.setChecked(item.isEnabled());
					updatingChecks = false;
					checkBox.setOnCheckedChangeListener(new FileCheckChangeListener(this, item));
				}
			}
		}
		return view;
	}

	/**
	 * Keeps the caller's list and changes it in place: the list may be cleared and refilled, and
	 * it is always sorted.
	 */
	public void setItems(ArrayList items) {
		this.items = items;

		//count the items that are not separators
		int activeCnt = 0;
		for (int i = 0; i < this.items.size(); ++i) {
			if (!((AppEntry)this.items.get(i)).isActive())
				++activeCnt;
		}

		// When there are no non-header entries, the headers are dropped and one hidden entry is
		// added, so getView draws only the empty placeholder.
		if (activeCnt == 0) {
			this.items.clear();

			AppEntry hiddenItem = new AppEntry();
			hiddenItem.setHidden(true);
			this.items.add(hiddenItem);
		}

		// Sorting by count puts entries of the same count together; Collections.sort is stable, so
		// order within a group is kept.
		Collections.sort(this.items, new ItemTypeComparator(this));

		notifyDataSetChanged();
	}

}
