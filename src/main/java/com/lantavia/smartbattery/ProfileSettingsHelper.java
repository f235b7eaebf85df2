/*
 * Maps integer setting ids to BatterySettings calls, so a profile can be applied or read back one
 * setting at a time, each value exchanged as an Integer. For most ids 1 means on and 0 off; id 4
 * carries a screen timeout in which 0 means never, and ids 5 and 10 pass raw values through. The
 * static helpers start SmartBatteryService and then send a broadcast whose action string names the
 * request, optionally with a profile name. applySetting and getSetting use the same ids, so a
 * value read by one can be handed back to the other.
 */
package com.lantavia.smartbattery;

import android.content.Context;
import android.content.Intent;

import app.usage.monitor.DebugLogger;

import com.lantavia.smartbattery.core.BatterySettings;
import com.lantavia.smartbattery.core.SmartBatteryService;

import storage.PrefsStore;

public class ProfileSettingsHelper {

    DebugLogger log = new DebugLogger("PROFILE_SETTINGS");
    private Context context;
    private PrefsStore prefs;
    private BatterySettings settings;

    public ProfileSettingsHelper(Context context, BatterySettings batterySettings) {
        this.context = context;
        this.prefs = new PrefsStore(this.context);
        this.settings = batterySettings;
    }

    /**
     * Ids outside the listed cases are ignored; value must be an Integer for the listed ids, or
     * the cast throws ClassCastException.
     */
    public void applySetting(int setting, Object value) {
        switch (setting) {
            case 0:
                int wifiMode = ((Integer) value).intValue();
                log.log("ApplySettings2: {set wifi with value = }" + wifiMode);
                // Any value other than 1, including 2 or -1, turns Wi-Fi off; the other on/off
                // cases follow the same rule.
                this.settings.setWifiEnabled(wifiMode == 1 ? true : false);
                break;
            case 1:
                int gpsMode = ((Integer) value).intValue();
                this.settings.setGpsEnabled(gpsMode == 1);
                break;
            case 2:
                int wifiPsMode = ((Integer) value).intValue();
                this.settings.setWifiPowerSaveEnabled(wifiPsMode == 1 ? true : false);
                break;
            case 3:
                int btMode = ((Integer) value).intValue();
                this.settings.setBluetoothEnabled(btMode == 1 ? true : false);
                break;
            case 4:
                int screenTimeout = ((Integer) value).intValue();
                // a value of 0 stands for no fixed timeout
                if (screenTimeout == 0) {
                    this.settings.setScreenTimeoutNever(true);
                } else {
                    this.settings.setScreenTimeoutNever(false);
                    this.settings.setScreenTimeout(screenTimeout);
                }
                break;
            case 5:
                int brightness = ((Integer) value).intValue();
                // Brightness is handed over unchanged, with no range check here.
                this.settings.setBrightness(brightness);
                break;
            case 9:
                int autoRotate = ((Integer) value).intValue();
                this.settings.setAutoRotateEnabled(autoRotate == 1 ? true : false);
                break;
            case 10:
                int hapticFeedBack = ((Integer) value).intValue();
                this.settings.setHapticFeedback(hapticFeedBack);
                break;
            case 12:
                int soundVolume = ((Integer) value).intValue();
                this.settings.setSoundVolumeEnabled(soundVolume == 1 ? true : false);
                break;
            case 13:
                int airplaneMode = ((Integer) value).intValue();
                this.settings.setAirplaneModeEnabled(airplaneMode == 1 ? true : false);
                // Besides switching the mode, the chosen state is saved as 1 or 0 under its own
                // preferences key.
                this.prefs.putInt("backup.settings.profile.airplane", airplaneMode == 1 ? 1 : 0);
                break;
            case 40:
                int deviceSound = ((Integer) value).intValue();
                // One id drives ring, notification and media sound together, so they are always
                // switched to the same state.
                this.settings.setRingSoundEnabled(deviceSound == 1 ? true : false);
                this.settings.setNotificationSoundEnabled(deviceSound == 1 ? true : false);
                this.settings.setMediaSoundEnabled(deviceSound == 1 ? true : false);
                break;
        }
    }

    public Object getSetting(int setting) {
        // For an id with no case this plain Object is returned, not an Integer, so callers that
        // cast the result fail for such ids.
        Object value = new Object();
        switch (setting) {
            case 0:
                value = this.settings.isWifiEnabled() ? 1 : 0;
                break;
            case 1:
                value = this.settings.isGpsEnabled() ? 1 : 0;
                break;
            case 2:
                value = this.settings.isWifiPowerSaveEnabled() ? 1 : 0;
                break;
            case 3:
                value = this.settings.isBluetoothEnabled() ? 1 : 0;
                break;
            case 4:
                // The inverse of applySetting id 4: when getScreenTimeoutNever returns 1 this
                // gives 0, otherwise the stored timeout.
                value = this.settings.getScreenTimeoutNever() == 1 ? 0 : this.settings.getScreenTimeout();
                break;
            case 5:
                value = this.settings.getBrightness();
                break;
            case 9:
                value = this.settings.isAutoRotateEnabled() ? 1 : 0;
                break;
            case 10:
                value = this.settings.getHapticFeedback();
                break;
            case 12:
                value = this.settings.isSoundVolumeEnabled() ? 1 : 0;
                break;
            case 13:
                value = this.settings.isAirplaneModeEnabled() ? 1 : 0;
                break;
            case 40:
                boolean ring      = this.settings.isRingSoundEnabled();
                boolean notif     = this.settings.isNotificationSoundEnabled();
                boolean mediaVol  = this.settings.isMediaSoundEnabled();
                // Gives 1 only when all three sounds are on; if any one is off it gives 0, even
                // though applySetting sets them together.
                value = (ring && notif && mediaVol) ? 1 : 0;
                break;
        }
        return value;
    }

    public static void applySingleProfile(Context context, String profileName) {
        Intent masterIntent = new Intent(context, SmartBatteryService.class);
        // The service is started before each broadcast; the broadcast itself is implicit and
        // carries only the action and, for profile calls, the name under extra.profile.name.
        context.startService(masterIntent);

        Intent intent = new Intent();
        intent.setAction("action.apply.single.profile");
        intent.putExtra("extra.profile.name", profileName);
        context.sendBroadcast(intent);
    }

    public static void applyProfile(Context context, String profileName) {
        Intent masterIntent = new Intent(context, SmartBatteryService.class);
        context.startService(masterIntent);

        Intent intent = new Intent();
        intent.setAction("action.apply.profile");
        intent.putExtra("extra.profile.name", profileName);
        context.sendBroadcast(intent);
    }

    public static void removeActiveProfile(Context context, String profileName) {
        Intent masterIntent = new Intent(context, SmartBatteryService.class);
        context.startService(masterIntent);

        Intent intent = new Intent();
        intent.setAction("action.remove.active.profile");
        intent.putExtra("extra.profile.name", profileName);
        context.sendBroadcast(intent);
    }

    /**
     * Unlike the profile helpers, this and notifySmartStatusChanged send no extras.
     */
    public static void showSystrayNotification(Context context) {
        Intent masterIntent = new Intent(context, SmartBatteryService.class);
        context.startService(masterIntent);

        Intent intent = new Intent();
        intent.setAction("action.show.systray.notification");
        context.sendBroadcast(intent);
    }

    public static void notifySmartStatusChanged(Context context) {
        Intent masterIntent = new Intent(context, SmartBatteryService.class);
        context.startService(masterIntent);

        Intent intent = new Intent();
        intent.setAction("action.on.smart.status.changed");
        context.sendBroadcast(intent);
    }
}
