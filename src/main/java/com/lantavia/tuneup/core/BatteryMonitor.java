/*
 * Holds the latest battery percentage and charging flag, which its BatteryChangeReceiver updates
 * from broadcasts once register is called, and combines five LevelSource rules into one priority.
 * The rules read the package-visible fields directly. unregister does nothing unless register ran
 * first.
 */
package com.lantavia.tuneup.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

import app.usage.monitor.PreferenceStore;
import com.lantavia.smartbattery.core.BatterySettings;

public class BatteryMonitor {

	private boolean registered = false;
	BatteryListener listener;
	private Activity activity;
	/**
	 * Percentage from the last broadcast; -1 before one arrives or when its extras are invalid.
	 */
	int level;
	boolean charging;
	BatterySettings battery;
	PreferenceStore prefs;
	private CleanUpScanner cleanUpScanner;
	DataPlanUsage stats;
	private ArrayList levelSources;

	/**
	 * Created during field initialisation with this; the receiver reads monitor fields only when a
	 * broadcast arrives.
	 */
	protected BroadcastReceiver receiver = new BatteryChangeReceiver(this);
	
	public BatteryMonitor(Activity activity, BatteryListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.prefs = new PreferenceStore(activity);
		this.levelSources = new ArrayList();
		this.battery = new BatterySettings(activity);
		this.cleanUpScanner = new CleanUpScanner(activity, null);
		this.stats = new DataPlanUsage(new PreferenceStore(activity));
		this.levelSources.add(new ChargeLevelRule(this));
		this.levelSources.add(new CleanupRule(this));
		this.levelSources.add(new BatteryLevelRule(this));
		this.levelSources.add(new BatteryScaleRule(this));
		this.levelSources.add(new ChargerRule(this));
		// -1 makes ChargeLevelRule return 1 until a real level is known.
		this.level = -1;
	}

	public void register() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		activity.registerReceiver(receiver, filter);
		registered = true;
	}
	
	public void unregister() {
		if (registered) {
			activity.unregisterReceiver(receiver);
			registered = false;
		}
	}

	// Highest level reported by any source, at least 1
	public int getPriority() {
		int ret = 1;
		for (int i = 0; i < levelSources.size(); i++)
		{
			// A rule that wins is queried a second time for its value; example: levels 1, 2, 1, 3,
			// 1 give 3.
			if (ret < ((LevelSource)levelSources.get(i)).getLevel())
			{
				ret = ((LevelSource)levelSources.get(i)).getLevel();
			}
		}
		return ret;
	}

}
