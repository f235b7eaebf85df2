/*
 * Supplies network interface names. The WiFi name is read once from the wifi.interface entry of
 * /system/build.prop and cached, falling back to eth0, while the Bluetooth and cellular names are
 * fixed strings.
 */
package com.lantavia.tuneup.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DefaultDevice extends Device {
    private static final String BUILD_PROP = "/system/build.prop";
    /**
     * Matches a whole line, so wifi.interface=wlan0 yields wlan0; the value cannot contain spaces.
     */
    private static final String INTERFACE_PATTERN = "^wifi\\.interface=(\\S+)$";
    private String mWifi = null;

    public String[] getNames() {
        return new String[0];
    }

    public String getWiFi() {
        // After the first call, mWifi is never null, so the file is read at most once per
        // instance.
        if (mWifi == null) {
            Pattern     pattern = Pattern.compile(INTERFACE_PATTERN);
            BufferedReader reader = null;

            try {
            	reader = new BufferedReader(new FileReader(BUILD_PROP));

                String line;

                while ((line = reader.readLine()) != null) {
                    Matcher     matcher = pattern.matcher(line);

                    if (matcher.matches()) {
                        mWifi = matcher.group(1);
                        break;
                    }
                }
            } catch (IOException e) {
            	// A missing or unreadable file is logged and then falls through to the default
            	// below.
            	Log.e(getClass().getName(), "Unable to discover WiFi interface", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ioe) {
                    	// swallow
                    }
                }
            }

            if (mWifi == null)
                mWifi = "eth0";
        }

        return mWifi;
    }

    public String getBluetooth() {
        return "bnep0";
    }

    public String getCell() {
        return "rmnet0";
    }
}
