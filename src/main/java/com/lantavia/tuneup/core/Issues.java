/*
 * Tracks five device-health checks covering battery, storage and data plan, and reduces them to
 * one traffic-light status. The constructor builds the helper objects and the list of Issue
 * objects. Each Issue reads state from the enclosing instance whenever getStatus runs: the battery
 * level and charging flag, the free space from the cleaner, and the remaining data from the
 * network helper. init registers a battery receiver on the activity and must be paired with
 * uninit. When a battery broadcast changes the level or the charging state, the handler is
 * notified so the caller can re-query the statuses.
 */
package com.lantavia.tuneup.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lantavia.tuneup.R;
import com.lantavia.tuneup.util.Preferences;

import java.util.ArrayList;

public class Issues
{
	public interface Handler
	{
		public void onStatusChanged();
	}
	
	/**
	 * Larger values mean worse health, and getOverallStatus depends on this ordering because it
	 * takes the maximum.
	 */
	public static final int STATUS_GREEN 	= 1;
	public static final int STATUS_YELLOW 	= 2;
	public static final int STATUS_RED 		= 3;
	
	private Handler m_pHandler;
	private ArrayList<Issue> m_lstIssues;
	private PowerImplementation  m_pPowerImpl;
	private CleanUpScanner 		 m_pCleanImpl;
	private NetworkImplementation m_pNetImpl;
	private Activity m_pContext;
	/**
	 * Stays 0 with charging false until the first broadcast, so BatteryRecommendation reports red
	 * before any reading arrives.
	 */
	private int m_nBatteryLevel;
	private boolean m_bCharging;
	
	public Issues(Activity parent, Handler pHandler)
	{
		m_pContext = parent;
		m_pHandler = pHandler;
		m_lstIssues = new ArrayList<Issue>();
		m_pPowerImpl = new PowerImplementation(parent, null);
		m_pCleanImpl = new CleanUpScanner(parent, null);
		m_pNetImpl =  new NetworkImplementation(new Preferences(parent));
		m_lstIssues.add(new BatteryIssue());
		m_lstIssues.add(new BatteryRecommendation());
		m_lstIssues.add(new CleanUpIssue());
		m_lstIssues.add(new CleanUpRecommendation());
		m_lstIssues.add(new DataPlanIssue());
	}
	
	public void init()
	{	
		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// The battery-changed broadcast is sticky, so the receiver normally gets the current
		// reading soon after registration.
		m_pContext.registerReceiver(m_batteryReceiver, batteryLevelFilter);
	}
	
	public void uninit()
	{
		// Throws IllegalArgumentException if the receiver is not registered, so call it once and
		// only after init.
		m_pContext.unregisterReceiver(m_batteryReceiver);
	}
	
	public int getOverallStatus()
	{
		// Starting at green means an empty list yields green. For statuses green, yellow and red,
		// the loop ends with 3.
		int nMax = STATUS_GREEN;
		for(int i = 0; i < m_lstIssues.size(); i++)
		{
			if(nMax < m_lstIssues.get(i).getStatus())
			{
				nMax = m_lstIssues.get(i).getStatus();
			}
		}
		return nMax; 
	}
	
	protected BroadcastReceiver  m_batteryReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Converts to a percentage, for example level 45 and scale 50 give 90. If either extra
			// is missing or the scale is 0, nLevel stays -1, which the issues treat as below 10
			// and so red.
			int rawlevel = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            int nLevel = -1;
			
             if(rawlevel >= 0 && scale > 0) 
             {
                nLevel = rawlevel * 100 / scale;
             }
            
        	boolean bCharging = m_pPowerImpl.isBatteryCharging(intent);
			
