/*
 * Static helpers that either post a status-bar notification that opens a given activity, or start
 * AlertActivity with a message and, optionally, a settings action.
 */
package com.lantavia.tuneup.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lantavia.tuneup.AlertActivity;
import com.lantavia.tuneup.R;

public class AlertsManager {

	public static void showSystrayNotification(String sTitle, final String sMessage, final int nNotificationId, Context pContext, Class<?> onClickActivity) {
		NotificationManager 	mNotificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
		int 					icon = R.drawable.notification;
		CharSequence 			tickerText = sTitle;
		long 					when = System.currentTimeMillis();

		Notification 			notification = new Notification(icon, tickerText, when);
		Context 				context = pContext.getApplicationContext();
		CharSequence 			contentTitle = sTitle;
		CharSequence 			contentText = sMessage;
		Intent 					notificationIntent = new Intent(pContext, onClickActivity);
		
		// If the target activity is already on top of its task, it receives this intent instead of
		// a new instance being created.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent 			contentIntent = PendingIntent.getActivity(pContext, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// Dismisses the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Posting again with the same id replaces the earlier notification.
		mNotificationManager.notify(nNotificationId, notification);
	}
	
	public static void showSimpleAlert(Context m_context, String sMessage) {
		Intent			alert = new Intent(m_context, AlertActivity.class);
		
		// Needed because the context may be a service or application context rather than an
		// Activity.
		alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		alert.putExtra("message", sMessage);
		
		m_context.startActivity(alert);
	}
	
	public static void showSettingsAlert(Context m_context, String sMessage, String sIntentAction) {
		Intent		alert = new Intent(m_context, AlertActivity.class);
		
		alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		alert.putExtra("message", sMessage);
		// This extra, which carries an intent action string, is the only difference from
		// showSimpleAlert.
		alert.putExtra("settings", sIntentAction);

		m_context.startActivity(alert);
	}
}
