/*
 * Wraps a private SharedPreferences file with typed getters and setters and passes every change on
 * to registered observers. The constructor opens the file and registers this object as its change
 * listener. onSharedPreferenceChanged then calls each observer with the changed key, in the order
 * the observers were added. The string constants are keys that callers use with these accessors.
 */
package com.lantavia.tuneup.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class Preferences implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String	MYBITDEFENDER_MAIL = "bd.mail";
	public static final String	MYBITDEFENDER_TOKEN = "bd.token";
	public static final String	BATTERY_ECONOMY_MODE = "battery.economy";
	public static final String	BATTERY_LEFT_ESTIMATION = "battery.estimated";
	public static final String	BATTERY_SCREEN_TIMEOUT = "battery.screentimeout";
	public static final String	BATTERY_HAPTIC_FEEDBACK = "battery.hapticfeedback";
	public static final String	BATTERY_AUDIO_TOUCH = "battery.audiotouch";
	public static final String	BATTERY_AUDIO_SELECTION = "battery.audioselection";
	public static final String	BATTERY_BLUETOOTH = "battery.bt";
	public static final String	BATTERY_WIFI = "battery.wifi";
	public static final String	BATTERY_AUTOSYNC = "battery.autosync";
	public static final String	BATTERY_BRIGHTNESS = "battery.brightness";
	public static final String	BATTERY_BRIGHTNESS_VALUE = "battery.brightness.value";
	public static final String	BATTERY_DATA = "battery.data";
	public static final String	BATTERY_DISCHARGED_ALERT = "battery.discharged";

	public static final String	DATAPLAN_ENABLED = "dataplan.enabled";
	public static final String	DATAPLAN_TX = "dataplan.tx";
	public static final String	DATAPLAN_RX = "dataplan.rx";
	public static final String	DATAPLAN_START = "dataplan.start";
	public static final String	DATAPLAN_QTYPE = "dataplan.qtype";
	public static final String	DATAPLAN_QSIZE = "dataplan.qsize";
	public static final String	DATAPLAN_ITYPE = "dataplan.itype";
	public static final String	DATAPLAN_ISIZE = "dataplan.isize";
	public static final String	DATAPLAN_RSIZE = "dataplan.rsize";
	public static final String	DATAPLAN_ASIZE = "dataplan.asize";

	public interface PreferencesObserver {
		void onSettingsChanged(String key);
	}
	
	private SharedPreferences				m_settings;
	private ArrayList<PreferencesObserver>	m_lstObservers;
	
	private static final String SETTINGS_FILE = "bd.tuneup";
	private Context 					m_context;

	public Preferences(Context pContext) {
		m_context = pContext.getApplicationContext();
		m_settings = m_context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
		// SharedPreferences holds listeners only weakly, so callbacks stop once this object is no
		// longer referenced elsewhere; changes made through any editor on the same file also reach
		// the observers.
		m_settings.registerOnSharedPreferenceChangeListener(this);
		m_lstObservers = new ArrayList<PreferencesObserver>();
	}
	
	public boolean getBoolean(String sName) {
		// An absent key reads as true, unlike the usual false default.
		return m_settings.getBoolean(sName, true);
	}
	
	public boolean getBoolean(String sName, boolean bDefValue) {
		return m_settings.getBoolean(sName, bDefValue);
	}
	
	public void setBoolean(String sName, boolean bValue) {
		SharedPreferences.Editor	editor = m_settings.edit();
		editor.putBoolean(sName, bValue);
		// commit writes synchronously on the calling thread, and its success result is ignored;
		// the other setters behave the same way.
		editor.commit();
	}
	
	public Long getLong(String sName) {
		// Absent keys read as 0.
		return m_settings.getLong(sName, 0);
	}
	
	/**
	 * lDefValue is unboxed for the call, so passing null throws a NullPointerException.
	 */
	public Long getLong(String sName, Long lDefValue) {
		return m_settings.getLong(sName, lDefValue);
	}
	
	public void setLong(String sName, Long lValue) {
		SharedPreferences.Editor	editor = m_settings.edit();
		editor.putLong(sName, lValue);
		editor.commit();
	}
	
	public String getString(String sName) {
		// Absent keys read as an empty string.
		return m_settings.getString(sName, "");
	}
	
	public void setString(String sName, String sValue) {
		SharedPreferences.Editor	editor = m_settings.edit();
		editor.putString(sName, sValue);
		editor.commit();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Each observer receives only the key and must read the new value itself.
		for (int i = 0; i < m_lstObservers.size(); ++ i)
			m_lstObservers.get(i).onSettingsChanged(key);
	}
	
	public void addObserver(PreferencesObserver pObserver) {
		// Duplicates are allowed; an observer added twice is notified twice and needs two
		// removals.
		m_lstObservers.add(pObserver);
	}
	
	public void removeObserver(PreferencesObserver pObserver) {
		// Removes only the first entry that equals pObserver, and does nothing if none matches.
		for (int i = 0; i < m_lstObservers.size(); ++ i) {
			if (m_lstObservers.get(i).equals(pObserver)) {
				m_lstObservers.remove(i);
				return;
			}
		}
	}
}
