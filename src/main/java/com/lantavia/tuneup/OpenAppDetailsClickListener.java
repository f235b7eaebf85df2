/*
 * When a cache row is clicked, opens the system settings page for the entry's package, using the
 * adapter's context to start it.
 */
package com.lantavia.tuneup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.usage.monitor.AppEntry;

class OpenAppDetailsClickListener implements View.OnClickListener {

	final CacheListAdapter	adapter;
	final AppEntry				item;

	OpenAppDetailsClickListener(CacheListAdapter cacheListAdapter, AppEntry appEntry) {
		adapter = cacheListAdapter;
		item = appEntry;
	}

	public void onClick(View v) {
		Intent intent;
		// API levels above 8 use the public APPLICATION_DETAILS_SETTINGS action with a package:
		// URI. Older levels open the Settings app's InstalledAppDetails screen directly and pass
		// the package name under two extra keys.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 8) {
			Uri packageURI = Uri.parse((new StringBuilder("package:")).append(item.getPackageName()).toString());
			intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
			adapter.context.startActivity(intent);
		} else {
			intent = new Intent("android.intent.action.VIEW");
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", item.getPackageName());
			intent.putExtra("pkg", item.getPackageName());
			adapter.context.startActivity(intent);
		}
	}
}
