/*
 * Mutable record for one entry in a cleaning list: app icon, label and package, a path, a type
 * code, flags, size on disk, an empty marker, and whether the entry is selected.
 */
package com.lantavia.tuneup.util;

import android.graphics.drawable.Drawable;

public class CleanData {
	/**
	 * Type codes stored through setType; nothing here checks that a value is one of them.
	 */
	public static final int		TYPE_ALL = 0;
	public static final int		TYPE_CACHE = 1;
	public static final int		TYPE_APP = 2;
	public static final int		TYPE_DOWNLOAD = 3;
	
	private boolean 			m_bSelected;

	private Drawable			m_imgAppIcon;
	private String				m_strAppLabel;
	private String 				m_strPackageName;
	private String 				m_strPath;
	private int 				m_nFlags;
	private int 				m_nType;
	private long				m_lDiskSize;
	/**
	 * Stays false until setEmpty is called, and is independent of the stored size.
	 */
	private boolean				m_bEmpty;
	
	/**
	 * New entries start selected; every other field keeps its Java default of null, 0 or false
	 * until set.
	 */
	public CleanData() {
		m_bSelected = true;
	}

	public Drawable getAppIcon() {
		return m_imgAppIcon;
	}

	public String getAppLabel() {
		return m_strAppLabel;
	}

	public int getFlags() {
		return m_nFlags;
	}

	public String getPackageName() {
		return m_strPackageName;
	}

	public String getPath() {
		return m_strPath;
	}

	public int getType() {
		return m_nType;
	}
	
	public long getSize() {
		return m_lDiskSize;
	}
	
	public boolean isSelected() {
		return m_bSelected;
	}

	public void setAppIcon(Drawable mAppIcon) {
		this.m_imgAppIcon = mAppIcon;
	}

	public void setAppLabel(String mAppLabel) {
		this.m_strAppLabel = mAppLabel;
	}

	public void setFlags(int m_nFlags) {
		this.m_nFlags = m_nFlags;
	}

	public void setPackageName(String mPackageName) {
		this.m_strPackageName = mPackageName;
	}
	
	public void setPath(String mPath) {
		this.m_strPath = mPath;
	}

	public void setType(int mType) {
		this.m_nType = mType;
	}
	
	public void setSize(long mSize) {
		this.m_lDiskSize = mSize;
	}

	public void setSelected(boolean bSelected) {
		m_bSelected = bSelected;
	}
	
	public void setEmpty(boolean bEmpty) {
		m_bEmpty = bEmpty;
	}
	
	public boolean isEmpty() {
		return m_bEmpty;
	}
}
