/*
 * Implemented by the chart view; ChartSlider maps its height onto alert sizes.
 */
package com.lantavia.tuneup.ui;

/**
 * Reports the height and width of a chart.
 */
public interface ChartHost {
	public int getChartHeight();
	public int getChartWidth();
	public int dpToPx(int dp);
}
