/*
 * Fills the version line with the app name followed by the package's version name from the package
 * manager.
 */
package com.lantavia.tuneup;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setHeader(0, false);
		setTitleRes(R.string.dashboard_menu_about);

		// Starts empty so a failed lookup still shows the name, followed by a space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.aboutVersion)).setText(getString(R.string.app_name) + " " + version);
	}
}
