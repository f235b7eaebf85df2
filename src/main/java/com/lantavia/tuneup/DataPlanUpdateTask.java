/*
 * If a reset was requested, starts a new monitoring period for the given dates and writes 0 to the
 * stored counter. It then closes the progress dialog and asks the UI thread to schedule an
 * immediate refresh.
 */
package com.lantavia.tuneup;

import java.util.Date;

//update the local counter and display
class DataPlanUpdateTask implements Runnable {
	final NetworkActivity	activity;
	final boolean			resetRequested;
	final Date				startDate;
	final Date				endDate;

	DataPlanUpdateTask(NetworkActivity networkActivity, boolean resetRequested, Date startDate, Date endDate) {
		activity = networkActivity;
		this.resetRequested = resetRequested;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public void run() {
		// reset counter
		if (resetRequested) {
			activity.dataUsageMonitor.initPeriod(startDate, endDate);
			activity.preferences.putLong("dataplan.counter", 0L);
		}

		activity.progressDialog.dismiss();
		activity.runOnUiThread(new ScheduleRefreshRunnable(this));
	}
}
