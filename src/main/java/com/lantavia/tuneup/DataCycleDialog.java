package com.lantavia.tuneup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

/**
 * Allows the user to choose values for his new data cycle
 */
public class DataCycleDialog extends Dialog implements View.OnClickListener
{
	// listener that is responsible with data updating
	private DataCycleListener listener;
	// currently selected date
	private Date startDate;
	// currently selected quota size
	private long quotaSizeValue;
	// type of measurement for quota size (0, if megabytes, gigabytes otherwise)
	long quotaTypeIndex;
	// currently selected interval duration
	private long intervalSizeValue;
	// type of measurement for interval duration ( 0 if weeks, months otherwise )
	long intervalTypeIndex;
	// status of "disable 3g when over" checkbox
	boolean disable3g;

	/**
	 * constructor
	 * 
	 * @param context - the activity where this dialog resides
	 * @param listener - responsible with handling events
	 */
	public DataCycleDialog(Context context, DataCycleListener listener) 
	{
		super(context, android.R.style.Theme_Dialog);
		
		this.listener = listener;
		// Defaults to now until setStartDate is called.
		this.startDate = new Date();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.datacycle);
		this.setTitle(R.string.datacycle_title);
		
		DatePicker picker = (DatePicker) findViewById(R.id.startDate);
        picker.setFocusable(true);
        picker.requestFocus();
        // Focus stays on the picker itself, not its inner fields. Cancel then takes initial focus.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		setupViews();
		
		Button cancel = (Button)findViewById(R.id.cancelButton);
		cancel.requestFocus();
		cancel.setOnClickListener(this);
		findViewById(R.id.setButton).setOnClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.setButton:
				
				EditText quotaSize = (EditText)findViewById(R.id.datacycle_quotasize);
				EditText intervalSize = (EditText)findViewById(R.id.datacycle_intervalsize);
				// The Date built below takes the year minus 1900 and a 0-based month, matching
				// DatePicker, at local midnight.
				DatePicker picker = (DatePicker)findViewById(R.id.startDate);
		        
				// update date value
		        startDate =  new Date(picker.getYear() - 1900, picker.getMonth(), picker.getDayOfMonth());
		        
		        // update numeric values
		        boolean invalidParams = false;
		        try
		        {
		        	// If the quota fails to parse, intervalSizeValue keeps its previous value.
		        	// Either failure marks the input invalid.
		        	quotaSizeValue = Long.parseLong(quotaSize.getText().toString());
		        	intervalSizeValue = Long.parseLong(intervalSize.getText().toString());
		        }
		        catch(NumberFormatException e)
		        {
		        	invalidParams = true;
		        }
		        // Zero or negative sizes are rejected. Only the first failing check is shown and
		        // the dialog stays open.
		        if (quotaSizeValue <= 0 || intervalSizeValue <= 0)
		        {
		        	invalidParams = true;
		        }
		        if(invalidParams)
		        {
		        	Toast.makeText(getContext(), R.string.datacycle_quota_invalid_params, Toast.LENGTH_SHORT).show();
		        }
		        else if(isQuotaTooLarge())
		        {
		        	Toast.makeText(getContext(), R.string.datacycle_quota_too_large, Toast.LENGTH_SHORT).show();
		        }
		        else if(isIntervalTooLarge())
		        {
		        	Toast.makeText(getContext(), R.string.datacycle_interval_too_large, Toast.LENGTH_SHORT).show();
		        }
		        else
		        {
		        	// With no listener the values are dropped, but the dialog still closes.
		        	if (listener != null)
		        	{
		        		// save data
		        		listener.onSave(startDate, quotaSizeValue, quotaTypeIndex, intervalSizeValue, intervalTypeIndex, disable3g);
		        	}
		        	// close dialog
					dismiss();
		        }
				
