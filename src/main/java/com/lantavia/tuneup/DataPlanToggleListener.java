/*
 * Reacts to the data-plan switch. Turning it on, unless ignoreCheckChange is set, forces a
 * refresh, opens the plan dialog and tracks the switch. Turning it off, or any change while
 * ignoreCheckChange is set, just saves the settings.
 */
package com.lantavia.tuneup;

import android.widget.CompoundButton;

//data plan on/off
class DataPlanToggleListener implements CompoundButton.OnCheckedChangeListener {
	final NetworkActivity	activity;

	DataPlanToggleListener(NetworkActivity networkActivity) {
		activity = networkActivity;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked && !activity.ignoreCheckChange) {
			activity.forceRefresh = true;
			activity.showDataPlanDialog();

			activity.trackSwitch("DataPlanEnabled", isChecked);
		} else {
			activity.saveSettings();
		}
	}
}
