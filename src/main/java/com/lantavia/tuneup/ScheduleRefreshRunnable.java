/*
 * Posts the activity's refresh task to its handler with no delay, so it runs on the handler's next
 * turn.
 */
package com.lantavia.tuneup;

class ScheduleRefreshRunnable implements Runnable {

	final DataPlanUpdateTask	task;

	ScheduleRefreshRunnable(DataPlanUpdateTask dataPlanUpdateTask) {
		task = dataPlanUpdateTask;
	}

	public void run() {
		// schedule a refresh
		task.activity.handler.postDelayed(task.activity.refreshTask, 0);
	}
}
