/*
 * Reads two extras from its intent: "icon" for the header, 0 when absent, and "help" for the text,
 * which callers must supply.
 */
package com.lantavia.tuneup;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the help text of the screen that opened it, with that screen's header icon.
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		setHeader(getIntent().getIntExtra("icon", 0), false);
		((TextView) findViewById(R.id.helpText)).setText(getIntent().getStringExtra("help"));
	}
}
