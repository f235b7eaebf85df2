/*
 * Wraps a private SharedPreferences file. Typed getters fall back first to a built-in defaults map
 * and then to the type's zero value or "". Puts write through commit. If the file could not be
 * opened, getters return only defaults and puts do nothing. A listener list fans out change
 * events, and the store registers with SharedPreferences only while that list is non-empty.
 */
package app.usage.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PreferenceStore implements OnSharedPreferenceChangeListener
{
	private SharedPreferences preferences;
	/**
	 * Values are boxed with fixed types, and each getter casts them. A key must therefore be read
	 * with the matching getter: "cleanup.auto" holds Integer 0, so getLong on it would throw
	 * ClassCastException.
	 */
	private Map defaults;
	private ArrayList listeners;
	private Context context;
	
	public PreferenceStore(Context context)
	{
		// Keeps the application context, not the caller's, for the object's whole life.
		this.context = context.getApplicationContext();
		try
		{
			preferences = this.context.getSharedPreferences("bd.tuneup", Context.MODE_PRIVATE);
		}
		catch (Exception e)
		{
		}
		listeners = new ArrayList();		
		defaults = createDefaults();
	}

	public boolean getBoolean(String key)
	{
		boolean defaultValue = false;
		if (defaults.containsKey(key))
			defaultValue = (Boolean) defaults.get(key);
		if (preferences != null)
			return preferences.getBoolean(key, defaultValue);
		else
			return defaultValue;
	}
	
	/**
	 * Returns a boxed Long, which is never null because the default is always a number.
	 */
	public Long getLong(String key)
	{
		long defaultValue = 0;
		if (defaults.containsKey(key))
			defaultValue = (Long) defaults.get(key);
		if (preferences != null)
			return preferences.getLong(key, defaultValue);
		else
			return defaultValue;
	}

	public int getInt(String key)
	{
		int defaultValue = 0;
		if (defaults.containsKey(key))
			defaultValue = (Integer) defaults.get(key);
		if (preferences != null)
			return preferences.getInt(key, defaultValue);
		else
			return defaultValue;
	}
	
	public String getString(String key)
	{
		String defaultValue = "";
		if (defaults.containsKey(key))
			defaultValue = (String) defaults.get(key);
		if (preferences != null)
			return this.preferences.getString(key, defaultValue);
		else
			return defaultValue;
	}	
	
	public void putBoolean(String key, boolean value) 
	{
		if (preferences != null)
		{
			Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			// commit writes synchronously and returns whether it succeeded; that result is ignored
			// here and in the other puts.
			editor.commit();
		}
    }
	
	public void putLong(String key, Long value) 
	{
		if (preferences != null)
		{
			Editor editor = preferences.edit();
			editor.putLong(key, value);
			editor.commit();
		}
    }	
	
	public void putInt(String key, int value) 
	{
		if (preferences != null)
		{
			Editor editor = preferences.edit();
			editor.putInt(key, value);
			editor.commit();
		}
    }
	
	public void putString(String key, String value) 
	{
		if (preferences != null)
		{
			Editor editor = preferences.edit();
			editor.putString(key, value);
			editor.commit();
		}
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		for(int i=0;i<listeners.size();++i)
		{
			((PreferenceListener)listeners.get(i)).onPreferenceChanged(key);
		}
	}
	
	/**
	 * Registers with SharedPreferences before the first listener is stored. The same listener
	 * added twice is called twice.
	 */
	public void addListener(PreferenceListener listener)
    {
		if(listeners.size() == 0)
	        registerListener();
        listeners.add(listener);
    }
	
	/**
	 * Removes only the first matching entry. Unregisters whenever the list ends up empty, even if
	 * the listener was not found.
	 */
	public void removeListener(PreferenceListener listener) 
	{
		 for(int i = 0; i < listeners.size(); ++i)
		 {
			 if(((PreferenceListener)listeners.get(i)).equals(listener))
			 {
				listeners.remove(i);
				break;
			 }
		 }
		 if(listeners.size() == 0)
			 unregisterListener();
	}	

    /**
     * Protected, so subclasses can supply other defaults. Units differ: "aur.lastsubmit" is in
     * seconds, taken when the store is built, while the intervals are in milliseconds. For
     * example, 15*60*1000 = 900000 and 30*60*1000 = 1800000, both stored as Integer.
     */
    protected Map createDefaults()
    {
    	Map map = new HashMap();
        map.put("dataplan.enabled", false);
        map.put("dataplan.rx", -1l);
        map.put("dataplan.tx", -1l);
        map.put("dataplan.rsize", 900000l);
        map.put("dataplan.itype", 1l);
        map.put("dataplan.isize", 1l);
        map.put("dataplan.disable.3g", false);
        map.put("eula.accepted", false);
        map.put("cleanup.runned", false);
        map.put("getting.started", false);
        map.put("cleanup.auto", 0);

        map.put("aur.firsttime", true);
        map.put("aur.lastsubmit", System.currentTimeMillis()/1000);
        map.put("aur.submit.interval", 15*60*1000);
        map.put("aur.battery.interval", 30*60*1000);
        map.put("aur.battery.update.event", false);

        map.put("bms.notification.shown2", false);
        map.put("bms.first.run.update2", true);

        map.put("EOL_NOTIFICATION_SHOWED", false);
        return map;
    }
    
	protected void registerListener()
	{
		if(preferences != null)
			preferences.registerOnSharedPreferenceChangeListener(this);
	}

    protected void unregisterListener()
    {
    	if(preferences != null)
    		preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

}
