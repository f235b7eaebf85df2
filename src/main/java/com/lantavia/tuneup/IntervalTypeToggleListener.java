package com.lantavia.tuneup;

import android.view.View;
import android.widget.Button;

// when user clicks on the interval type button, forcing toggle between weeks and months
class IntervalTypeToggleListener implements View.OnClickListener 
{
	final DataCycleDialog dialog;
	final Button button;
	
	IntervalTypeToggleListener(DataCycleDialog dialog, Button button)
	{
		this.dialog = dialog;
		this.button = button;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View$OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		// Maps any stored value to 0 or 1: 0 becomes 1 and 1 becomes 0. It is read when Set is
		// pressed.
		dialog.intervalTypeIndex = (dialog.intervalTypeIndex + 1) % 2; 
        button.setText(dialog.intervalTypeIndex == 0 ? R.string.datacycle_weeks : R.string.datacycle_months);
	}

}
