package com.lantavia.tuneup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * this dialog allows user to select auto-cleanup interval 
 */
public class AutoCleanupDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener 
{
	// interface to the object that hosts this dialog
	private CleanupListener host;
	
	// selected item from dialog
	private int selectedInterval;
	
	/**
	 * constructor
	 * 
	 * @param context - the activity where this dialog will go
	 */
	public AutoCleanupDialog(Context context) 
	{	
		super(context);
		
		// The context must implement CleanupListener, or construction throws ClassCastException.
		host = (CleanupListener)context;
		
		// The default is 1 (every 12 hours).
		this.selectedInterval = 1;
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
			// Back is swallowed, so the dialog closes only through Set or Cancel.
			case KeyEvent.KEYCODE_BACK:
				return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.RadioGroup$OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		// Codes: 1 for 12 hours, 2 for a day, 3 for a week. Other ids leave the value unchanged.
		switch(checkedId)
		{
			case R.id.every12hour:
				selectedInterval = 1;
				break;
			case R.id.everyday:
				selectedInterval = 2;
				break;
			case R.id.everyweek:
				selectedInterval = 3;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.autocleanup);
		this.setTitle(R.string.economy_autoeconomy_title);
		
		// Done before the buttons get listeners. The radio listener is attached inside, after the
		// initial check.
		selectCurrentInterval();
		
		findViewById(R.id.cancelButton).setOnClickListener(this);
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
				host.onItemChosen(selectedInterval);
				dismiss();
				break;
			case R.id.cancelButton:
				// Cancel reports through onChoiceCancelled instead of a chosen value.
				host.onChoiceCancelled();
				dismiss();
				break;
		}		
	}

	/**
	 * sets the interval back to where we were last time
	 */
	protected void selectCurrentInterval()
	{
		int selectedItem = R.id.every12hour;
		switch(selectedInterval)
		{
			case 2:
				selectedItem = R.id.everyday;
				break;
			case 3:
				selectedItem = R.id.everyweek;
				break;
		}
		
		// tick the appropriate radio item
		((RadioButton)findViewById(selectedItem)).setChecked(true);
		
		// attach check change listener only now to avoid causing messy checks at initialisation
		((RadioGroup)findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(this);
	}
}
