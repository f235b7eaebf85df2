package com.lantavia.tuneup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.usage.monitor.AppEntry;

import java.util.List;

/**
 * this class provides population for the list of deletable files
 */
public class CleanupAdapter extends BaseAdapter
{
	// the list of files presented
	private List items;
	// the context sharing this adapter
	private Context context;
	// interface to the activity where this adapter is used
	FileSelectionListener listener;

	/**
	 * constructor
	 * 
	 * @param listener - notified when the selection changes
	 * @param context - the context where this list is created
	 */
	public CleanupAdapter(FileSelectionListener listener, Context context)
	{
		this.listener = listener;
		this.context = context;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount()
	{
		// setItems must be called before the adapter is used, since items starts null.
		return items.size();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position)
	{
		return (position < items.size() ? items.get(position) : null);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position)
	{
		// The id is the entry's hashCode, or 0 past the end of the list.
		return (position < items.size() ? ((AppEntry)items.get(position)).hashCode() : 0);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FileItemHolder holder;
		
		// if there's no reusable item, create a new view
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.filesitem, parent, false);
			holder = new FileItemHolder(this);
			holder.titleText = (TextView) convertView.findViewById(R.id.fileName);
			holder.sizeText = (TextView) convertView.findViewById(R.id.fileDescription);
			// sizeText shows the package name and pathText shows the size.
			holder.pathText = (TextView) convertView.findViewById(R.id.fileSize);
			holder.selectBox = (CheckBox) convertView.findViewById(R.id.checkDelete);
			holder.itemView = convertView.findViewById(R.id.mainFileContainer);
			convertView.setTag(holder);
		}
		else
		{
			holder = (FileItemHolder)convertView.getTag();
		}
		final AppEntry item = (AppEntry)items.get(position);
		// Entries whose getCount() is 4 get a dark grey background, all others black.
		holder.itemView.setBackgroundColor(item.getCount() == 4 ? Color.rgb(33, 33, 33) : Color.rgb(0, 0, 0));
		
		// set checkbox status
		holder.selectBox.setOnCheckedChangeListener(null);
		// The old listener is removed just above first. Otherwise a recycled view would write this
		// state into the entry it showed before.
		holder.selectBox.setChecked(item.isEnabled());

		// set item name and package
		holder.titleText.setText(item.getLabel());
		holder.sizeText.setText(item.getPackageName());
	
		// set item size
		boolean isKb = item.getBytes() <= 500 * 1024;
		// Up to 500 KB is shown in KB, larger in MB. For example, 300000 bytes is 292.97 KB and
		// 1048576 bytes is 1.0 MB.
		String sizeString = context.getString(isKb ? R.string.cleanup_size_kb : R.string.cleanup_size);
		holder.pathText.setText(String.format(sizeString, (float)item.getBytes() / (1024 * (isKb ? 1 : 1024))));

		// set click listener for checkbox
		holder.selectBox.setOnCheckedChangeListener(new CleanupItemCheckListener(this, item));
				
		return convertView;
	}

	/**
	 * this function sets new data and tells the adapter to refresh UI
	 * 
	 * @param items
	 */
	public void setItems(List items)
	{
		this.items = items;
		this.notifyDataSetChanged();
	}

	/**
	 * checks if all items in visible list are checked
	 * 
	 * @return true if all items are checked
	 */
	final boolean allChecked()
	{
		// An empty list counts as all checked.
		boolean val = true;
		
		for (AppEntry item : (List<AppEntry>)items)
		{
			val &= item.isEnabled();
		}
		
		return val;
	}
	
	/**
	 * checks if at least one of the items is checked
	 * 
	 * @return true if any item is checked
	 */
	final boolean anyChecked()
	{
		// An empty list counts as none checked.
		boolean val = false;
		
		for (AppEntry item : (List<AppEntry>)items)
		{
			val |= item.isEnabled();
		}
		
		return val;
	}
	
}
