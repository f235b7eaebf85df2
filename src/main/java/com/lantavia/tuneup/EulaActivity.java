/*
 * Loads the license page, from the address helpPageUrl builds for "eula", into a web view under
 * the license title and icon.
 */
package com.lantavia.tuneup;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * The license agreement page, for reading only.
 */
public class EulaActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eula);
		setTitleRes(R.string.eula_title);
		setHeader(R.drawable.header_ico_eula, false);
		((WebView) findViewById(R.id.eula_webView)).loadUrl(helpPageUrl("eula"));
	}
}
