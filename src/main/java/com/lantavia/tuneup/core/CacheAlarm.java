/*
 * Keeps a one-shot alarm chained at the next midday or midnight and, when it fires, runs a silent
 * cache cleanup if the cleanup.auto preference calls for one. scheduleNext sets the first alarm;
 * each onReceive sets the following alarm and then decides whether to clean. Every alarm uses
 * request code 0 and an intent for this class, so the PendingIntents match and a new set replaces
 * the pending alarm.
 */
package com.lantavia.tuneup.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;

import app.usage.monitor.DebugLogger;
import app.usage.monitor.PreferenceStore;

public class CacheAlarm extends BroadcastReceiver {
	private DebugLogger log = new DebugLogger("CACHEALARM");

	/**
	 * Set in onReceive before the handlers read it; null until the first broadcast.
	 */
	private PreferenceStore settings;

	public void scheduleNext(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Cancelling first leaves at most one pending alarm.
		cancelAlarm(alarmManager, context);

		Date now = new Date();
		// At 09:30 the next alarm is 12:00 today; at 15:00 it is 00:00 tomorrow.
		if (isBeforeMidday(now)) {
			scheduleMidday(alarmManager, context);
		} else {
			scheduleMidnight(alarmManager, context);
		}
	}

	private void cancelAlarm(AlarmManager alarmManager, Context context) {
		Intent intent = new Intent(context, CacheAlarm.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.cancel(alarmIntent);
	}

	/**
	 * Targets today's 12:00:00 in local time, keeping the milliseconds of now. It is only called
	 * before noon, so this time still lies ahead.
	 */
	private void scheduleMidday(AlarmManager alarmManager, Context context) {
		Intent intent = new Intent(context, CacheAlarm.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		Date time = new Date();
		time.setHours(12);
		time.setMinutes(0);
		time.setSeconds(0);
		log.log("setMiddayAlarm: %s", time.toLocaleString());
		alarmManager.set(AlarmManager.RTC, time.getTime(), alarmIntent);
	}

	/**
	 * Sets the time to 00:00:00 today and adds one day through Calendar, which handles month and
	 * year rollover; 15:00 on 31 January gives 00:00 on 1 February.
	 */
	private void scheduleMidnight(AlarmManager alarmManager, Context context) {
		Intent intent = new Intent(context, CacheAlarm.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		Date time = new Date();
		time.setHours(0);
		time.setMinutes(0);
		time.setSeconds(0);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		time = calendar.getTime();

			log.log("setNightAlarm: %s", time.toLocaleString());
		alarmManager.set(AlarmManager.RTC, time.getTime(), alarmIntent);
	}

	/**
	 * An alarm that fires in the morning is treated as the midnight alarm and one in the afternoon
	 * as the midday alarm; the two hour checks cover the whole day. The next alarm is set before
	 * any cleanup starts.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		log.log("onReceive");

		settings = new PreferenceStore(context);

		Date now = new Date();
		log.log("onReceive: %s", now.toLocaleString());

		if (isBeforeMidday(now)) {
			scheduleMidday((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), context);
			handleMidnight(context);
		} else if (isAfterMidday(now)) {
			scheduleMidnight((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), context);
			handleMidday(context);
		}
	}

	protected void handleMidnight(Context context) {
		int option = settings.getInt("cleanup.auto");
		log.log("onMidnight option = %d", option);
		// 0 means automatic cleanup is off.
		if (option == 0) return;

		// Date.getDay counts Sunday as 0, so 1 is Monday.
		boolean isMonday = new Date().getDay() == 1;

		// 1: twice a day, 2: daily, 3: weekly (Mondays)
		if (option == 1) {
			runSilentCleanup(context);
		} else if (option == 2 ||
			(option == 3 && isMonday)) {
				runSilentCleanup(context);
		}
	}

	/**
	 * Only the twice-a-day option cleans at noon.
	 */
	protected void handleMidday(Context context) {
		int option = settings.getInt("cleanup.auto");
		log.log("onMidday option = %d", option);
		if (option == 1) {
			runSilentCleanup(context);
		}
	}

	protected boolean isBeforeMidday(Date time) {
		return time.getHours() < 12;
	}

	protected boolean isAfterMidday(Date time) {
		return time.getHours() >= 12;
	}

	/**
	 * The task gets the application context, whose lifetime is not tied to this broadcast, and the
	 * cleanup runs on the AsyncTask background thread after onReceive returns. Failures to start
	 * it are only logged.
	 */
	private void runSilentCleanup(Context context) {
		try {
			CacheCleanupTask task = new CacheCleanupTask(this);
			task.execute(context.getApplicationContext());
		} catch (Exception e) {
			log.log("ExecuteSilentCleanTask exception");
		}
	}
}
