package com.lantavia.tuneup.util;

/**
 * Reports the height and width of a chart.
 */
public interface ParentChart {
	public int getChartHeight();
	public int getChartWidth();
}
