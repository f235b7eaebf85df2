/*
 * Listens for one broadcast action and, only once, posts a notification that links to another
 * app's store page when that app is not installed. A persisted settings flag records that the
 * notification was shown.
 */
package com.lantavia.tuneup.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantavia.tuneup.R;

class BmsNotificationReceiver extends BroadcastReceiver {
	final TuneupService service;

	BmsNotificationReceiver(TuneupService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (
				action.equals("intent.extra.send.bms.notification")
				&& !service.isCluefulInstalled()
				&& !service.settings.getBoolean("bms.notification.shown2")
		) {
			service.notifier.showUrlNotification(
				service.getString(R.string.id_str_notification_bar_title),
				service.getString(R.string.id_str_notification_bar_text),
				1004,
				"market://details?id=com.lantavia.clueful&referrer=utm_source%3DTune-Up%26utm_medium%3Dicon%26utm_campaign%3DTune-Up"
			);
			// This is set after posting, so the flag check above fails for every later broadcast,
			// across restarts.
			service.settings.putBoolean("bms.notification.shown2", true);
		}
	}
}
