/*
 * Drives a home-screen battery widget: each onUpdate builds fresh views and helpers, then listens
 * for battery broadcasts and settings changes. Each battery broadcast is turned into a percentage
 * and a charging flag, and the widget is redrawn only when one of them differs from the last
 * broadcast. Static helpers map level and charging state to drawables. The time left comes from
 * PowerImplementation and is shown as two-digit hours and minutes.
 */
package com.lantavia.tuneup;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.RemoteViews;

import com.lantavia.tuneup.core.PowerImplementation;
import com.lantavia.tuneup.util.Preferences;
import com.lantavia.tuneup.util.Trace;

/**
 * State lives on this provider instance and is rebuilt on every onUpdate; the battery receiver
 * keeps referring to it. Only the newest update's receiver and observer stay registered.
 */
public class BatteryWidget extends AppWidgetProvider
{
	/**
	 * The instance whose receiver and observer are currently registered; the next onUpdate reads
	 * it to detach them before registering its own.
	 */
	private static BatteryWidget s_registered;
	private BroadcastReceiver m_batteryReceiver;
	private Preferences.PreferencesObserver m_settingsObserver;
	private RemoteViews		m_remoteViews;
	private ComponentName	m_watchWidget;
	private PowerImplementation m_powerImpl;
	private AppWidgetManager	m_appWidgetManager;
	/**
	 * Start as false and 0 on every new instance, so the first broadcast redraws unless it reports
	 * not charging at exactly level 0.
	 */
	private boolean m_bWasCharging;
	private int m_nLastLevel;
	private Preferences m_pSettings;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		Trace.log("onUpdate");

		m_powerImpl = new PowerImplementation(context, null);
		m_pSettings = new Preferences(context);
		m_appWidgetManager = appWidgetManager;
		m_remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		m_watchWidget = new ComponentName(context, BatteryWidget.class);

		// Detaching the previous instance's listeners keeps one receiver per process; without this
		// each update would add another receiver pushing to the same widget.
		if (s_registered != null)
		{
			context.getApplicationContext().unregisterReceiver(s_registered.m_batteryReceiver);
			s_registered.m_pSettings.removeObserver(s_registered.m_settingsObserver);
		}
		s_registered = this;

