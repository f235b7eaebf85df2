/*
 * Base screen for the app's activities. It locks phones to portrait, sets up a Google Analytics
 * tracker when the static analyticsEnabled flag is on, and offers helpers for the title, header
 * icon, help page and check boxes. The flag is shared by every instance, so setAnalyticsEnabled
 * must run before onCreate or onResume for a tracker to be built. trackEvent and trackView send
 * only while trackerReady is true; endSession clears it, and the next onResume sets it again. The
 * title, header and check box helpers look up views, so a subclass must call setContentView first.
 */
package com.lantavia.tuneup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.Locale;

public class BaseActivity extends Activity {
	
	private String helpText;
    private int iconRes;
	private String titleText;
	/**
	 * The flag is static, so one setting covers all subclasses. It starts false, so nothing is
	 * tracked until setAnalyticsEnabled(true).
	 */
	protected static boolean analyticsEnabled;
	private Tracker tracker;
	private boolean trackerReady = false;
	private GoogleAnalytics trackerManager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTracker();

		if (!isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	protected void onResume() {
		initTracker();
		super.onResume();
	}

	private void initTracker() {

		if (analyticsEnabled) {
			// Cleared first so that a missing manager or tracker leaves sending switched off.
			trackerReady = false;
			EasyTracker.getInstance().setContext(this);
			trackerManager = GoogleAnalytics.getInstance(this);
			if (trackerManager != null) {
				tracker = trackerManager.getTracker("UA-XXXXXXXX-X");
				if (tracker != null)
					trackerReady = true;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Super is not called, so no view state is put into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	protected void setTitleRes(int titleLabel) {
		TextView tv = (TextView) findViewById(R.id.textViewTitle);

		titleText = getString(titleLabel);

	        if( tv != null)
	            tv.setText( titleText);

	}

	/**
	 * Stored for openHelp, which passes it to the help screen, so it must be set before the help
	 * button is used.
	 */
	protected void setHelpTextRes( int messageId){
		helpText = getString( messageId);
	}
	
	protected void setHeader(int headerIdRes, boolean withQuestionMark) {
		ImageView headerImage = (ImageView) findViewById(R.id.windowsIcon);
		headerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconRes = headerIdRes;

        // With 0 the layout's own image stays and the title keeps its centring. Any other resource
        // id shows that image and moves the title.
        if( headerIdRes != 0) {
            headerImage.setImageResource(headerIdRes);
            TextView titleText = (TextView) findViewById(R.id.textViewTitle);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            // Passing 0 as the subject removes the horizontal centring rule. The next line sets a
            // 53 dp left margin, converted to pixels for this display.
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

            param.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53, getResources().getDisplayMetrics()), 0, 0, 0);
        }
        
	    if(!withQuestionMark){
	    	Button helpButton = (Button)findViewById(R.id.helpButton);	    
	    	helpButton.setVisibility(View.INVISIBLE);	    	
	    }else{	    	
            findViewById( R.id.helpButton).setOnClickListener( new BaseClickListener( this));
	    }
	}	
	
	/**
	 * Builds an asset path from the page name and the default locale, falling back to English.
	 * Example: page "cleanup" with language "de" gives cleanup_de.html in the asset folder, while
	 * "it" gives cleanup_en.html.
	 */
	protected String helpPageUrl(String page){
		String helpfileurl = "file:///android_asset/" + page + "_en.html";
		if(isLocalized(Locale.getDefault().getLanguage())){
			helpfileurl = "file:///android_asset/" + page + "_"+ Locale.getDefault().getLanguage() +".html";
		}		
		return helpfileurl;
	}

	protected boolean isLocalized(String currentLanguage){
		return (currentLanguage.equals("pt") || currentLanguage.equals("fr") || currentLanguage.equals("de") || currentLanguage.equals("es") || currentLanguage.equals("ro"));
	}
	
	protected void setCheckBoxChecked(int checkBoxId, boolean checkValue){
		CheckBox activityCheckBox = (CheckBox)this.findViewById(checkBoxId);
		if(activityCheckBox != null)
			activityCheckBox.setChecked(checkValue);
	}
	
	protected void enableCheckbox(int checkBoxId, boolean enabled){
		CheckBox activityCheckBox = (CheckBox)this.findViewById(checkBoxId);
		if(activityCheckBox != null)
			activityCheckBox.setEnabled(enabled);
	}
	
	protected boolean isCheckBoxChecked(int checkBoxId){
		CheckBox activityCheckBox = (CheckBox)this.findViewById(checkBoxId);
		if(activityCheckBox != null){
			return activityCheckBox.isChecked();
		}else{
			return false;
		}
	}

	protected void openHelp() {
		Intent myIntent = new Intent(this, HelpActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra("icon", iconRes);
        myIntent.putExtra("help", helpText);
        startActivity(myIntent);
	}

	protected void startSession() {
        if (analyticsEnabled) {
            EasyTracker.getInstance().activityStart(this);
            // Queued hits are dispatched every 30 seconds while a session runs.
            GAServiceManager.getInstance().setDispatchPeriod(30);

        }
	}

	protected void endSession() {
        if (analyticsEnabled) {
            EasyTracker.getInstance().activityStop(this);
            // Events stop after this until initTracker runs again on the next onResume.
            trackerReady = false;

        }
	}

	protected void trackEvent(String category, String action, String label,
			int value) {

		// Sending fails silently: exceptions from the tracker are caught and dropped so that
		// tracking does not disturb the screen.
		try {
            if (analyticsEnabled && trackerReady && tracker != null) {
				tracker.sendEvent(category, action, label, Long.valueOf(value));
			}
		} catch (Exception e) {
		}

	}

	protected void trackClick(String label) {

		trackEvent("Clicks", "Button", label, 0);
	}

	protected void trackSwitch(String label, boolean newValue) {
		// The switch state travels as the event value, 1 for on and 0 for off.
		trackEvent(	"Switch", "Button", label, newValue ? 1 : 0);
	}

	protected void trackView(String screenName) {
		try {
            if (analyticsEnabled && screenName != null && tracker != null && trackerReady) {
				tracker.sendView(screenName);
			}
		} catch (Exception e) {
		}
	}

	protected void setAnalyticsEnabled(boolean enabled) {
		BaseActivity.analyticsEnabled = enabled;
	}

	private boolean isTablet() {
		// Large and extra-large screen layouts count as tablets and keep free rotation.
		boolean large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		boolean xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		return (xlarge || large);
	}

}
