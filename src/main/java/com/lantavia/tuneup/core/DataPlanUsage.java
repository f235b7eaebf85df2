/*
 * Reports traffic counters for one network interface and derives data-plan figures from values in
 * a preference store. Those values are the plan start time, an interval type (0 for weeks,
 * otherwise months), an interval size, a quota size and unit, and a stored byte counter. The
 * interface name is resolved by findInterface and cached in m_interface. After a match, later
 * calls keep that interface even if connectivity changes. Date text uses a day and short month
 * pattern, or is empty if the formatter could not be built.
 */
package com.lantavia.tuneup.core;

import app.usage.monitor.DebugLogger;
import app.usage.monitor.NetworkStats;
import app.usage.monitor.PreferenceStore;

import com.lantavia.tuneup.TuneupApplication;

import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

public class DataPlanUsage {
	private PreferenceStore m_prefs;
	private DateFormat m_dateFormat;
	private DebugLogger m_log;
	private String m_interface;
	
	public DataPlanUsage(PreferenceStore prefs) {
		m_prefs = prefs;
		// If this finds nothing, m_interface stays null and the traffic getters retry the lookup.
		findInterface();
		
		try {
			m_dateFormat = new SimpleDateFormat("dd MMM");
		} catch (Exception ex) {}
		
		m_log = new DebugLogger("NETWORK");
	}
	
	public long getRxBytes() {
		// -1 is returned when the counter read throws.
		long rxBytes = -1;
		
		findInterface();
		
		try {
			rxBytes = NetworkStats.getRxBytes(m_interface);
		} catch (Exception ex) {
			m_log.logError(ex);
		}
		m_log.log("getRxBytes m_interface: %s", m_interface);
		
		return rxBytes;
	}
	
	public long getTxBytes() {
		long txBytes = -1;
		
		findInterface();
		
		try {
			txBytes = NetworkStats.getTxBytes(m_interface);
		} catch (Exception ex) {
			m_log.logError(ex);
		}
		m_log.log("getTxBytes m_interface: %s", m_interface);
		
		return txBytes;
	}
	
	public int getTotalDays() {
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		
		start.setTimeInMillis(m_prefs.getLong("dataplan.start"));	
		end.setTimeInMillis(m_prefs.getLong("dataplan.start"));
		// Example: with type 1 and size 1, end is one calendar month after start, and with type 0
		// and size 2 it is two weeks after.
		end.add(m_prefs.getLong("dataplan.itype") == 0
			? Calendar.WEEK_OF_YEAR
			: Calendar.MONTH,
			m_prefs.getLong("dataplan.isize").intValue());
		
		// The result is truncated to whole days. A one-month plan starting on 1 January gives 31
		// days.
		Long days =
			(end.getTimeInMillis() - start.getTimeInMillis())
			/ 86400000; // ms/day
		
		m_log.log("getTotalDays: %d", days.intValue());
		
		return days.intValue();
	}
	
	/**
	 * Returns the percentage of the quota left, and 100 while the plan is disabled.
	 */
	public int getRemainingPercent() {
		int value;
		
		if (!m_prefs.getBoolean("dataplan.enabled")) {
			value = 100;
		} else {
			long byteCounter = getCounter();
			// The size is scaled by 1024*1024 for type 0 and by 1024*1024*1024 otherwise. Example:
			// size 2 and type 0 give 2,097,152 bytes, and a counter of 524,288 gives 25 used and
			// 75 returned.
			long byteQuota = m_prefs.getLong("dataplan.qsize") * 1024 * 1024;
			int isKbyte = (m_prefs.getLong("dataplan.qtype") == 0) ? 1 : 1024;
			byteQuota *= isKbyte;
			// A zero quota becomes 1 so the division cannot fail. A counter above the quota yields
			// a negative result.
			byteQuota = Math.max(byteQuota, 1);
			value = (int)((byteCounter * 100) / byteQuota);
			value = 100 - value;
		}
		
		return value;
	}
	
	public long getCounter() {
		return m_prefs.getLong("dataplan.counter");
	}
	
	public String getStartDateText() {
		return formatDate(new Date(m_prefs.getLong("dataplan.start")));
	}
	
	public String getEndDateText() {
		Calendar end = Calendar.getInstance();
		long intervalType = m_prefs.getLong("dataplan.itype");
		end.setTimeInMillis(m_prefs.getLong("dataplan.start"));
		end.add(intervalType == 0
			? Calendar.WEEK_OF_YEAR
			: Calendar.MONTH,
			m_prefs.getLong("dataplan.isize").intValue());
		return formatDate(end.getTime());
	}
	
	public String formatDate(Date date) {
		return (m_dateFormat == null) ? "" : m_dateFormat.format(date);
	}
	
	public Date getDateAfterDays(int days) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(m_prefs.getLong("dataplan.start"));
		// Adding DAY_OF_YEAR rolls over into the next year when needed.
		date.add(Calendar.DAY_OF_YEAR, days);
		return date.getTime();
	}
	
	protected void findInterface() {
		// looked up only once; the last matching interface wins
		if (m_interface == null) {
			try {
				Enumeration<NetworkInterface> interfaces;
				interfaces = NetworkInterface.getNetworkInterfaces();
				
				while (interfaces.hasMoreElements()) {
					String name = interfaces.nextElement().getName();
					// The connection state is re-read for each interface. Wi-Fi selects the
					// wireless/ethernet names and otherwise the mobile data names.
					if (TuneupApplication.isWifiConnected()) {
						if (name.equals("eth0")
								|| name.equals("tiwlan0")
								|| name.equals("wlan0")
								|| name.equals("athwlan0")
								|| name.equals("eth1")) {
							m_interface = name;
						}
					} else {
						if (name.equals("pdp0")
								|| name.equals("rmnet0")
								|| name.equals("ppp0")) {
							m_interface = name;
						}
					}
				}
			} catch (Exception ex) { }
		}
	}
}
