/*
 * Reads and switches the device's power-related settings (Wi-Fi, Bluetooth, brightness, master
 * auto-sync, screen timeout, touch tones, selection sounds and haptic feedback) and gives rough
 * battery-time estimates. Each getter reports whether a feature is in its power-using state, and
 * each setter writes Settings.System or calls the matching manager. switchToEconomyMode saves
 * every current state under battery.* keys and sets the economy flag before switchToEconomy turns
 * everything off. switchToCustom applies a given set, and isInEconomyMode checks the flag and
 * every off state. setBrightness saves the prior brightness in preferences so a later bright call
 * can restore it.
 */
package com.lantavia.tuneup.core;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.lantavia.tuneup.util.Preferences;

public class PowerImplementation
{
    private WifiManager m_wifiMgr;
    private BluetoothAdapter m_btMgr;
    /**
     * May be null; when present, its own brightness override is set along with the system value.
     */
    private Window m_window;
    private Context m_context;
    private Preferences m_settings;

    private final static int MAXIMUM_BACKLIGHT = 255;
    /**
     * System brightness written when dimming. In manual mode, exactly this value counts as off.
     */
    private final static int MINIMUM_BACKLIGHT = 30;
    /**
     * One minute, in milliseconds, written when the timeout is turned on.
     */
    private final static int DEFAULT_TIMEOUT = 60 * 1000;
    /**
     * Fifteen seconds, written for the off state; any timeout at or below it counts as off.
     */
    private final static int MINIMUM_TIMEOUT = 15 * 1000;

    public PowerImplementation(Context context, Window window)
    {
        m_context = context;
        m_window = window;
        m_wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        m_btMgr = BluetoothAdapter.getDefaultAdapter();
        m_settings = new Preferences(context);
    }

