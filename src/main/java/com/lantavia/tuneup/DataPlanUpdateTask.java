package com.lantavia.tuneup;

import java.util.Date;

//update the local counter and display
class DataPlanUpdateTask implements Runnable {
	final NetworkActivity	activity;
	final boolean			resetRequested;
	final Date				startDate;
	final Date				endDate;

	DataPlanUpdateTask(NetworkActivity networkactivity, boolean flag, Date date, Date date1) {
		activity = networkactivity;
		resetRequested = flag;
		startDate = date;
		endDate = date1;
	}

	/**
	 * On reset, the counters are cleared for the date range and the stored counter is zeroed. The
	 * refresh is then posted to the UI thread.
	 */
	public void run() {
		// reset counter
		if (resetRequested) {
			activity.dataUsageMonitor.initPeriod(startDate, endDate);
			activity.preferences.putLong("dataplan.counter", Long.valueOf(0L));
		}

		activity.progressDialog.dismiss();
		activity.runOnUiThread(new ScheduleRefreshRunnable(this));
	}
}
