/*
 * Holds one entry of the process list: label, icon, CPU percentage, memory figure, process id,
 * package name and whether the app is a system app.
 */
package com.lantavia.tuneup.core;

import android.graphics.drawable.Drawable;

public class ProcessInfo {
	private String name;
	private Drawable icon;
	private float memoryUsage;
	private float cpuUsage;
	private int pid;
	private String packageName;
	private boolean system;
	
	public ProcessInfo() {
	}
	
	public ProcessInfo(String name, Drawable icon, float cpuUsage, float memoryUsage, int pid, String packageName, boolean system) {
		this.name = name;
		this.icon = icon;
		this.cpuUsage = cpuUsage;
		this.memoryUsage = memoryUsage;
		this.pid = pid;
		this.packageName = packageName;
		this.system = system;
	}
}