				break;
			case R.id.cancelButton:
				if (listener != null)
				{
					listener.onCycleCancelled();
				}
				dismiss();
				break;				
		}
	}

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	switch(keyCode)
    	{
    	// Back is swallowed. Set or Cancel must be used.
    	case KeyEvent.KEYCODE_BACK:
    		return true;
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }

	
	/**
	 * just sets the views based on stored values
	 */
	protected void setupViews()
	{
        // date
        DatePicker picker = (DatePicker) findViewById(R.id.startDate);
        // Reverses the Date offsets: year plus 1900, 0-based month, and getDate for the day of
        // month.
        picker.init(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate(), null);
        
        // select all existing text when an EditText inside dialog gets focus
        FocusSelectListener focusListener = new FocusSelectListener(this); 
        
        // quota size
        EditText quotaSize = (EditText)findViewById(R.id.datacycle_quotasize);
        quotaSize.setOnFocusChangeListener(focusListener);
        quotaSize.setText("" + quotaSizeValue);        
        
		// quota measurement index (0 = mb, otherwise gb)
		Button quotaType = (Button)findViewById(R.id.datacycle_quotatype);
        quotaType.setText(quotaTypeIndex == 0 ? R.string.datacycle_mb : R.string.datacycle_gb);
		quotaType.setOnClickListener(new QuotaTypeToggleListener(this, quotaType));

		// interval size
        EditText intervalSize = (EditText)findViewById(R.id.datacycle_intervalsize);
        intervalSize.setOnFocusChangeListener(focusListener);
        intervalSize.setText("" + intervalSizeValue);
        
        // interval measurement index (0 = weeks, otherwise months)
		Button intervalType = (Button)findViewById(R.id.datacycle_intervaltype);
        intervalType.setText(intervalTypeIndex == 0 ? R.string.datacycle_weeks : R.string.datacycle_months);
		intervalType.setOnClickListener(new IntervalTypeToggleListener(this, intervalType));
		
		// disable 3g when over checkbox
		CheckBox disable3g = (CheckBox)findViewById(R.id.disable3G);
		disable3g.setChecked(this.disable3g);
		disable3g.setOnCheckedChangeListener(new Disable3gCheckListener(this));
	}


	/**
	 * sets start date
	 * 
	 * @param date
	 */
	public void setStartDate(Date date) 
	{
		// Cloned so later changes to the caller's Date do not reach the dialog.
		startDate = (Date)date.clone();
	}

	/**
	 * sets recurring interval and interval type
	 * 
	 * @param size
	 * @param type
	 */
	public void setIntervalValues(long size, long type)
	{
		intervalSizeValue = size;
		intervalTypeIndex = type;
	}
	
	/**
	 * sets quota and quota type
	 * 
	 * @param size
	 * @param type
	 */
	public void setQuotaValues(long size, long type)
	{
		quotaSizeValue = size;
		quotaTypeIndex = type;
	}

	
	/**
	 * checks if current quota is set to large values (> 10GB)
	 * 
	 * @return true if large
	 */
	protected boolean isQuotaTooLarge()
	{
		boolean bTooLarge = true;
		
		// GB = 1073741824 still fits in an int. 10L * GB is long arithmetic, 10737418240.
		final int KB = 1024, MB = KB * KB, GB = MB * KB;

		// A long times an int gives a long. For example, 10 GB = 10 * 1048576 * 1024 =
		// 10737418240, equal to the limit and accepted. 10241 MB is rejected.
		long realSize = quotaSizeValue * MB;
		
		if(quotaTypeIndex != 0)
		{
			realSize *= KB;
		}
		
		if(realSize <= 10L * GB)
		{
			bTooLarge = false;
		}

		return bTooLarge;
	}

	/**
	 * this just sets status of disable 3G checkbox
	 * 
	 * @param disable3g
	 */
	protected void setDisable3g(boolean disable3g)
	{
		this.disable3g = disable3g;
	}

	/**
	 * checks if current data plan has a duration of more than 124 days
	 * 
	 * @return true if too long
	 */
	protected boolean isIntervalTooLarge()
	{
		boolean bTooLarge = true;
		
		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis(startDate.getTime());
		if (intervalTypeIndex == 0)
		{
			endCal.add(Calendar.WEEK_OF_YEAR, (int)intervalSizeValue);
		}
		else
		{
			endCal.add(Calendar.MONTH, (int)intervalSizeValue);
		}
		// Whole days, rounded down. 17 weeks (119 days) passes and 18 weeks (126) fails. 4 months
		// is at most 123 days and passes. 5 months is at least 150 and fails.
		long durationDays = (endCal.getTime().getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24);
		if(durationDays <= 124)
		{
			bTooLarge = false;
		}

		return bTooLarge;
	}
}
