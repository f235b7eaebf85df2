/*
 * Redraws the network chart from the stored usage records, the quota settings and the sum of the
 * dataplan.rx and dataplan.tx counters. It then reposts the activity's refreshTask to run one
 * minute later.
 */
package com.lantavia.tuneup;

import com.lantavia.tuneup.core.DataPlanUsage;
import com.lantavia.tuneup.ui.NetworkChart;

import java.util.List;

class ChartRefreshRunnable implements Runnable {

	final NetworkActivity	activity;

	ChartRefreshRunnable(NetworkActivity networkActivity) {
		activity = networkActivity;
	}

	public void run() {
		List list = activity.dataUsageMonitor.loadRecords();
		NetworkChart netchart = (NetworkChart) activity.findViewById(R.id.netChart);

		long dataCounter = activity.preferences.getLong("dataplan.rx") + activity.preferences.getLong("dataplan.tx");

		// A negative sum is drawn as 0.
		dataCounter = Math.max(dataCounter, 0);
		
		netchart.setData(dataCounter, activity.quotaSize, activity.quotaType, activity.additionalSize, list, new DataPlanUsage(activity.preferences), activity);

		// repeat this action in one minute, to keep the chart up-to-date
		activity.handler.postDelayed(activity.refreshTask, 60000);
	}
}
