package com.lantavia.tuneup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.usage.monitor.CrashLogger;
import app.usage.monitor.NotificationHelper;
import app.usage.monitor.PreferenceStore;
import com.lantavia.smartbattery.core.SmartBatteryService;
import com.lantavia.tuneup.core.AccountRegistrar;
import com.lantavia.tuneup.core.BatteryListener;
import com.lantavia.tuneup.core.BatteryMonitor;
import com.lantavia.tuneup.core.TuneupService;

/**
 * Main Tune-up dashboard activity.<br/>
 * This class contains the icons for Battery saving, Disk Utilities, Network
 * savings and the BMS ad. It also starts the {@link TuneupService} and the
 * {@link SmartBatteryService}.
 * 
 */
public class DashboardActivity extends BaseActivity implements
        View.OnClickListener, BatteryListener {

    /*
     * Monitor that reports the device status shown in the status banner.
     */
    private BatteryMonitor safetyMonitor;

    /*
     * Application preference management utility class
     */
    private PreferenceStore preferences;

    /*
     * If this is true than we should open a browser activity when returning
     * from "login" activity.
     */
    private boolean pendingMyBitOpen;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Installed before super.onCreate, so later crashes on any thread go to CrashLogger. This
        // replaces the process-wide default handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogger());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        setHeader(0, false);

        /* initialize all the buttons of the dashboard */
        initViews();

        /* start session */
        startSession();
    }

    @Override
    protected void onResume() {
        // The monitor is registered here and unregistered in onPause, so the two calls stay
        // paired.
        super.onResume();

        /* register the safety monitor */
        safetyMonitor.register();

        /* update the status banner */
        updateStatusBanner();
        
        /* start Tuneup & Smart Battery Service*/
        startServices();
        
        // Set when menu item 6 sent the user to the login screen. The page opens only if login
        // stored both mail and token. The flag is cleared either way, so a failed login does not
        // open it on a later resume.
        if (pendingMyBitOpen) {
            PreferenceStore ps = new PreferenceStore(this);
            String mail = ps.getString("bd.mail");
            String token = ps.getString("bd.token");

            /* if the user is actually logged in show the my bit page */
            if ((mail.length() > 0) && (token.length() > 0)) {
                String url = String
                        .format(getString(R.string.dashboard_mybiturl),
                                mail, token);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url)));
            }

            /* lower down the flag */
            pendingMyBitOpen = false;
        }

        /*
         * if this is the first time that we visit the dashboard activity we
         * should show the getting started screen
         */
        if (preferences.getBoolean("getting.started") == false) {
            // The flag is written as soon as the screen starts, so the getting started pages open
            // on their own only once.
            startActivity(new Intent(this, GettingStartedActivity.class));
            preferences.putBoolean("getting.started", true);
        }

        trackView("DashboardView");

        /* show the BMS ad */
        showBmsAd();
    }

    @Override
    protected void onPause() {
        super.onPause();

        /* end the session */
        endSession();

        /* unregister the safety monitor */
        safetyMonitor.unregister();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The numeric ids are what onOptionsItemSelected switches on. Only the add order sets the
        // menu order.
        menu.add(0, 2, 0, R.string.dashboard_menu_eula).setIcon(R.drawable.menu_eula_jose);
        menu.add(0, 3, 0, R.string.dashboard_menu_registration).setIcon(R.drawable.menu_my_bd_jose);
        menu.add(0, 4, 0, R.string.dashboard_recommend_us).setIcon(R.drawable.menu_recommend_jose);
        menu.add(0, 1, 0, R.string.dashboard_menu_about).setIcon(R.drawable.menu_about_jose);
        menu.add(0, 5, 0, R.string.dashboard_menu_help).setIcon(R.drawable.menu_help_jose);
        menu.add(0, 6, 0, R.string.dashboard_sendfeedback).setIcon(R.drawable.menu_feedback_jose);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        /* start the about activity. */
        case 1:
            startActivity(new Intent(this, AboutActivity.class));
            break;
        /* start the eula activity. */
        case 2:
            startActivity(new Intent(this, EulaActivity.class));
            break;
        /* start the registration activity. */
        case 3:
            Intent intent = new Intent(this, RegistrationActivity.class);
            /*
             * if we are not "logged in" than we must start the login screen
             * first
             */
            if (preferences.getString("bd.token").equals("")) {
                if (!AccountRegistrar.isNetworkAvailable(this)) {
                    NotificationHelper.showAlert(this, getString(R.string.dashboard_internet_needed_mybit));
                    break;
                }
                intent = new Intent(this, LoginActivity.class);
            }
            startActivity(intent);
            break;
        case 4:
            if (AccountRegistrar.isNetworkAvailable(this)) {
                startActivity(new Intent(this, ShareActivity.class));
            }
            else {
                NotificationHelper.showAlert(this, getString(R.string.dashboard_internet_needed_share));
            }
            break;
        /*
         * start the help activity
         */
        case 5:
            startActivity(new Intent(this, GettingStartedActivity.class));
            break;
        /*
         * Get username and token and launch URL
         */
        case 6:
            PreferenceStore ps = new PreferenceStore(this);
            // The network is checked before the stored credentials are read, so offline users get
            // the alert even when logged in.
            if (!AccountRegistrar.isNetworkAvailable(this)) {
                NotificationHelper.showAlert(this, getString(R.string.dashboard_internet_needed_feedback));
                break;
            }
            String mail = ps.getString("bd.mail");
            String token = ps.getString("bd.token");

            /* if the user is actually logged in show the my bit page */
            if ((mail.length() > 0) && (token.length() > 0)) {
                String url = String
                        .format(getString(R.string.dashboard_mybiturl),
                                mail, token);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url)));
            } else {
                /* login */
                intent = new Intent(this, RegistrationActivity.class);
                intent = new Intent(this, LoginActivity.class);
                // After login returns, onResume opens the page because pendingMyBitOpen is set.
                startActivity(intent);

                /* after login open the browser */
                pendingMyBitOpen = true;
            }
            break;
        }

        return true;
    }

    /**
     * Show the BMS ad and make it clickable.
     */
    public void showBmsAd() {
        // Called on every resume, so the ad is shown again each time.
        findViewById(R.id.id_BMS_ad).setVisibility(View.VISIBLE);
        setClickListener(R.id.id_BMS_ad, this);
    }

    /*
     * Called by the safety monitor when the device status changes.
     */
    @Override
    public void onBatteryChanged() {
       updateStatusBanner();
    }

    protected void startServices() {
        /*
         * Start the {@link TuneupService} in background.
         */
        startService(new Intent(this, TuneupService.class));
        
        /*
         * Start the {@link SmartBatteryService} in background.
         */
        startService(new Intent(this, SmartBatteryService.class));
    }
    
    /*
     * Implementations of OnClickListener interface.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_BMS_ad:
            startActivity(new Intent(this, EolActivity.class));
            break;

        case R.id.batteryIcon:
            trackClick("DashboardBattery");
            startActivity(new Intent(this, EconomyActivity.class));
            break;

        case R.id.cleanIcon:
            trackClick("DashboardCleanUp");
            startActivity(new Intent(this, CleanUpActivity.class));
            break;
        case R.id.networkIcon:
            trackClick("DashboardNetwork");
            startActivity(new Intent(this, NetworkActivity.class));
            break;

        case R.id.getSBIcon:
            trackClick("DashboardGetSafebox");
            if (AccountRegistrar.isNetworkAvailable(this)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/media/html/amazon_safebox/")));
            }
            else {
                NotificationHelper.showAlert(this, getString(R.string.dashboard_internet_needed_share));
            }
            break;

        case R.id.getBDMSBox:
            trackClick("DashboardGetBDMS");
            boolean ok = false;
            int count = 0;
            String uriString = "market://details?id=com.lantavia.security&referrer=utm_source%3DTune-Up%26utm_medium%3Dicon%26utm_campaign%3DTune-Up";

            /* fall back to the web market when no market app can open the link */
            while ((!ok) && (count < 2)) {

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriString)));
                    ok = true;
                } catch (Exception e) {
                    uriString = uriString.replace("market://", "http://market.android.com/");
                    count++;
                }
            }
            break;
        }
    }

    protected void updateStatusBanner() {
        // Priority 1 is green and safe, 2 is yellow and 3 is red, both not safe. Any other value
        // leaves the banner as it was.
        int priority = safetyMonitor.getPriority();
        View statusContainer = findViewById(R.id.dashboardStatusContainer);
        TextView statusMessage = ((TextView) findViewById(R.id.dashboardStatus));

        try {
            if (priority == 1) {
                statusContainer
                        .setBackgroundResource(R.drawable.status_container_green);
                statusMessage.setText(R.string.dashboard_device_is_safe);
            } else if (priority == 3) {
                statusContainer
                        .setBackgroundResource(R.drawable.status_container_red);
                statusMessage.setText(R.string.dashboard_device_is_not_safe);
            } else if (priority == 2) {
                statusContainer
                        .setBackgroundResource(R.drawable.status_container_yellow);
                statusMessage.setText(R.string.dashboard_device_is_not_safe);
            }
        } catch (OutOfMemoryError error) {
            /*
             * the background could not be loaded, show the default message
             */
            statusMessage.setText(R.string.dashboard_device_is_safe);
        }
    }

    /*
     * Set listeners on icons.
     */
    protected void initViews() {
        setClickListener(R.id.batteryIcon, this);
        setClickListener(R.id.cleanIcon, this);
        setClickListener(R.id.networkIcon, this);
        setClickListener(R.id.getBDMSBox, this);
        setClickListener(R.id.getSBIcon, this);
        setClickListener(R.id.orange_notification_dismiss_button, this);
        setClickListener(R.id.dashboardStatusContainer, this);

        // Must be created here because onResume, which runs after onCreate, uses both.
        preferences = new PreferenceStore(this);
        safetyMonitor = new BatteryMonitor(this, this);

        /* If user had accepted the anonymous mode for data reporting. */
        setAnalyticsEnabled(preferences.getBoolean("acra.aprooved"));

        setupIcons();
    }

    /** Display icons depending on flavor type */
    protected void setupIcons() {
        // INVISIBLE keeps the layout space of the hidden box. The BMS flavor swaps the icons,
        // removes the network box with GONE and hides the safebox box.
        if (!TuneupApplication.isBms()) {
            findViewById(R.id.getBDMSBox).setVisibility(View.INVISIBLE);
        }
        else {
            setIconResource(R.id.batteryIcon, R.drawable.batterynormal_k);
            setIconResource(R.id.cleanIcon, R.drawable.cleannormal_k);
            setIconResource(R.id.networkIcon, R.drawable.networknormal_k);
            setIconResource(R.id.getSBIcon, R.drawable.getsafeboxnormal_k);
            
            findViewById(R.id.networkBox).setVisibility(View.GONE);
            findViewById(R.id.getSafeBoxBox).setVisibility(View.INVISIBLE);
        }
    }

    protected void setIconResource(final int resId, final int iconId) {
        ImageView icon = (ImageView) findViewById(resId);
        icon.setImageResource(iconId);
        icon.invalidate();
    }

    /*
     * Sets the click listener for the given id.
     */
    protected void setClickListener(int id, View.OnClickListener listener) {
        // Every id passed here must exist in the current layout, or the call below fails on null.
        View view = (View) findViewById(id);
        view.setOnClickListener(listener);
    }
}
