/*
 * Runs a power screen where a ticker switches between an economy profile and a custom profile of
 * device toggles, and a wheel switches between a settings panel and a process list sorted by CPU
 * or RAM. Battery broadcasts update the level, charging state, ball image, background and
 * estimated time left, while a handler task reposts itself every 3 seconds to refresh the process
 * list and the CPU or RAM readings. The shared field m_nProgressType (0 battery, 1 CPU, 2 RAM)
 * decides what each refresher draws. m_bIgnoreTickerChange is raised around initProfile so that
 * code-driven checkbox and ticker updates neither write preferences nor apply a profile.
 */
package com.lantavia.tuneup;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavia.tuneup.core.PowerImplementation;
import com.lantavia.tuneup.core.ProcessImplementation;
import com.lantavia.tuneup.util.Preferences;

/**
 * @brief This activity shows the profile mode, progress charts, process lists
 */
public class EconomyActivity extends BaseActivity implements Preferences.PreferencesObserver, CleanUpWheel.Handler, CustomTicker.Handler
{
    /**
     * Sort keys handed to the process list adapter; this screen sets SORT_CPU or SORT_RAM
     * depending on the wheel position.
     */
    public static final int SORT_NONE  = 0;
    public static final int SORT_CPU   = 1;
    public static final int SORT_RAM   = 2;
    private PowerImplementation m_powerUtil;          ///< The battery information
    private ProcessListAdapter m_listAdapter;         ///< A list with processes
    private ProcessImplementation m_procInfo;         ///< The process information
    /**
     * While true, onProfileChanged and onCheckBoxChanged return without effect; it is set only
     * around initProfile, whose setChecked and setPosition calls would otherwise look like user
     * input.
     */
    private boolean m_bIgnoreTickerChange;            ///< Determines if should ignore ticker events
    /**
     * 0 means the settings panel with battery graphics, 1 the CPU panel, 2 the RAM panel; set in
     * onPositionChanged and read by the refresh methods and the periodic task.
     */
    private int m_nProgressType;                      ///< Determines the progress type
    /**
     * Drawable used as the fade background in CPU or RAM mode; the periodic task replaces it with
     * one picked from the current usage.
     */
    private int m_nProgressBackground;                ///< The resource background progress
    private boolean m_bIsCharging;                    ///< Determines if the phone is charing
    private boolean m_bShowProcesses;                 ///< Determines if the process list is shown or the settings
    private Preferences m_settings;                   ///< The tuneup settings
    /**
     * Battery percentage; stays -1 until a broadcast carries a usable level and scale.
     */
    private int m_nLevel = -1;                        ///< The battery level

