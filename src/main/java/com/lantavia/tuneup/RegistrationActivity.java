/*
 * Fills the registration screen with the stored account email and the device model, and wires the
 * logout button to a ClearCredentialsClickListener bound to this activity.
 */
package com.lantavia.tuneup;

import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import app.usage.monitor.PreferenceStore;

/**
 * This activity shows the account email and the device name, and lets the user log out.
 */
public class RegistrationActivity extends BaseActivity 
{
	
	// storage
	PreferenceStore preferences;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The store must exist before initLabels runs, because initLabels reads the email from it.
		preferences = new PreferenceStore(this);
		
		this.setContentView(R.layout.registration);
		setTitleRes(R.string.registration_title);
		setHelpTextRes(R.string.registration_help);
		setHeader(R.drawable.header_ico_my_lantavia, true);
		
		// Runs after setContentView so the label views can be found.
		initLabels();
		
        ((Button)findViewById(R.id.logout)).setOnClickListener(new ClearCredentialsClickListener(this));		
	}
	
	/**
	 * sets strings on labels
	 */
	protected void initLabels()
	{
		String userEmail = preferences.getString("bd.mail");
		// Build.MODEL is the device's end-user model name, supplied by the platform.
		String deviceModel = Build.MODEL;
		
		((TextView)findViewById(R.id.accountEmail)).setText(String.format(getString(R.string.registration_email), userEmail));
		((TextView)findViewById(R.id.deviceName)).setText(String.format(getString(R.string.registration_device_name), deviceModel));
	}
}
