/*
 * Keeps a one-shot alarm at the top of each hour that asks the running TuneupService to update its
 * data-plan traffic count; each firing schedules the next one.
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

public class DataplanAlarm extends BroadcastReceiver {
	private DebugLogger log = new DebugLogger("DATAPLANALARM");

	/**
	 * Rounds down to the current hour and adds one, so 14:37:12 gives 15:00:00 with the
	 * milliseconds kept; Calendar handles the rollover past midnight.
	 */
	public void scheduleNextUpdate(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, DataplanAlarm.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		Date time = new Date();

		time.setMinutes(0);
		time.setSeconds(0);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		time = calendar.getTime();

			log.log("setAlarms: %s", time.toLocaleString());
		alarmManager.set(AlarmManager.RTC, time.getTime(), alarmIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		log.log("force updateInterfaceData");
		// If the service is not running, only the next alarm is set.
		TuneupService service = TuneupService.getInstance();
		if (service != null) {
			service.updateTraffic();
		}
		scheduleNextUpdate(context);
	}
}
