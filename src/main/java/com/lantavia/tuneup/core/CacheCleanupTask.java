/*
 * Runs CleanUpScanner.freeStorage on the AsyncTask background thread for the Context passed as the
 * first execute argument, and always returns 0L.
 */
package com.lantavia.tuneup.core;

import android.content.Context;
import android.os.AsyncTask;

public class CacheCleanupTask extends AsyncTask {
	final CacheAlarm alarm;

	protected CacheCleanupTask(CacheAlarm alarm) {

		this.alarm = alarm;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return runCleanup(params);
	}

	protected Long runCleanup(Object... args) {
		CleanUpScanner cleaner = new CleanUpScanner((Context)args[0]);
		cleaner.freeStorage();
		return 0L;
	}
}
