/*
 * Posts status-bar notifications that use a custom layout with white title and text and clear
 * themselves when tapped. showNotification opens either the phone's wireless settings or a given
 * activity, showUrlNotification opens a URL, and showAlert starts AlertActivity directly. On
 * creation, the helper finds the platform's default notification text color. It does this by
 * inflating a standard notification and looking for the TextView that shows a known sample title,
 * and it falls back to black.
 */
package app.usage.monitor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lantavia.tuneup.AlertActivity;
import com.lantavia.tuneup.R;

public class NotificationHelper
{
	private Integer textColor = null;
	private Context context;
	private final String sampleText = "SOME_SAMPLE_TEXT";
	
	public NotificationHelper(Context context)
	{
		this.context = context;
		initTextColor();
	}
	
	/**
	 * The id decides replacement: posting again with the same id replaces the earlier notification
	 * instead of adding one.
	 */
	public void showNotification(String title, String message, int id, Class activityClass, boolean to3gSettings)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.notification;
        CharSequence tickerText = title;
        long timestamp = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, timestamp);

        
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        contentView.setImageViewResource(R.id.custom_notification_image, R.drawable.icon);
        contentView.setTextViewText(R.id.custom_notification_title, title);
        contentView.setTextViewText(R.id.custom_notification_text, message);
        // Colors come from the primary_text_white resource, not from the probed textColor.
        contentView.setTextColor(R.id.custom_notification_title, context.getResources().getColor(R.color.primary_text_white));
        contentView.setTextColor(R.id.custom_notification_text, context.getResources().getColor(R.color.primary_text_white));

    	Intent intent;
    	// When true, activityClass is ignored and the intent targets the phone app's Settings
    	// component explicitly. Otherwise SINGLE_TOP delivers to an instance already on top
    	// instead of stacking a new one.
    	if (to3gSettings == true)
    	{
	        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	        intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
    	}
    	else
    	{
    		intent = new Intent(context, activityClass);
    		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	}
    	
		// Request code and flags are both 0. An intent equal to one from an earlier call gets the
		// same PendingIntent back.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		manager.notify(id, notification);        
    }
	
	public void showUrlNotification(String title, String message, int id, String url)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.notification;
        CharSequence tickerText = title;
        long timestamp = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, timestamp);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        contentView.setImageViewResource(R.id.custom_notification_image, R.drawable.icon);
        contentView.setTextViewText(R.id.custom_notification_title, title);
        contentView.setTextViewText(R.id.custom_notification_text, message);
        
        contentView.setTextColor(R.id.custom_notification_title, context.getResources().getColor(R.color.primary_text_white));
        contentView.setTextColor(R.id.custom_notification_text, context.getResources().getColor(R.color.primary_text_white));
        
        // The URL is parsed as is; whichever app handles its scheme receives the view intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		manager.notify(id, notification);
		
	}
	
	/**
	 * Static, so it needs no helper instance. NEW_TASK lets a context that is not an activity,
	 * such as a service, start the alert. The text travels in the "message" extra.
	 */
	public static void showAlert(Context context, String message)
	{
		Intent intent = new Intent(context, AlertActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("message", message);
		context.startActivity(intent);
	}

	/**
	 * Searches depth-first and stops at the first TextView whose text equals sampleText, storing
	 * that view's default color. A true result from a nested group ends the search at every level.
	 * Child views that are neither TextView nor ViewGroup are skipped.
	 */
	@SuppressWarnings("deprecation")
	private boolean findTextColor(ViewGroup viewGroup) {
		int count = viewGroup.getChildCount();
 
		for(int i = 0; i < count; i++) {
			if(viewGroup.getChildAt(i) instanceof TextView) {
				TextView tv = (TextView) viewGroup.getChildAt(i);
				if(sampleText.equals(tv.getText().toString())) {
					textColor = tv.getTextColors().getDefaultColor();
					
					DisplayMetrics metrics = new DisplayMetrics();
					WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
					windowManager.getDefaultDisplay().getMetrics(metrics);
					return true;
				}
			} else if(viewGroup.getChildAt(i) instanceof ViewGroup && findTextColor((ViewGroup)viewGroup.getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a throwaway notification titled with sampleText, inflates its standard layout into a
	 * temporary LinearLayout and searches it. Any exception gives black. applyDefaultColor covers
	 * the case where the search ran but found nothing.
	 */
	private void initTextColor() {
		if(textColor == null) {
			try {
				Notification notification = new Notification();
				notification.setLatestEventInfo(context, sampleText, "Utest", null);
				LinearLayout group = new LinearLayout(context);
				ViewGroup event = (ViewGroup)notification.contentView.apply(context, group);
				findTextColor(event);
				group.removeAllViews();
			} catch(Exception e) {
				textColor = Color.BLACK;
			}
			applyDefaultColor();
		}
	}
	
	private void applyDefaultColor() {
		if(textColor == null) {
			textColor = Color.BLACK;
		}
	}
}
