/*
 * Keeps itself in a static field at creation so the static Wi-Fi check can reach system services.
 * It also answers fixed flavour switches and holds one clean-up scanner that one screen stores and
 * another reads back.
 */
package com.lantavia.tuneup;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lantavia.tuneup.core.CleanUpScanner;

/**
 * The application object: the flavour switches, the Wi-Fi check and the clean-up scanner that
 * CleanUpActivity hands on to CleanWheelActivity.
 */
public class TuneupApplication extends Application {

	private static TuneupApplication instance;

	private CleanUpScanner cleanUpScanner;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any activity starts; isWifiConnected reads it and needs this to have run.
		instance = this;
	}

	/**
	 * This build is the plain Tune-up flavour, not the BMS one.
	 */
	public static boolean isBms() {
		return false;
	}

	/**
	 * The tour page whose indicator the BMS flavour hides is skipped in that flavour only.
	 */
	public static boolean skipsOptionalPage() {
		// With isBms fixed at false, no page is skipped in this build.
		return isBms();
	}

	/**
	 * Every login option shows.
	 */
	public static boolean shouldHideLoginAlternatives() {
		return false;
	}

	/**
	 * True when the active network is Wi-Fi.
	 */
	public static boolean isWifiConnected() {
		ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = manager.getActiveNetworkInfo();
		// Mobile data or no network gives false, as does a Wi-Fi network that is still connecting.
		return active != null && active.isConnected() && active.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public CleanUpScanner getCleanUpScanner() {
		return cleanUpScanner;
	}

	public void setCleanUpScanner(CleanUpScanner scanner) {
		cleanUpScanner = scanner;
	}
}
