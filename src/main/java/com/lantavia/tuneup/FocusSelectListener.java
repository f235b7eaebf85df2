package com.lantavia.tuneup;

import android.view.View;
import android.widget.EditText;

/**
 * this class is assigned to particular views to select inner text to them whenever views get focus
 */
class FocusSelectListener implements View.OnFocusChangeListener
{
	final DataCycleDialog dialog;
	
	FocusSelectListener(DataCycleDialog dialog)
	{
		this.dialog = dialog;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View$OnFocusChangeListener#onFocusChange(android.view.View, boolean)
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		// Selecting all lets typing replace the old value. The view must be an EditText.
		if(hasFocus)
		{
			((EditText)v).selectAll();
		}
	}

}
