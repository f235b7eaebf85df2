/*
 * Reads the device's radio, sync, airplane-mode, ringer, brightness and charging state through
 * platform services, and switches mobile data. Each call looks its service up again from the
 * stored context. The Wi-Fi, GPS, Bluetooth and NFC reads answer false when the service or adapter
 * is absent, while the ringer and mobile-data calls use their service without that check. Charging
 * can be read from a battery broadcast already in hand or from the sticky one.
 */
package com.lantavia.smartbattery.core;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Reads and sets the device's own radio, sync and battery state through the platform services.
 */
public class BatterySettings {

	private final Context context;

	public BatterySettings(Context context) {
		// The application context is kept so that an activity passed in is not held for the life
		// of this object.
		this.context = context.getApplicationContext();
	}

	public void setMobileDataEnabled(boolean enabled) {
		telephony().setDataEnabled(enabled);
	}

	public boolean isMobileDataEnabled() {
		return telephony().isDataEnabled();
	}

	public boolean isWifiEnabled() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifi != null && wifi.isWifiEnabled();
	}

	public boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public boolean isGpsEnabled() {
		LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return location != null && location.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNfcEnabled() {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
		return adapter != null && adapter.isEnabled();
	}

	public boolean isSyncEnabled() {
		return ContentResolver.getMasterSyncAutomatically();
	}

	public boolean isAirplaneMode() {
		// A missing setting reads as 0, so airplane mode then counts as off.
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * The ringer mode: 0 silent, 1 vibrate, 2 normal.
	 */
	public int getRank() {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audio.getRingerMode();
	}

	/**
	 * The screen brightness level, 0 to 255.
	 */
	public int getLevel() {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
	}

	/**
	 * True when the battery broadcast says a charger is plugged in.
	 */
	public static boolean isCharging(Intent batteryIntent) {
		// Any plug type counts, since only 0 means running on battery; an intent without the extra
		// also gives false.
		return batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
	}

	/**
	 * Reads the current, sticky battery broadcast.
	 */
	public boolean isCharging() {
		// A null receiver registers nothing and only returns the last sticky broadcast, which is
		// null if none has been sent yet.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return battery != null && isCharging(battery);
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