    /**
     * @brief The class that handles the battery level receiver
     */
    BroadcastReceiver m_batteryLevelReceiver = new BroadcastReceiver()
    {
        // Forwards to the activity's onReceive; the receiver is registered in onResume and
        // unregistered in onPause.
        @Override public void onReceive(Context context, Intent intent)
        {
            EconomyActivity.this.onReceive(intent);
        }
    };
    
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.battery);
        setTitleRes(R.string.dashboard_power_management);
        setHelpTextRes(R.string.dashboard_power_management_help);
        setHeader(R.drawable.header_battery, true);

        m_powerUtil = new PowerImplementation(this, getWindow());
        m_settings = new Preferences(this);
        m_settings.addObserver(this);

        m_procInfo = new ProcessImplementation((ActivityManager)getSystemService(ACTIVITY_SERVICE), getPackageManager());
        CustomTicker ticker = (CustomTicker)findViewById(R.id.economyTicker);
        ticker.setHandler(this);
        
        View talkTimeContainer = findViewById(R.id.talkTimeContainer);
        // Devices without telephony get no talk-time section at all.
        if (m_powerUtil.hasTelephony() == false)
            talkTimeContainer.setVisibility(View.GONE);
        
        // Each listener calls onCheckBoxChanged, which saves and applies the custom profile unless
        // m_bIgnoreTickerChange is set.
        addCheckboxHandler(R.id.wifistate);
        addCheckboxHandler(R.id.lightstate);
        addCheckboxHandler(R.id.bluetoothstate);
        addCheckboxHandler(R.id.autosyncstate);
        addCheckboxHandler(R.id.screentimeoutstate);
        addCheckboxHandler(R.id.audibleselectionstate);
        addCheckboxHandler(R.id.audibletouchtonesstate);
        addCheckboxHandler(R.id.hapticfeedbackstate);
        addCheckboxHandler(R.id.dischargedWarningState);

        m_listAdapter = new ProcessListAdapter(this);
        // m_nProgressType stays 0 here, so the refresh task draws no CPU or RAM readings until the
        // wheel reports a position.
        m_listAdapter.setSortType(SORT_CPU);

        ListView list = (ListView)findViewById(R.id.processlist);
        list.setAdapter(m_listAdapter);

        CleanUpWheel wheel = (CleanUpWheel)findViewById(R.id.cleanWheel);
        wheel.setHandler(this);
        // Four labels, one per wheel position 0 to 3: positions 1 and 3 are the CPU and RAM
        // panels, and onPositionChanged treats 0 and 2 as the settings panel.
        wheel.setTexts(R.string.economy_wheel_all, R.string.economy_wheel_cpu, R.string.economy_wheel_all, R.string.economy_wheel_ram);

        m_nProgressBackground = R.drawable.green;
    }

    @Override public void onResume()
    {
        super.onResume();

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver is also handed the current
        // battery state soon after registering.
        registerReceiver(m_batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Starts the refresh loop at once; the task reposts itself until onPause removes it.
        m_hRefresh.postDelayed(m_hRefreshTask, 0);

        // Update the ticker position
        m_bIgnoreTickerChange = true;
        // initProfile sets checkboxes and the ticker position, which fire listeners; the flag
        // turns those callbacks into no-ops.
        initProfile();
        m_bIgnoreTickerChange = false;
    }

    @Override public void onPause()
    {
        super.onPause();

        unregisterReceiver(m_batteryLevelReceiver);

        // Save the profile settings
        CustomTicker ticker = (CustomTicker)findViewById(R.id.economyTicker);
        // Ticker position 0 is economy; any other position counts as custom.
        boolean bEconomy = ticker.getPosition() == 0;

        // Checkbox states are saved only in custom mode, so the forced, disabled boxes of economy
        // mode never overwrite the stored custom profile.
        if (bEconomy == false)
            saveProfileSettings();
        m_settings.setBoolean("battery.economy", bEconomy);

        // Stops the 3-second loop started in onResume.
        m_hRefresh.removeCallbacks(m_hRefreshTask);
    }

    @Override public void onTickerChanged(int nPos)
    {
        // Position 0 selects economy and every other position selects custom.
        onProfileChanged(nPos == 0);
    }

    @Override public long onPositionChanged(int nPos)
    {
        // Position 1 shows the CPU panel, position 3 the RAM panel, and any other position the
        // settings panel; each branch sets the highlight, the visible list, the sort key,
        // m_nProgressType and the visible ball icon.
        if (nPos == 1)
        {
            setSelectedPanel(0);
            
            View processList = findViewById(R.id.processlist);
            processList.setVisibility(View.VISIBLE);
    
            View settingsList = findViewById(R.id.settingsList);
            settingsList.setVisibility(View.GONE);
    
            m_listAdapter.setSortType(SORT_CPU);
            m_nProgressType = 1;
            m_bShowProcesses = true;
    
            View processBallIcon = findViewById(R.id.processBallIcon);
            processBallIcon.setVisibility(View.VISIBLE);
    
            View batteryBallIcon = findViewById(R.id.batteryBallIcon);
            batteryBallIcon.setVisibility(View.GONE);
        }
        else if (nPos == 3)
        {
            setSelectedPanel(2);
            
            View processList = findViewById(R.id.processlist);
            processList.setVisibility(View.VISIBLE);
    
            View settingsList = findViewById(R.id.settingsList);
            settingsList.setVisibility(View.GONE);

            m_listAdapter.setSortType(SORT_RAM);
            m_nProgressType = 2;
            m_bShowProcesses = true;

            View processBallIcon = findViewById(R.id.processBallIcon);
            processBallIcon.setVisibility(View.VISIBLE);

            View batteryBallIcon = findViewById(R.id.batteryBallIcon);
            batteryBallIcon.setVisibility(View.GONE);
        }
        else
        {
            setSelectedPanel(1);
            
            View processList = findViewById(R.id.processlist);
            processList.setVisibility(View.GONE);

            View settingsList = findViewById(R.id.settingsList);
            settingsList.setVisibility(View.VISIBLE);

            m_bShowProcesses = false;
            m_nProgressType = 0;

            View processBallIcon = findViewById(R.id.processBallIcon);
            processBallIcon.setVisibility(View.GONE);

            View batteryBallIcon = findViewById(R.id.batteryBallIcon);
            batteryBallIcon.setVisibility(View.VISIBLE);
        }

        // These redraws read the m_nProgressType just set, so they must run after the branch
        // above.
        refreshTextProgress();
        refreshBatteryProgress();
        refreshFadeBackground();
        showChargeIcon();

        return -1;
    }

    protected void refreshTextProgress()
    {
        View cpuProgress = findViewById(R.id.cpuProgress);
        View ramProgress = findViewById(R.id.ramProgress);

        // Type 1 shows only the CPU text, type 2 only the RAM text, and type 0 hides both.
        cpuProgress.setVisibility(m_nProgressType == 1 ? View.VISIBLE : View.GONE);
        ramProgress.setVisibility(m_nProgressType == 2 ? View.VISIBLE : View.GONE);
    }
    
    @Override public void onSettingsChanged(String sKey)
    {
        // Only the estimated-time key matters here; the refresh is posted to the UI thread because
        // it touches views, and it passes -1 instead of m_nLevel.
        if (sKey.equals("battery.estimated"))
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    refreshEstimatedTimeLeft(-1);
                }
            });
        }
    }

    /**
     * @brief Sets the background color for the chart
     * */
    protected void setSelectedPanel(int nPanel)
    {
        View cpuView = findViewById(R.id.cpuView);
        View middleView = findViewById(R.id.middleView);
        View ramView = findViewById(R.id.ramView);

        // Exactly one of the three views gets its "click" drawable: panel 0 is the CPU view, 1 the
        // middle view and 2 the RAM view.
        cpuView.setBackgroundDrawable(getResources().getDrawable(nPanel == 0 ? R.drawable.battery_left_click :  R.drawable.battery_left_normal));
        middleView.setBackgroundDrawable(getResources().getDrawable(nPanel == 1 ? R.drawable.battery_middle_click : R.drawable.battery_middle_normal));
        ramView.setBackgroundDrawable(getResources().getDrawable(nPanel == 2 ? R.drawable.battery_right_click : R.drawable.battery_right_normal));
    }

    /**
     * @brief This is the battery receiver
     * 
     * @param pEvent the battery event intent
     * */
    protected void onReceive(Intent pEvent)
    {
        // Both extras default to -1 when missing, which the check below rejects.
        int nRawLevel = pEvent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int nScaleLevel = pEvent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // A missing level or a zero scale keeps the previous m_nLevel and avoids dividing by zero;
        // integer division truncates, so level 45 on scale 50 gives 90 and 1 on scale 3 gives 33.
        if (nRawLevel >= 0 && nScaleLevel > 0)
            m_nLevel = (nRawLevel * 100) / nScaleLevel;

        m_bIsCharging = m_powerUtil.isBatteryCharging(pEvent);
        
        showChargeIcon();
        refreshBatteryProgress();
        refreshFadeBackground();
        // m_nLevel can still be -1 here if no usable broadcast has arrived yet.
        refreshEstimatedTimeLeft(m_nLevel);
    }

    /**
     * @brief Refreshes the battery ball progess
     * */
    private void refreshBatteryProgress()
    {
        ImageView imgBall = (ImageView)findViewById(R.id.batteryBallIcon);
        imgBall.setImageResource(BatteryWidget.getBallImage(m_nLevel, m_bIsCharging));
    }

    /**
     * @brief Refreshes the background gradient
     * */
    private void refreshFadeBackground()
    {
        ImageView imgBackground = (ImageView)findViewById(R.id.batteryFadeIcon);

        // CPU and RAM modes show the usage-based drawable chosen by the refresh task; battery mode
        // picks an image from the level and charging state.
        if (m_nProgressType != 0)
            imgBackground.setImageResource(m_nProgressBackground);
        else
            imgBackground.setImageResource(BatteryWidget.getBackgroundImage(m_nLevel, m_bIsCharging));
    }

    /**
     * @brief Shows the charge state icon according to the battery charge state
     * */
    private void showChargeIcon()
    {
        View vOnBattery = findViewById(R.id.batteryOnBattery);
        View vOnCharge = findViewById(R.id.batteryOnCharge);
        
        // Charge icons belong to the battery view only, so both are hidden in CPU and RAM modes.
        if (m_nProgressType != 0)
        {
            vOnBattery.setVisibility(View.GONE);
            vOnCharge.setVisibility(View.GONE);
        }
        else
        {
            if (m_bIsCharging)
            {
                vOnCharge.setVisibility(View.VISIBLE);
                vOnBattery.setVisibility(View.GONE);
            }
            else
            {
                vOnCharge.setVisibility(View.GONE);
                vOnBattery.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @brief Stores the settings for the battery tab into settings
     * */
    private void saveProfileSettings()
    {
        // Nine keys are written; onSwitchToCustom and onCheckBoxChanged read back the eight device
        // toggles, and initProfile reads "battery.discharged".
        m_settings.setBoolean("battery.wifi", isCheckBoxChecked(R.id.wifistate));
        m_settings.setBoolean("battery.brightness", isCheckBoxChecked(R.id.lightstate));
        m_settings.setBoolean("battery.bt", isCheckBoxChecked(R.id.bluetoothstate));
        m_settings.setBoolean("battery.autosync", isCheckBoxChecked(R.id.autosyncstate));
        m_settings.setBoolean("battery.screentimeout", isCheckBoxChecked(R.id.screentimeoutstate));
        m_settings.setBoolean("battery.audioselection", isCheckBoxChecked(R.id.audibleselectionstate));
        m_settings.setBoolean("battery.audiotouch", isCheckBoxChecked(R.id.audibletouchtonesstate));
        m_settings.setBoolean("battery.hapticfeedback", isCheckBoxChecked(R.id.hapticfeedbackstate));
        m_settings.setBoolean("battery.discharged", isCheckBoxChecked(R.id.dischargedWarningState));
    }

    /**
     * @brief Initializez the profile
     * */
    private void initProfile()
    {
        // The eight toggles come from the device's current state, not from stored preferences;
        // only the discharged warning and the economy flag come from preferences.
        boolean bWifi = m_powerUtil.getWireless();
        boolean bLight = m_powerUtil.getBrightness();
        boolean bBT = m_powerUtil.getBluetooth();
        boolean bAutoSync = m_powerUtil.getAutosync();
        boolean bScreenTimeout = m_powerUtil.getScreenTimeout();
        boolean bAudibleSelection = m_powerUtil.getAudibleSelection();
        boolean bAudibleTouchTones = m_powerUtil.getAudibleTouchTones();
        boolean bHapticFeedback = m_powerUtil.getHapticFeedback();
        boolean bDischarged = m_settings.getBoolean("battery.discharged", false);
        boolean bEconomyMode = m_settings.getBoolean("battery.economy", false);

        setCheckBoxChecked(R.id.wifistate, bWifi);
        setCheckBoxChecked(R.id.lightstate, bLight);
        setCheckBoxChecked(R.id.bluetoothstate, bBT);
        setCheckBoxChecked(R.id.autosyncstate, bAutoSync);
        setCheckBoxChecked(R.id.screentimeoutstate, bScreenTimeout);
        setCheckBoxChecked(R.id.audibleselectionstate, bAudibleSelection);
        setCheckBoxChecked(R.id.audibletouchtonesstate, bAudibleTouchTones);
        setCheckBoxChecked(R.id.hapticfeedbackstate, bHapticFeedback);
        
        CustomTicker ticker = (CustomTicker)findViewById(R.id.economyTicker);
        TextView textBatteryMode = (TextView)findViewById(R.id.textEconomyMode);
        TextView textCustomMode = (TextView)findViewById(R.id.textCustomMode);

        // Determine if economy has active
        if (m_powerUtil.isEconomyMode(bWifi, bLight, bBT, bAutoSync, bScreenTimeout, bAudibleSelection, bAudibleTouchTones, bHapticFeedback, bEconomyMode))
        {
            textBatteryMode.setTextColor(Color.rgb(255, 255, 255));
            textCustomMode.setTextColor(Color.rgb(153,153,153));
            // Ticker position 0 is economy, 2 is custom.
            ticker.setPosition(0);

            // Battery mode has discharged warning enabled!
            setCheckBoxChecked(R.id.dischargedWarningState, true);

            // In economy mode every box is disabled, so the user cannot toggle anything and
            // onCheckBoxChanged is not reached by a click.
            enableCheckbox(R.id.wifistate, false);
            enableCheckbox(R.id.lightstate, false);
            enableCheckbox(R.id.bluetoothstate, false);
            enableCheckbox(R.id.autosyncstate, false);
            enableCheckbox(R.id.screentimeoutstate, false);
            enableCheckbox(R.id.audibleselectionstate, false);
            enableCheckbox(R.id.audibletouchtonesstate, false);
            enableCheckbox(R.id.hapticfeedbackstate, false);
            enableCheckbox(R.id.dischargedWarningState, false);
        }
        else
        {
            textBatteryMode.setTextColor(Color.rgb(153, 153, 153));
            textCustomMode.setTextColor(Color.rgb(255, 255, 255));
            ticker.setPosition(2);

            // Custom mode restores the stored discharged-warning choice, defaulting to false.
            setCheckBoxChecked(R.id.dischargedWarningState, bDischarged);

            enableCheckbox(R.id.wifistate, true);
            enableCheckbox(R.id.lightstate, true);
            enableCheckbox(R.id.bluetoothstate, true);
            enableCheckbox(R.id.autosyncstate, true);
            enableCheckbox(R.id.screentimeoutstate, true);
            enableCheckbox(R.id.audibleselectionstate, true);
            enableCheckbox(R.id.audibletouchtonesstate, true);
            enableCheckbox(R.id.hapticfeedbackstate, true);
            enableCheckbox(R.id.dischargedWarningState, true);
        }
    }

    /**
     * @brief Changes the profile mode
     * @param bEconomy true if economy mode
     * */
    private void onProfileChanged(boolean bEconomy)
    {
        // Ignored during code-driven updates; otherwise the mode flag is stored before the profile
        // is applied.
        if (m_bIgnoreTickerChange == false)
        {
            m_settings.setBoolean("battery.economy", bEconomy);
            if (bEconomy)
                onSwitchToEconomy();
            else
                onSwitchToCustom();
        }
    }

    /**
     * @brief Switches to the economy profile
     * */
    private void onSwitchToEconomy()
    {
        // The current checkboxes are saved as the custom profile before economy settings change
        // the device, so a later switch to custom can restore them.
        saveProfileSettings();
        m_powerUtil.switchToEconomy();
        applyProfile();
    }

    /**
     * @brief Switches to the custom profile
     * */
    private void onSwitchToCustom()
    {
        // Read without defaults, so a key never saved gives whatever Preferences returns for a
        // missing entry.
        boolean bWifi = m_settings.getBoolean("battery.wifi");
        boolean bLight = m_settings.getBoolean("battery.brightness");
        boolean bBT = m_settings.getBoolean("battery.bt");
        boolean bAutoSync = m_settings.getBoolean("battery.autosync");
        boolean bScreentimeout = m_settings.getBoolean("battery.screentimeout");
        boolean bAudibleSelection = m_settings.getBoolean("battery.audioselection");
        boolean bAudibleTouchTones = m_settings.getBoolean("battery.audiotouch");
        boolean bHapticFeedback = m_settings.getBoolean("battery.hapticfeedback");

        m_powerUtil.switchToCustom(bWifi, bLight, bBT, bAutoSync, bScreentimeout, bAudibleSelection, bAudibleTouchTones, bHapticFeedback);
        applyProfile();
    }

    /**
     * @brief Applies the profile
     * */
    private void applyProfile()
    {
        final String title = getString(R.string.economy_please_wait);
        final String message = getString(R.string.economy_applying_settings);

        // An indeterminate dialog the user cannot cancel; it stays up until the delayed refresh
        // below dismisses it.
        final ProgressDialog pd = ProgressDialog.show(this, title, message, true, false);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Waits a fixed 3 seconds on a background thread, then rereads the device
                    // state on the UI thread; an interrupted sleep is only printed and the refresh
                    // still runs.
                    Thread.sleep(3000);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Flag raised so the checkbox and ticker updates in initProfile do not
                        // save or apply a profile again.
                        m_bIgnoreTickerChange = true;
                        initProfile();
                        m_bIgnoreTickerChange = false;
                        pd.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * @brief Changes the profile when switching between the checkboxes
     * */
    private void onCheckBoxChanged()
    {
        if (m_bIgnoreTickerChange == false)
        {
            // Every user toggle saves all nine boxes and immediately applies the eight device
            // toggles as the custom profile.
            saveProfileSettings();

            boolean bWifi = m_settings.getBoolean("battery.wifi");
            boolean bLight = m_settings.getBoolean("battery.brightness");
            boolean bBT = m_settings.getBoolean("battery.bt");
            boolean bAutosync = m_settings.getBoolean("battery.autosync");
            boolean bScreentimeout = m_settings.getBoolean("battery.screentimeout");
            boolean bAudibleSelection = m_settings.getBoolean("battery.audioselection");
            boolean bAudibleTouchTones = m_settings.getBoolean("battery.audiotouch");
            boolean bHapticFeedback = m_settings.getBoolean("battery.hapticfeedback");

            m_powerUtil.switchToCustom(bWifi, bLight, bBT, bAutosync, bScreentimeout, bAudibleSelection, bAudibleTouchTones, bHapticFeedback);
        }
    }

    /**
     * @brief Adds a handler for the given checkbox
     * @param nCheckBoxId the checkbox id
     * */
    private void addCheckboxHandler(int nCheckBoxId)
    {
        CheckBox checkbox = (CheckBox)findViewById(nCheckBoxId);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The new checked state is not used; onCheckBoxChanged reads all boxes afresh.
                onCheckBoxChanged();
            }
        });
    }

    /**
     * @brief Determines the time left based on the certain level and updates the text view
     * @param nLevel the level to be computed
     * */
    private void refreshEstimatedTimeLeft(int nLevel)
    {
        // The value is split as seconds: 9000 gives 2 hours and 30 minutes, shown as "02" and
        // "30".
        long lLeft = m_powerUtil.getEstimatedTimeLeft(nLevel);
        long lHours = lLeft / 3600;
        long lMinutes = (lLeft % 3600) / 60;
        
        // Only values above 0 and under 100 hours are shown, which keeps hours at two digits;
        // otherwise the previous text stays.
        if (lLeft > 0 && lLeft < 100 * 3600)
        {
            TextView tHours = (TextView)findViewById(R.id.batteryHoursLeft);
            // Tens and units are printed separately to zero-pad, so 7 hours becomes "07".
            tHours.setText(String.format("%d%d", lHours / 10, lHours % 10));
    
            TextView tMinutes = (TextView)findViewById(R.id.batteryMinutesLeft);
            tMinutes.setText(String.format("%d%d", lMinutes / 10, lMinutes % 10));
        }
    }

    /**
     * @brief Periodically refreshes the process list and the CPU/RAM progress
     * */
    private Handler m_hRefresh = new Handler();
    private Runnable m_hRefreshTask = new Runnable()
    {
        @Override
        public void run()
        {
            // The process list is refreshed only while it is visible.
            if (m_bShowProcesses)
                m_listAdapter.refreshTaskList();

            if (m_nProgressType == 1)
            {
                ImageView v = (ImageView)findViewById(R.id.processBallIcon);

                // beginCPUQuery runs before each getCpuUsage; the ball image uses the value
                // truncated to int while the text shows the full value.
                m_procInfo.beginCPUQuery();
                int nCPU = (int)m_procInfo.getCpuUsage();
                v.setImageResource(BatteryWidget.getProgressImage(nCPU));

                TextView tCPU = (TextView)findViewById(R.id.cpuUsage);
                tCPU.setText("" + m_procInfo.getCpuUsage());
                
                m_nProgressBackground = BatteryWidget.getProgressBackground(nCPU);
                refreshFadeBackground();
            }
            else if (m_nProgressType == 2)
            {
                ImageView v = (ImageView)findViewById(R.id.processBallIcon);

                // The ball image and background use getRamUsage, while the text shows getRamUsed.
                int nRAM = (int)m_procInfo.getRamUsage();
                v.setImageResource(BatteryWidget.getProgressImage(nRAM));

                TextView tRam = (TextView)findViewById(R.id.ramUsage);
                tRam.setText("" + m_procInfo.getRamUsed());
                
                m_nProgressBackground = BatteryWidget.getProgressBackground(nRAM);
                refreshFadeBackground();
            }

            // Reschedules itself every 3 seconds; removeCallbacks in onPause ends the loop.
            m_hRefresh.postDelayed(this, 3000);
        }
    };
}
