/*
 * ChartSlider also calls it when setQuota resets the size to its default.
 */
package com.lantavia.tuneup.ui;

/**
 * Told the new alert size, in bytes, when the user releases the chart's alert marker.
 */
public interface DataPlanHost
{
	void onAdditionalSizeChanged(long lAlertSize);
}
