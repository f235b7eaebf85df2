/*
 * Shows a message passed in the launching Intent. When a settings action is also passed, it
 * reveals a second button that opens the phone settings screen with that action, and it relabels
 * the first button as cancel. Either button closes the screen.
 */
package com.lantavia.tuneup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AlertActivity extends Activity implements  View.OnClickListener{
	private String settingsAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert);

		// The launching Intent must carry extras: "message" holds the text, and "settings", if
		// present, holds the Intent action to open.
		Bundle extras = getIntent().getExtras();
		TextView messageText = (TextView) findViewById(R.id.alertMessage);

		messageText.setText( extras.getString( "message"));
		settingsAction = extras.getString( "settings");

		//setup button listeners
		Button okButton = (Button) findViewById( R.id.alertOkButton);
		if( settingsAction != null){
			Button goToSettings = (Button) findViewById( R.id.settingsButton);
			goToSettings.setVisibility( View.VISIBLE);
			goToSettings.setOnClickListener( this);

			okButton.setText( R.string.alertCancel);
			
		}

		okButton.setOnClickListener( this);

	}
	
	@Override
	public void onClick(View view) {
		  switch (view.getId()) {
		  case R.id.settingsButton:{
			  // The action comes from the "settings" extra and the target is fixed to the
			  // com.android.phone Settings activity. finish() then removes the alert from the back
			  // stack.
			  Intent intent = new Intent( settingsAction);
			  intent.setComponent( new ComponentName( "com.android.phone", "com.android.phone.Settings"));
			  startActivity( intent);
			  finish();
		  }
		  break;

		  case R.id.alertOkButton:{
			  finish();
		  }
		  break;

		  default:
			  break;
		  }
	}
}