		// Any settings change refreshes only the time-left text, passing -1 in place of a known
		// level.
		m_pSettings.addObserver( m_settingsObserver = new Preferences.PreferencesObserver()
		{
			public void onSettingsChanged(String strValue)
			{
				updateBatteryLeft(-1);
			}
		});

		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// A receiver's own context cannot register receivers, so the application context is used.
		// ACTION_BATTERY_CHANGED is sticky, so the current state arrives at once.
		context.getApplicationContext().registerReceiver(m_batteryReceiver = new BroadcastReceiver()
				{
					@Override
					public void onReceive(Context context, Intent intent)
					{
						updateBatteryInformation(intent);
					}
				}, batteryLevelFilter);

	}
	
	/**
	 * Charging always gives green; otherwise below 30 is red, 30 to 69 yellow, 70 and up blue. An
	 * unknown level of -1 falls into red.
	 */
	public static int getBackgroundImage(int nLevel, boolean bIsCharging)
	{
		int nFadeBackground;
		if(bIsCharging)
			nFadeBackground = R.drawable.green;
		else
		{
			nFadeBackground = R.drawable.blue;
        	if (nLevel < 30)
        		nFadeBackground = R.drawable.red;
        	else if (nLevel < 70)
        		nFadeBackground = R.drawable.yellow;
        }
		return nFadeBackground;
	}
	
	/**
	 * Ten steps per state, one per band of ten percent: charging at 45 falls in the under-50 band
	 * and gives b17. Levels of 100 and above keep the first image assigned, b11 or b01, and -1
	 * gives b20 or b10.
	 */
	public static int getBallImage(int nLevel, boolean bIsCharging)
	{
        int nBallBackground;
        if (bIsCharging)
        {
            nBallBackground = R.drawable.b11;
        	if (nLevel < 20)
        		nBallBackground = R.drawable.b20;
        	else if (nLevel < 30)
        		nBallBackground = R.drawable.b19;
        	else if (nLevel < 40)
        		nBallBackground = R.drawable.b18;
        	else if (nLevel < 50)
        		nBallBackground = R.drawable.b17;
        	else if (nLevel < 60)
        		nBallBackground = R.drawable.b16;
        	else if (nLevel < 70)
        		nBallBackground = R.drawable.b15;
        	else if (nLevel < 80)
        		nBallBackground = R.drawable.b14;
        	else if (nLevel < 90)
        		nBallBackground = R.drawable.b13;
        	else if (nLevel < 100)
        		nBallBackground = R.drawable.b12;
        }
        else
        {
            nBallBackground = R.drawable.b01;
        	if (nLevel < 20)
        		nBallBackground = R.drawable.b10;
        	else if (nLevel < 30)
        		nBallBackground = R.drawable.b09;
        	else if (nLevel < 40)
        		nBallBackground = R.drawable.b08;
        	else if (nLevel < 50)
        		nBallBackground = R.drawable.b07;
        	else if (nLevel < 60)
        		nBallBackground = R.drawable.b06;
        	else if (nLevel < 70)
        		nBallBackground = R.drawable.b05;
        	else if (nLevel < 80)
        		nBallBackground = R.drawable.b04;
        	else if (nLevel < 90)
        		nBallBackground = R.drawable.b03;
        	else if (nLevel < 100)
        		nBallBackground = R.drawable.b02;
        }
        return nBallBackground;
	}
	
	/**
	 * Below 60 gives green, 60 to 79 yellow, 80 and up red.
	 */
	public static int getProgressBackground(int nLevel)
	{
		return nLevel < 60 ? R.drawable.green :
        	nLevel < 80 ? R.drawable.yellow :
        		R.drawable.red;
	}

	
	/**
	 * One image per band of ten: 55 gives r06, and 90 and above all give r10.
	 */
	public static int getProgressImage(int nLevel)
	{
		return nLevel < 10 ? R.drawable.r01 : 
        	nLevel < 20 ? R.drawable.r02 :
        	nLevel < 30 ? R.drawable.r03 :
        	nLevel < 40 ? R.drawable.r04 :
        	nLevel < 50 ? R.drawable.r05 :
        	nLevel < 60 ? R.drawable.r06 :
        	nLevel < 70 ? R.drawable.r07 :
        	nLevel < 80 ? R.drawable.r08 :
        	nLevel < 90 ? R.drawable.r09 :
        		R.drawable.r10;
	}
	
	/**
	 * The estimate is split as seconds: 5000 gives 1 hour and 23 minutes, shown as "01" and "23".
	 * Tens and units are printed separately to zero-pad, so 125 hours prints "125". It pushes the
	 * views itself, so the settings observer can call it alone.
	 */
	protected void updateBatteryLeft(int nLevel)
	{
		long lLeft = m_powerImpl.getEstimatedTimeLeft(nLevel);
		long lHours = lLeft / 3600;
		long lMinutes = (lLeft % 3600) / 60;
		m_remoteViews.setTextViewText(R.id.batteryHoursLeft, String.format("%d%d", lHours / 10, lHours % 10));
		m_remoteViews.setTextViewText(R.id.batteryMinutesLeft, String.format("%d%d", lMinutes / 10, lMinutes % 10));
		m_appWidgetManager.updateAppWidget(m_watchWidget, m_remoteViews);
	}
	
	protected void updateBatteryInformation(Intent intent)
	{
		boolean bIsCharging = false;
		boolean bUpdate = false;
		// The status icon is set on every broadcast but only reaches the widget when a later push
		// happens.
		if (m_powerImpl.isBatteryCharging(intent))
		{
			// battery is charging
			bIsCharging = true;
			m_remoteViews.setImageViewResource(R.id.batteryStatusIcon, R.drawable.oncharge);
		}
		else
		{
			bIsCharging = false;
			m_remoteViews.setImageViewResource(R.id.batteryStatusIcon, R.drawable.onbattery);
		}

		int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		int level = -1;
		// Level stays -1 when either extra is missing or the scale is not positive; a raw 150 on a
		// scale of 200 gives 75.
		if (rawlevel >= 0 && scale > 0)
		{
			level = (rawlevel * 100) / scale;
		}

		if(bIsCharging != m_bWasCharging)
		{
			m_bWasCharging = bIsCharging;
			bUpdate = true;
		}
		if(level != m_nLastLevel)
		{
			m_nLastLevel = level;
			bUpdate = true;
		}
		if(bUpdate)
		{
			// updateBatteryLeft pushes once before the backgrounds are set, so the final push is
			// what carries the new images.
			updateBatteryLeft(level);
			updateBackgrounds(level, bIsCharging);
			m_appWidgetManager.updateAppWidget(m_watchWidget, m_remoteViews);
		}
	}
	
	protected void updateBackgrounds(int nLevel, boolean bIsCharging)
	{
		m_remoteViews.setImageViewResource(R.id.batteryFadeIcon, getBackgroundImage(nLevel, bIsCharging));
		m_remoteViews.setImageViewResource(R.id.batteryBallIcon, getBallImage(nLevel, bIsCharging));
	}
}
