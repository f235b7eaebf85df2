/*
 * Gates the dashboard behind the eula.accepted preference: once it is set, later launches open the
 * dashboard and finish at once. Accepting stores the anonymous-reporting checkbox choice, which
 * the dashboard reads to enable analytics, sets two more flags and opens the dashboard; refusing
 * just closes the screen.
 */
package com.lantavia.tuneup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import app.usage.monitor.PreferenceStore;

public class EulaFirstActivity extends BaseActivity implements View.OnClickListener {

	private PreferenceStore preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = new PreferenceStore(this);
		
		/* if the EULA has already been accepted go straight to the dashboard */
		if (preferences.getBoolean("eula.accepted")) {
			startDashboard();
			// Finishing after starting the dashboard removes this screen, so Back from the
			// dashboard does not return to it.
			finish();
		} else {
			setContentView(R.layout.eula_first);
			setTitleRes(R.string.eula_title);
			setHeader(R.drawable.header_ico_eula, false);

			WebView view = (WebView) findViewById(R.id.eula_webView);
			view.getSettings().setSupportZoom(false);
			view.loadUrl(helpPageUrl("eula"));

			findViewById(R.id.btn_acceptEula).setOnClickListener(this);
			findViewById(R.id.btn_refuseEula).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_acceptEula: {
			/* lock the 'EULA already accepted' flag */
			preferences.putBoolean("acra.aprooved", 
					(isCheckBoxChecked(R.id.anonimousCheck)));
			preferences.putBoolean("eula.accepted", true);
			preferences.putBoolean("bms.first.run.update2", false);
			startDashboard();
			finish();
			break;
		}
		
		case R.id.btn_refuseEula: {
			finish();
			break;
		}
		}
	}

	protected void startDashboard() {
		try {
			// Any exception from starting the dashboard is swallowed, so the caller still goes on
			// to finish this screen.
			startActivity(new Intent(this, DashboardActivity.class));
		} catch (Exception e) {
		}
	}
}