    public boolean hasTelephony()
    {
        return m_context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public long getPhoneUpTime()
    {
        return SystemClock.uptimeMillis();
    }

    /**
     * Hours are level * 10 / 100, then turned into seconds and scaled by 0.6; level 50 gives 3600
     * * 5 * 0.6 = 10800 seconds.
     */
    public long getEstimatedVoice(int level)
    {
        return (long)(60.0f * 60.0f * (float)((level) * 10.0f / 100.0) * 0.6f);
    }

    /**
     * Same formula scaled by 0.4, so level 50 gives 7200 seconds.
     */
    public long getEstimatedInternet(int level)
    {
        return (long)(60.0f * 60.0f * (float)((level) * 10.0f / 100.0) * 0.4f);
    }

    /**
     * Returns the larger of the stored estimate, converted from ms to seconds, and twice the level
     * formula. Level 50 gives 36000 seconds unless battery.estimated is above 36000000; at level 0
     * or below, only the stored value counts.
     */
    public long getEstimatedTimeLeft(int level)
    {
        long timeLeft = m_settings.getLong("battery.estimated") / 1000;
        long timeLeftAlgorithm = 2 * ((long)(60.0f * 60.0f * (float)((level) * 10.0f / 100.0)));
        if (level > 0)
            timeLeft = Math.max(timeLeft, timeLeftAlgorithm);
        return timeLeft;
    }

    public boolean isBatteryCharging(Intent intent)
    {
        // Only AC and USB count as charging; any other plug type, and -1 when the extra is
        // missing, reads as not charging.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
    }

    /**
     * True only above 15 seconds; if the setting can't be read, 15000 remains and the result is
     * false.
     */
    public boolean getScreenTimeout()
    {
        int nTimeout = MINIMUM_TIMEOUT;
        try
        {
            nTimeout = Settings.System.getInt(m_context.getContentResolver(), "screen_off_timeout");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return nTimeout > MINIMUM_TIMEOUT;
    }

    public void setScreenTimeout(boolean enabled)
    {
        Settings.System.putInt(m_context.getContentResolver(), "screen_off_timeout", enabled ? DEFAULT_TIMEOUT : MINIMUM_TIMEOUT);
    }

    public boolean getAudibleTouchTones()
    {
        // Only a stored 1 means on; an unreadable setting reads as off, and the two getters below
        // follow the same rule.
        int nEnabled = 0;
        try
        {
            nEnabled = Settings.System.getInt(m_context.getContentResolver(), "dtmf_tone");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return nEnabled == 1 ? true : false;
    }

    public void setAudibleTouchTones(boolean enabled)
    {
        Settings.System.putInt(m_context.getContentResolver(), "dtmf_tone", enabled ? 1 : 0);
    }

    public boolean getAudibleSelection()
    {
        int nEnabled = 0;
        try
        {
            nEnabled = Settings.System.getInt(m_context.getContentResolver(), "sound_effects_enabled");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return nEnabled == 1 ? true : false;
    }

    public void setAudibleSelection(boolean enabled)
    {
        Settings.System.putInt(m_context.getContentResolver(), "sound_effects_enabled", enabled ? 1 : 0);
    }

    public boolean getHapticFeedback()
    {
        int nEnabled = 0;
        try
        {
            nEnabled = Settings.System.getInt(m_context.getContentResolver(), "haptic_feedback_enabled");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return nEnabled == 1 ? true : false;
    }

    public void setHapticFeedback(boolean enabled)
    {
        Settings.System.putInt(m_context.getContentResolver(), "haptic_feedback_enabled", enabled ? 1 : 0);
    }

    public boolean getAutosync()
    {
        return ContentResolver.getMasterSyncAutomatically();
    }

    public void setAutosync(boolean enabled)
    {
        ContentResolver.setMasterSyncAutomatically(enabled);
    }

    public boolean getBluetooth()
    {
        // A null adapter, meaning no Bluetooth support, reads as off, and setBluetooth then does
        // nothing.
        return m_btMgr != null ? m_btMgr.isEnabled() : false;
    }

    public void setBluetooth(boolean enabled)
    {
        if(m_btMgr != null)
        {
            if(enabled) m_btMgr.enable();
            else m_btMgr.disable();
        }
    }

    public void setWireless(boolean enabled)
    {
        if(m_wifiMgr != null)
            m_wifiMgr.setWifiEnabled(enabled);
    }

    public boolean getWireless()
    {
        return m_wifiMgr != null ? m_wifiMgr.isWifiEnabled() : false;
    }

    /**
     * Automatic mode always counts as bright; manual mode counts as bright at any level except 30.
     * If either setting can't be read, the result is false.
     */
    public boolean getBrightness()
    {
        boolean nEnabled = false;
        try
        {
            int nMode = Settings.System.getInt(m_context.getContentResolver(), "screen_brightness_mode");
            int nBrightness = Settings.System.getInt(m_context.getContentResolver(), "screen_brightness");
            nEnabled = nMode != 0 || nBrightness != MINIMUM_BACKLIGHT;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return nEnabled;
    }

    public void setBrightness(boolean bBright)
    {
        try
        {
            // nMode is read before the switch to manual below, so the else branch still knows
            // whether automatic mode was on.
            int nMode = Settings.System.getInt(m_context.getContentResolver(), "screen_brightness_mode");
            if ( nMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC )
                Settings.System.putInt(m_context.getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            if(bBright)
            {
                // Falls back to 255 when nothing has been saved yet.
                long nBrightness = m_settings.getLong("battery.brightness.value", Long.valueOf(MAXIMUM_BACKLIGHT));
                // A stored value of MAXIMUM_BACKLIGHT + 1 marks that automatic brightness was on
                if ( MAXIMUM_BACKLIGHT + 1 == nBrightness )
                    Settings.System.putInt(m_context.getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                else
                    Settings.System.putInt(m_context.getContentResolver(), "screen_brightness", (int)nBrightness);
            }
            else
            {
                // Stores 256 when automatic mode was on and the current level otherwise, then dims
                // to 30; a later setBrightness(true) reads this value back.
                m_settings.setLong("battery.brightness.value", (long)(nMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ? MAXIMUM_BACKLIGHT + 1 : Settings.System.getInt(m_context.getContentResolver(), "screen_brightness")));
                Settings.System.putInt(m_context.getContentResolver(), "screen_brightness", MINIMUM_BACKLIGHT);
            }
            if(m_window != null)
            {
                WindowManager.LayoutParams layout = m_window.getAttributes();
                // Override for this window only: 1.0 when bright, 0.12 when dimmed.
                layout.screenBrightness = bBright ? 1.0f : 0.12f;
                m_window.setAttributes(layout);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public boolean isEconomyMode(boolean bWifi, boolean bLight, boolean bBT, boolean bAutoSync, boolean bScreenTimeout, boolean bAudibleSelection, boolean bTouchTones, boolean bHapticFeedback, boolean bEconomyMode)
    {
        // True only when every feature flag is false and bEconomyMode is true; the parameter order
        // differs from switchToCustom's.
        return ! bWifi && ! bLight && ! bBT && ! bAutoSync && ! bScreenTimeout && ! bTouchTones && ! bAudibleSelection && ! bHapticFeedback && bEconomyMode;
    }

    public boolean isInEconomyMode()
    {
        // The economy flag comes first, so when it is false no system settings are read.
        return m_settings.getBoolean("battery.economy") && !getWireless() && !getBluetooth() && !getBrightness() && !getAutosync() && !getScreenTimeout() && !getAudibleSelection() && !getAudibleTouchTones() && !getHapticFeedback();
    }

    /**
     * Current states have to be saved before switchToEconomy overwrites them; setBrightness(false)
     * also saves the level itself under battery.brightness.value.
     */
    public void switchToEconomyMode()
    {
        m_settings.setBoolean("battery.wifi", getWireless());
        m_settings.setBoolean("battery.bt", getBluetooth());
        m_settings.setBoolean("battery.brightness", getBrightness());
        m_settings.setBoolean("battery.autosync", getAutosync());
        m_settings.setBoolean("battery.screentimeout", getScreenTimeout());
        m_settings.setBoolean("battery.audioselection", getAudibleSelection());
        m_settings.setBoolean("battery.audiotouch", getAudibleTouchTones());
        m_settings.setBoolean("battery.hapticfeedback", getHapticFeedback());
        m_settings.setBoolean("battery.discharged", true);
        m_settings.setBoolean("battery.economy", true);

        switchToEconomy();
    }

    public void switchToEconomy()
    {
        // Any setter that throws, such as a Settings write without permission, skips every setter
        // after it.
        try
        {
            setWireless(false);
            setBluetooth(false);
            setBrightness(false);
            setAutosync(false);
            setScreenTimeout(false);
            setAudibleSelection(false);
            setAudibleTouchTones(false);
            setHapticFeedback(false);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the given states in a fixed order; turning brightness on restores the level saved by
     * an earlier dimming.
     */
    public void switchToCustom(boolean bWifi, boolean bLight, boolean bBT, boolean bAutoSync, boolean bScreenTimeout, boolean bAudibleSelection, boolean bAudibleTouchTones, boolean bHapticFeedback)
    {
        try
        {
            setWireless(bWifi);
            setBluetooth(bBT);
            setBrightness(bLight);
            setAutosync(bAutoSync);
            setScreenTimeout(bScreenTimeout);
            setAudibleSelection(bAudibleSelection);
            setAudibleTouchTones(bAudibleTouchTones);
            setHapticFeedback(bHapticFeedback);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
