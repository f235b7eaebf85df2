package com.lantavia.tuneup;

import android.view.View;
import android.widget.Button;

// when user clicks the quota type button and forces toggling between MB and GB
class QuotaTypeToggleListener implements View.OnClickListener 
{
	final DataCycleDialog dialog;
	final Button button;
	
	QuotaTypeToggleListener(DataCycleDialog dialog, Button button)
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
		dialog.quotaTypeIndex = (dialog.quotaTypeIndex + 1) % 2; 	
        button.setText(dialog.quotaTypeIndex == 0 ? R.string.datacycle_mb : R.string.datacycle_gb);
	}

}