			// The handler fires only when the level or the charging state changes, so repeated
			// identical broadcasts trigger no refresh.
			if(m_nBatteryLevel != nLevel || m_bCharging != bCharging)
			{
				m_bCharging = bCharging;
				m_nBatteryLevel = nLevel;
				m_pHandler.onStatusChanged();
			}
		}
	};
	
	/**
	 * Returns the internal list itself, so any change the caller makes also changes what
	 * getOverallStatus examines.
	 */
	public ArrayList<Issue> getList()
	{
		return m_lstIssues;
	}
	
	public interface Issue
	{
		public String getTitle();
		public String getText();
		public int    getStatus();
		public boolean isFixable();
		public void    fix();
	}
	
	protected class BatteryIssue implements Issue
	{
		@Override
		public String getTitle() 
		{
			return m_pContext.getString(R.string.dashboard_battery_issue_title);
		}

		@Override
		public String getText() 
		{
			return m_pContext.getString(R.string.dashboard_battery_issue_text);
		}

		@Override
		public int getStatus() 
		{
			int nStatus = STATUS_GREEN;
			// Charging or economy mode suppresses the warning. Otherwise a level of 9 gives red,
			// 29 gives yellow and 30 gives green.
			if(!m_bCharging && !m_pPowerImpl.isInEconomyMode())
			{
				if(m_nBatteryLevel < 10) nStatus = STATUS_RED;
				else if(m_nBatteryLevel < 30) nStatus = STATUS_YELLOW;
			}
			return nStatus;
		}

		@Override
		public boolean isFixable() 
		{
			return true;
		}

		@Override
		public void fix() 
		{
			try
			{
				m_pPowerImpl.switchToEconomyMode();
				// Blocks the calling thread for three seconds after the switch, which stalls the
				// UI if fix is called on the main thread.
				Thread.sleep(3000);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	protected class BatteryRecommendation implements Issue
	{
		@Override
		public String getTitle() 
		{
			return m_pContext.getString(R.string.dashboard_battery_recommendation_title);
		}

		@Override
		public String getText() 
		{
			return m_pContext.getString(R.string.dashboard_battery_recommendation_text);
		}

		@Override
		public int getStatus() 
		{
			int nStatus = STATUS_GREEN;
			// Uses the same thresholds as BatteryIssue but ignores economy mode, so it can stay
			// yellow or red after BatteryIssue.fix.
			if(!m_bCharging)
			{
				if(m_nBatteryLevel < 10) nStatus = STATUS_RED;
				else if(m_nBatteryLevel < 30) nStatus = STATUS_YELLOW;
			}
			return nStatus;
		}

		@Override
		public boolean isFixable() 
		{
			return false;
		}

		@Override
		public void fix() {}
	}
	
	protected class CleanUpIssue implements Issue
	{
		@Override
		public String getTitle() 
		{
			return m_pContext.getString(R.string.dashboard_cleanup_issue_title);
		}

		@Override
		public String getText() 
		{
			return m_pContext.getString(R.string.dashboard_cleanup_issue_text);
		}

		@Override
		public int getStatus() 
		{
			// The free-space value is read as a percentage. CleanUpRecommendation uses identical
			// thresholds, so the two cleanup entries always share a status.
			int nPercent = m_pCleanImpl.getFreeSpace();
			
			if(nPercent < 10) return STATUS_RED;
			if(nPercent < 30) return STATUS_YELLOW;
			return STATUS_GREEN;
		}

		@Override
		public boolean isFixable() 
		{
			return true;
		}

		@Override
		public void fix() 
		{
			m_pCleanImpl.cleanCache();
		}	
	}
	
	protected class CleanUpRecommendation implements Issue
	{
		@Override
		public String getTitle() 
		{
			return m_pContext.getString(R.string.dashboard_cleanup_recommendation_title);
		}

		@Override
		public String getText() 
		{
			return m_pContext.getString(R.string.dashboard_cleanup_recommendation_text);
		}

		@Override
		public int getStatus() 
		{
			int nPercent = m_pCleanImpl.getFreeSpace();
			
			if(nPercent < 10) return STATUS_RED;
			if(nPercent < 30) return STATUS_YELLOW;
			return STATUS_GREEN;
		}

		@Override
		public boolean isFixable() 
		{
			return false;
		}

		@Override
		public void fix() {}	
	}
	
	protected class DataPlanIssue implements Issue
	{
		@Override
		public String getTitle() 
		{
			return m_pContext.getString(R.string.dashboard_dataplan_issue_title);
		}

		@Override
		public String getText() 
		{
			return m_pContext.getString(R.string.dashboard_dataplan_issue_text);
		}

		@Override
		public int getStatus() 
		{
			int nStatus = STATUS_GREEN;
			// The remaining percentage is always read but only affects the status while a mobile
			// data connection is up.
			int nPercent = m_pNetImpl.getPercentageRemaining();
			
			if(isDataNetworkConnected(m_pContext))
			{
				if(nPercent < 10) nStatus = STATUS_RED;
				else if(nPercent < 30) nStatus = STATUS_YELLOW;
			}
			return nStatus;
		}

		@Override
		public boolean isFixable() 
		{
			return true;
		}

		@Override
		public void fix() 
		{
			try
			{
				// If no activity matches this explicit component, startActivity throws
				// ActivityNotFoundException, which the catch below logs.
				Intent htcIntent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
				ComponentName cName = new ComponentName("com.android.phone","com.android.phone.Settings");
				htcIntent.setComponent(cName);
				
				m_pContext.startActivity(htcIntent);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		private boolean isDataNetworkConnected(Context context) {
			
			boolean isDataOn = false;
			
			// getNetworkInfo returns null when the device has no mobile network, and the method
			// then reports false.
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = null;
			
			if (cm != null) {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			}
	
			if (netInfo != null) {
				isDataOn = netInfo.isConnected();
			}
			
			return isDataOn;
		}	
	}
}
