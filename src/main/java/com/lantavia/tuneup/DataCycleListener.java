package com.lantavia.tuneup;

import java.util.Date;

/**
 * this is the interface that should be implemented by the object that is responsible
 * with handling resut values of data cycle dialog
 */
interface DataCycleListener 
{
	/**
	 * implemented to receive dialog values
	 * 
	 * @param startDate the date when next data plan cycle starts
	 * @param quotaSize the size of allowed traffic inside one cycle
	 * @param quotaType quota measurement, in mb if 0, gb otherwise
	 * @param intervalSize duration of data plan cycle
	 * @param intervalType duration measurement, in weeks if 0, months otherwise
	 * @param disable3g status of the "disable 3g when over" checkbox
	 */
	void onSave(Date startDate, long quotaSize, long quotaType, long intervalSize, long intervalType, boolean disable3g);

	/**
	 * called when user choses to cancel the dialogue
	 */
	void onCycleCancelled();
}
