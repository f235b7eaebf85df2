/*
 * Dialog for choosing a refresh interval from four radio options. The caller sets the current
 * value with setInterval before showing it; onCreate checks the matching button, and each later
 * selection updates intervalMillis. Set hands the value to the IntervalListener and closes the
 * dialog; Cancel only closes it.
 */
package com.lantavia.tuneup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class RefreshIntervalDialog extends Dialog implements RadioGroup.OnCheckedChangeListener {
	/**
	 * The current choice in milliseconds. A value that matches no option is kept until the user
	 * picks one.
	 */
	long				intervalMillis;
	IntervalListener	listener;

	public RefreshIntervalDialog(Context context, IntervalListener intervalListener) {
		super(context);
		listener = intervalListener;
	}

	/**
	 * Swallowing Back means only Cancel or Set can close the dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void setInterval(long intervalMillis) {
		this.intervalMillis = intervalMillis;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than the four options leave the value unchanged. Example: fivemin gives 5 ×
		// 60000 = 300000 ms.
		switch (checkedId) {
		case R.id.onemin:
			intervalMillis = 60000;
			break;
		case R.id.fivemin:
			intervalMillis = 300000;
			break;
		case R.id.fifteenmin:
			intervalMillis = 900000;
			break;
		case R.id.thirtymin:
			intervalMillis = 1800000;
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.refreshinterval);
		setTitle(R.string.refreshinterval_title);

		selectCurrentInterval();

		Button button        = (Button) findViewById(R.id.cancelButton);
		button.setOnClickListener(new CancelRefreshClickListener(this));

		button = (Button) findViewById(R.id.setButton);
		button.setOnClickListener(new SetRefreshClickListener(this));
	}

	protected void selectCurrentInterval() {
		int interval = R.id.fifteenmin;

		// Any value other than the four options checks the fifteen-minute button.
		switch ((int) intervalMillis) {
		case 60000:
			interval = R.id.onemin;
			break;
		case 300000:
			interval = R.id.fivemin;
			break;
		case 900000:
			interval = R.id.fifteenmin;
			break;
		case 1800000:
			interval = R.id.thirtymin;
			break;
		}

		RadioButton radioButton = ((RadioButton) findViewById(interval));
		radioButton.setChecked(true);

		// The listener is attached after the initial check, so that check does not change
		// intervalMillis.
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup.setOnCheckedChangeListener(this);
	}
}
