/*
 * Samples running app processes on a loop and reads system CPU and memory details. Each pass of
 * run() runs top once to get per-process CPU percentages. It then adds memory from the activity
 * manager and labels and icons from the package manager. The fresh list is swapped into
 * m_processes under LOCK, the listener is notified, and the loop sleeps three seconds. The loop
 * goes on while m_thread is set, so any exception, such as an interrupt during the sleep, ends it.
 * Other helpers read /proc/meminfo and /proc/cpuinfo for total RAM, CPU model and BogoMIPS.
 */
package com.lantavia.tuneup.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.util.SparseIntArray;

import app.usage.monitor.DebugLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class ProcessMonitor implements Runnable {
	private DebugLogger m_log;
	private PackageManager m_pm;
	private ActivityManager m_am;
	/**
	 * It is replaced in place, under LOCK only.
	 */
	private List m_processes;
	private ProcessListener m_listener;
	private Thread m_thread;
	private int m_pidColumn;
	private int m_cpuColumn;
	/**
	 * Maps a pid to its CPU percentage and is rebuilt by every queryCpuInfo pass.
	 */
	private SparseIntArray m_cpuUsage;
	private int m_totalCpuUsage;
	/**
	 * 0 means not read yet; getUsedRam then reads and caches it.
	 */
	private long m_totalRam;
	
	private final Object LOCK = new Object();
	
	public boolean isRunning() {
		return m_thread != null;
	}
	
	protected List queryProcesses() {
		ArrayList data = new ArrayList();
		
		List runningApps = m_am.getRunningAppProcesses();
		Iterator it = runningApps.iterator();
		int totalCpu = 0;
		
		// This must run before the loop so getCpuUsage reads this pass's figures.
		queryCpuInfo();
		
		while (it.hasNext()) {
			ActivityManager.RunningAppProcessInfo item = (ActivityManager.RunningAppProcessInfo)it.next();
			
			try {
				// Only the first package of a process is used. A lookup failure is logged and that
				// process is skipped.
				ApplicationInfo app = m_pm.getApplicationInfo(item.pkgList[0], 0);
				boolean sys = (app.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
				int cpu = getCpuUsage(item.pid);
				// This is added before the package filter, so excluded processes still count
				// toward m_totalCpuUsage.
				totalCpu += cpu;
				
				if (!item.pkgList[0].contains("lantavia")) {
					Drawable icon = null;
					
					try {
						icon = m_pm.getApplicationIcon(app);
					} catch (OutOfMemoryError ex) {
						// The entry is still added, with a null icon.
						System.gc();
					}
						
					data.add(new ProcessInfo(
						m_pm.getApplicationLabel(app).toString(),
						icon,
						cpu,
						getProcessPss(m_am, item.pid),
						item.pid,
						item.pkgList[0],
						sys
					));
				}
				
			} catch (Exception ex) {
				m_log.logError(ex);
			}
		}
		
		m_totalCpuUsage = totalCpu;
		
		return data;
	}
	
	public void run() {
		m_thread = Thread.currentThread();
		try {
			while (isRunning()) {
				List processes = queryProcesses();
				
				// Clearing and refilling under one lock means a reader holding LOCK never sees a
				// half-built list.
				synchronized (LOCK) {
					m_processes.clear();
					System.gc();
					m_processes.addAll(processes);
				}
				
				if (m_listener != null) {
					m_listener.onProcessListUpdated();
				}
				
				Thread.sleep(3000);
			}
		} catch (Exception ex) {
			m_log.log("Query thread interrupted.");
		}
	}
	
	public ProcessMonitor(Context context) {
		m_pm = context.getPackageManager();
		m_am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		m_log = new DebugLogger("PROCESSCORE");
		m_processes = new ArrayList();
		m_cpuUsage = new SparseIntArray();
		m_totalCpuUsage = 0;
	}
	
	protected void queryCpuInfo() {
		m_log.log("queryCPUInfo");
		
		m_cpuUsage.clear();
		
		BufferedReader reader = null;
		Process p = null;
		
		try {			
			// A single top iteration keeps each pass to one snapshot.
			p = Runtime.getRuntime().exec("top -n 1 -d 1");
			
			reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = "";
			String[] tokens = null;
			boolean isHeaderProcessed = false;
			
			// the header line of top's output gives the PID and CPU columns
			while ((line=reader.readLine()) != null) {
				
				if (isHeaderProcessed) {
					tokens = line.split("\\s+");
					
					// Rows with fewer than ten fields are skipped.
					if (tokens != null && tokens.length > 9) {
						// A leading space gives an empty first token, matching the header's
						// indexes, otherwise fields shift left by one. Example: header "  PID PR
						// CPU%" gives PID 1 and CPU 3, and row "1234 0 5%" reads pid at 0 and CPU
						// at 2.
						int pid = tokens[0].length() == 0 ? m_pidColumn : m_pidColumn - 1;
						int cpu = tokens[0].length() == 0 ? m_cpuColumn : m_cpuColumn - 1;
						
						Integer keyPid = Integer.parseInt(tokens[pid]);
						Integer keyCpu = Integer.parseInt(tokens[cpu].replace("%", ""));
						
						// Readings above 100 are stored as 0.
						if (keyCpu > 100) { keyCpu = 0; }
						
						m_cpuUsage.put(keyPid, keyCpu);
					}
				}
				
				// This is checked after the row parse, so the header line itself is never parsed
				// as data.
				if (line.contains("PID")) {
					tokens = line.split("\\s+");
					// These defaults stay if the header names no PID or CPU column.
					m_pidColumn = 1;
					m_cpuColumn = 2;
					
					for (int i = 0; i < tokens.length; i++) {
						if (tokens[i].contains("PID")) {
							m_pidColumn = i;
						} else if (tokens[i].contains("CPU")) {
							m_cpuColumn = i;
						}
					}
					
					isHeaderProcessed = true;
				}
			}
			
		} catch (Exception ex) {
			m_log.logError(ex);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// ends top and closes its other streams
			if (p != null) {
				p.destroy();
			}
		}
	}
	
	protected int getCpuUsage(int pid) {
		// A pid absent from the last top pass counts as 0.
		if (m_cpuUsage.indexOfKey(pid) >= 0) {
			return m_cpuUsage.get(pid);
		}
		
		return 0;
	}
	
	public long getUsedRam() {
		ActivityManager.MemoryInfo sysInfo = new ActivityManager.MemoryInfo();
		m_am.getMemoryInfo(sysInfo);
		if (m_totalRam == 0) {
			m_totalRam = getTotalRam();
		}
		
		m_log.log("Total ram: %d", m_totalRam);
		m_log.log("Avail ram: %d", sysInfo.availMem);
		m_log.log("Used ram: %d", m_totalRam - sysInfo.availMem);
		
		// Total minus available, in bytes.
		return m_totalRam - sysInfo.availMem;
	}
	
	public long getTotalRam() {
		long totalRam = 0;
		
		// The first four lines are joined with no separator.
		String data = readFileHead("/proc/meminfo", 4);
		
		if (data != null) {
			// Cutting before MemFree leaves only the MemTotal value. Example: "MemTotal:  2048000
			// kB" gives 2,097,152,000 bytes.
			data = data.substring(0, data.indexOf("MemFree"));
			StringTokenizer stk = new StringTokenizer(data, " ");
			long value = 0;
			while (stk.hasMoreTokens()) {
				String token = stk.nextToken();
				try {
					long currValue = Long.parseLong(token);
					if (value == 0) {
						value = currValue;
					}
				} catch (Exception ex) {}
			}
			totalRam = value * 1024;
		}
		
		// 0 when the file cannot be read.
		return totalRam;
	}
	
	public String getCpuModel() {
		String data[] = readFileLines("/proc/cpuinfo");
		String model = "";
		
		for (int i = 0; i < data.length; ++i) {
			// Lines are lowercased. Takes the text after ": " on the first matching line whose value
			// is not a core index, or "" if none matches.
			if (data[i].contains("processor") && !data[i].substring(data[i].indexOf(':') + 2).trim().matches("\\d+")) {
				model = data[i].substring(data[i].indexOf(':') + 2).trim();
				break;
			}
		}
		
		return model;
	}
	
	public float getBogoMips() {
		String data[] = readFileLines("/proc/cpuinfo");
		String bogo = "0.0";
		
		for (int i = 0; i < data.length; ++i) {
			if (data[i].contains("bogomips")) {
				// The last matching line wins, so with several cores the final core's value is
				// returned, or 0.0 if none matches.
				bogo = data[i].substring(data[i].indexOf(':') + 2).trim();
			}
		}
		
		return Float.parseFloat(bogo);
	}
	
	protected float getProcessPss(ActivityManager am, int pid) {
		Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[] {pid});

		if (0 < memoryInfo.length) {
			// Total PSS, in kilobytes.
			return memoryInfo[0].getTotalPss();
		}
		
		return 0;
	}
	
	private RandomAccessFile openFile(String path) throws FileNotFoundException {
		return new RandomAccessFile(new File(path), "r");
	}
	
	protected String[] readFileLines(String path) {
		List<String> out = new ArrayList<String>();
		
		try (RandomAccessFile fp = openFile(path)) {
			String line = null;
			
			while ((line = fp.readLine()) != null) {
				// Lowercasing lets callers match lowercase keys.
				out.add(line.toLowerCase());
			}
		} catch (Exception ex) {
		}
		
		String[] data = new String[out.size()];
		
		for (int i = 0; i < data.length; ++i) {
			data[i] = out.get(i);
		}
		
		return data;
	}
	
	protected String readFileHead(String path, int lines) {
		String retval = null;

		try (RandomAccessFile fp = openFile(path)) {
			String line = null;
			// This is set only after the open succeeds, so an empty file gives "" while a failed
			// open gives null.
			retval = "";

			while ((line = fp.readLine()) != null) {
				if (lines-- > 0) {
					retval += line;
				} else {
					break;
				}
			}
		} catch (Exception ex) {
			retval = null;
		}

		return retval;
	}
}
