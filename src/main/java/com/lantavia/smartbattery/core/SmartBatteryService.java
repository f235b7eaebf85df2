/*
 * Keeps a started service alive with no work of its own: every start asks the system to recreate
 * it after a kill, and binding is refused.
 */
package com.lantavia.smartbattery.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service of the battery part, started with the dashboard. It keeps running until
 * the system stops it; nothing binds to it.
 */
public class SmartBatteryService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
