/*
 * Holds one running task's display name, icon, package, pid, CPU percentage and memory in
 * kilobytes, as built by ProcessImplementation.getRunningTasks; the values are set only in the
 * constructor, since there are no setters.
 */
package com.lantavia.tuneup.core;

import android.graphics.drawable.Drawable;

public class Task {
	private String 			m_sName;
	private Drawable 		m_imgIcon;
	private String			m_sPackageName;
	private float			m_fCpu;
	private float			m_fMemory;
	private int				m_nPid;
	
	public Task(String name, Drawable icon, float cpu, float memory, int pid, String sPackageName) {
		m_sName = name;
		m_imgIcon = icon;
		m_fCpu = cpu;
		m_fMemory = memory;
		m_nPid = pid;
		m_sPackageName = sPackageName;
	}

	public String getName() {
		return m_sName;
	}
	
	public float getCPU() {
		return m_fCpu;
	}
	
	public float getMemory() {
		return m_fMemory;
	}
	
	public int getPid() {
		return m_nPid;
	}

	public Drawable getIcon() {
		return m_imgIcon;
	}

	public String getPackageName() {
		return m_sPackageName;
	}
}
