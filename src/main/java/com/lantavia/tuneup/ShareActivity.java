package com.lantavia.tuneup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.net.URLEncoder;
import java.util.List;

/**
 * this activity allows the user to share the app
 */
public class ShareActivity extends Activity implements View.OnClickListener
{

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // set layout
		setContentView(R.layout.share);
		setTitle(R.string.dashboard_share_with);
		// receive touches that happen outside of this window
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
							WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // assign events
        findViewById(R.id.facebookContainer).setOnClickListener(this);
        findViewById(R.id.twitterContainer).setOnClickListener(this);
	}
	
	/**
	 * we override dispatchTouch to be able to dismiss the activity when user 
	 * presses outside of the dialog window
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// A touch outside the window's hit rect is consumed and closes the activity. Inside
		// touches go on to the normal dispatch.
		boolean result = true;
		Rect r = new Rect();
		
		// get the main dialog window
		getWindow().getDecorView().getHitRect(r);
		
		// if we pressed outside of it, close the activity 
		if(!r.contains((int)ev.getX(), (int)ev.getY())) 
		{
			finish();
		}
		else
		{
			result = super.dispatchTouchEvent(ev);
		}
		
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.facebookContainer:
				shareOnFacebook();
				// The share screen closes whether the native app or the web page was launched.
				finish();
				break;
			case R.id.twitterContainer:
				shareOnTwitter();
				finish();
				break;
		}
	}

	/**
	 * makes an attempt to open the native facebook app through the installed
	 * chooser. if not available, opens up the facebook share page
	 */
	protected void shareOnFacebook()
	{
        String message = this.getString(R.string.dashboard_share_message);
        // try opening the correct chooser with message details
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);  
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,message);  
        PackageManager pm = getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(shareIntent, 0);
        // Matches the first resolved activity whose class name contains "facebook",
        // case-sensitive.
        boolean launched = launchShareTarget(apps, "facebook", shareIntent);

        // No match found, so the public share page opens in the browser. Both the link and the
        // message are URL-encoded.
        if(!launched)
        {
        	// otherwise create a manual facebook share url
            String url = "http://www.facebook.com/sharer.php?u=" +
                    URLEncoder.encode("http://www.vendor.example/media/html/tuneup/") + "&t=" +
                    URLEncoder.encode(message);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
	}
	
	/**
	 * makes an attempt to launch the native twitter app through the installed
	 * chooser, has a web flow as a backup
	 */
	protected void shareOnTwitter()
	{       
		String message = this.getString(R.string.dashboard_share_message);
	    // try opening the correct chooser with message details
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);  
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,message);  
        PackageManager pm = getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(shareIntent, 0);
        // Needs the exact Twitter post activity name as a substring. Any other client falls
        // through to the web URL.
        boolean launched = launchShareTarget(apps, "com.twitter.android.PostActivity", shareIntent);

        if(!launched)
        {
        	// otherwise create a manual twitter share url
            String url = "http://twitter.com/home?status=" + URLEncoder.encode(message);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
	}
	
	/**
	 * given a sharing chooser list of activities and a filter, searches for a matching activity
	 * and launches a sharing intent from there
	 * 
	 * @param apps - the list of available activities for sharing
	 * @param classname - the sharing activity that we want to use
	 * @param shareIntent - the intent that marks our target action
	 * @return true if successful launch
	 */
    protected boolean launchShareTarget(List<ResolveInfo> apps, String classname,  Intent shareIntent) 
	{
	    boolean launched = false;
	    
	    // The first match wins. An empty list returns false.
	    for(ResolveInfo info : apps)
	    {
	        if(info.activityInfo.name.contains(classname))
	        {
				ActivityInfo activity = info.activityInfo;
				ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				// These change the caller's intent in place, and the target starts in its own
				// task.
				shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shareIntent.setComponent(name);
				startActivity(shareIntent);
				launched = true;
				break;
	        }
	    }
	    
	    return launched;
	}

}
