/*
 * Lists running tasks with a CPU share and a memory figure for each, reads system-wide CPU and RAM
 * figures from /proc, and kills a package's background processes. getRunningTasks takes one system
 * CPU sample through beginCPUQuery. Then, for each task, it finds the pid, reads that process's
 * ticks and memory, and wraps them in a Task. CPU figures are deltas against the previous sample
 * kept in the fields, so they cover the interval between the last two beginCPUQuery calls.
 */
package com.lantavia.tuneup.core;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class ProcessImplementation {
	
	private PackageManager 				m_packMgr;
	private ActivityManager 			m_servMgr;
    private HashMap<Integer, Long>		m_mProcessTimesBefore;
    private long						m_lTotalTimeBefore;
    private long						m_lTotalTimeNow;
    private long						m_lIdleTimeBefore;
    private long						m_lIdleTimeNow;
    
    public ProcessImplementation(ActivityManager am, PackageManager pm) {
    	m_mProcessTimesBefore = new HashMap<Integer, Long>();
    	m_packMgr = pm;
		m_servMgr = am;
	}
    
    public List<Task> getRunningTasks() {
    	List<RunningTaskInfo> 			listTasks = m_servMgr.getRunningTasks(Integer.MAX_VALUE);
    	Iterator<RunningTaskInfo> 		it = listTasks.iterator();
    	List<RunningAppProcessInfo> 	listProcesses = m_servMgr.getRunningAppProcesses();
    	// Sampled once before the loop so that each task's share is measured against the same
    	// system interval.
    	beginCPUQuery();
    	List<Task>						taskList = new ArrayList<Task>();
    	
    	while (it.hasNext()) {
    		RunningTaskInfo 			info = it.next();
    		ComponentName 				comName = info.baseActivity;
    		
    		// Tasks whose base component string contains this text are left out.
    		if (comName.toShortString().contains("lantavia"))
    			continue;
    		
    		try {
    			ApplicationInfo appInfo = m_packMgr.getApplicationInfo(comName.getPackageName(), 0);
    			
    			// With no matching process, pid is -1. Reading /proc/-1/stat then fails,
    			// getProcessCPU throws, and the catch below drops the task, just as it does for a
    			// package that is no longer installed.
    			int pid = getPidForTask(listProcesses, info);
    			taskList.add(new Task(
    					m_packMgr.getApplicationLabel(appInfo).toString(),
    					m_packMgr.getApplicationIcon(appInfo),
    					getProcessCPU(m_servMgr, pid), 
    					getProcessMemory(m_servMgr, pid),
    					pid,
    					comName.getPackageName()
    					)
    			);
    		} catch (Exception e) {}
    	}
    	
    	return taskList;
    }
    
    /**
     * Returns the pid of the first process whose name equals the task's base package name, or -1
     * when none does.
     */
    protected int getPidForTask(List<RunningAppProcessInfo> list, RunningTaskInfo info) {
    	Iterator<RunningAppProcessInfo>		it = list.iterator();
    	
    	while (it.hasNext()) {
    		RunningAppProcessInfo 	appInfo = it.next();
    	
    		if (appInfo.processName.equals(info.baseActivity.getPackageName()))
    			return appInfo.pid;
    	}
    	
    	return -1;
    }
    
    public float getProcessCPU(ActivityManager am, int nPid) {
    	float 			fResult = 0;
    	// Fields 13 and 14 of the first line of /proc/<pid>/stat are the process's user and system
    	// time in clock ticks.
    	String 			[]parts = getLines("/proc/" + nPid + "/stat", 1).split(" ");
    	long 			lTime = Long.parseLong(parts[13]) + Long.parseLong(parts[14]);
    	
    	// A pid seen for the first time yields 0. Otherwise, going from 500 to 530 ticks while the
    	// total went from 10000 to 10600 gives 100 * 30 / 600 = 5.0.
    	if (m_mProcessTimesBefore.containsKey(nPid))
    		fResult = 100.0F * (lTime - m_mProcessTimesBefore.get(nPid)) / (m_lTotalTimeNow - m_lTotalTimeBefore);
    	
    	m_mProcessTimesBefore.put(nPid, lTime);
    	return fResult;
    }
    
    public void beginCPUQuery() {
    	m_lTotalTimeBefore = m_lTotalTimeNow;  
    	m_lIdleTimeBefore = m_lIdleTimeNow;
    	long 		lTotalTime = 0;
    	// The aggregate cpu line, with its prefix removed, leaves space-separated counters; all of
    	// them are summed into the total, and the fourth is idle time.
    	String 		[]parts = getLines("/proc/stat", 1).replace("cpu", "").trim().split(" ");
    	
    	for (String str : parts)
    		lTotalTime += Long.parseLong(str);
    	
    	m_lIdleTimeNow = Long.parseLong(parts[3]);
    	m_lTotalTimeNow = lTotalTime;
    }
    
    public long getCpuUsage() {
		// Uses integer math: an idle delta of 450 out of a total delta of 600 gives 100 - 75 = 25.
		return (100 - (100 * (m_lIdleTimeNow - m_lIdleTimeBefore) / (m_lTotalTimeNow - m_lTotalTimeBefore)));
    }
    
    /**
     * Reads the first five lines of /proc/meminfo, joined without separators, and returns the
     * first number after "Cached:" divided by 1024. Returns 0 if the file can't be read. Throws if
     * "Cached:" is not within those lines.
     */
    public long getRamUsed() {
    	long lAll;
    	long lCached;
    	long lUsed;
    	String file = getLines("/proc/meminfo", 5);
    	
    	if (file == null)
    		return 0;
    	
    	String totalPart = file.substring(0, file.indexOf("MemFree"));
    	String cachedPart = file.substring(file.indexOf("Cached:"));
    	StringTokenizer st = new StringTokenizer(cachedPart, " ");
    	
    	lCached = 0;
    	while (st.hasMoreTokens()) {
    		String str=st.nextToken();
    		try {
	    		lUsed = Long.parseLong(str);
	    		if (lCached == 0) {
	    			lCached = lUsed;
	    		}
    		}
    		catch (Exception e) {}
    	}
    	
    	st = new StringTokenizer(totalPart, " ");
    	
    	lAll = 0;
    	while (st.hasMoreTokens()) {
    		String str=st.nextToken();
    		try {
	    		lUsed = Long.parseLong(str);
	    		if (lAll == 0) {
	    			lAll = lUsed;
	    		}
    		}
    		catch (Exception e) {}
    	}
    	
    	return (lCached / 1024);
    }
    
    /**
     * Both figures are the first number in their part of the first five /proc/meminfo lines:
     * MemTotal is the text before MemFree, and Cached follows its label. Since lAvail is lAll -
     * lCached, the result reduces to 100 * lCached / lAll, so 2000000 and 500000 give 25.
     */
    public long getRamUsage() {
    	long lAll;
    	long lCached;
    	long lUsed;
    	String file = getLines("/proc/meminfo", 5);
    	
    	if (file == null)
    		return 0;

    	String totalPart = file.substring(0, file.indexOf("MemFree"));
    	String cachedPart = file.substring(file.indexOf("Cached:"));
    	StringTokenizer st = new StringTokenizer(cachedPart, " ");
    	
    	lCached = 0;
    	while (st.hasMoreTokens()) {
    		String str=st.nextToken();
    		try {
	    		lUsed = Long.parseLong(str);
	    		if (lCached == 0) {
	    			lCached = lUsed;
	    		}
    		}
    		catch (Exception e) {}
    	}
    	
    	st = new StringTokenizer(totalPart, " ");
    	
    	lAll = 0;
    	while (st.hasMoreTokens()) {
    		String str=st.nextToken();
    		try {
	    		lUsed = Long.parseLong(str);
	    		if (lAll == 0) {
	    			lAll = lUsed;
	    		}
    		}
    		catch (Exception e) {}
    	}
    	
		long lAvail = lAll - lCached;
		return (100 * (lAll - lAvail) / lAll);
    }
    
	public void terminateApp(String m_sPackageName) {
		m_servMgr.killBackgroundProcesses(m_sPackageName);
	}
    
    /**
     * Sums the private dirty, PSS and shared dirty kilobytes of the first entry returned, or stays
     * 0 if none is returned.
     */
    protected float getProcessMemory(ActivityManager am, int nPid) {
    	float 			fMem = 0;
    	
		for (Debug.MemoryInfo info : am.getProcessMemoryInfo(new int []{nPid})) {
			fMem = info.getTotalPrivateDirty() + 
					info.getTotalPss() + 
					info.getTotalSharedDirty();
			break;
		}
		
		return fMem;
    }
    
	/**
	 * The read-only handle belongs to the caller; getLines closes it through try-with-resources.
	 */
	private static RandomAccessFile getFile(String path) throws IOException {
		File				f = new File(path);
		RandomAccessFile	r = new RandomAccessFile(f, "r");
		
		return r;
	}
	
    /**
     * Returns up to nCount lines concatenated with no separator, an empty string for an empty
     * file, and null if opening or reading throws.
     */
    protected String getLines(String strFile, int nCount) {
    	String				result = null;
    	
		try (RandomAccessFile	r = getFile(strFile)) {
			String				line;
			
			result = "";
			// readLine runs before the count check, so one extra line is read but not appended.
			while ((line = r.readLine()) != null && nCount-- > 0)
				result += line;
		} catch (Exception e) {
			result = null;
		}
		
		return result;
    }
}
