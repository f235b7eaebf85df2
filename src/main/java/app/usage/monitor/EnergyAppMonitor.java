/*
 * Once start succeeds, polls the foreground app every second on a Timer thread through MonitorTask
 * and pollForeground. While a non-system, non-excluded app is in front, it keeps a snapshot of the
 * battery settings taken when that app came forward. When another app replaces it, notifyChanges
 * compares a fresh snapshot with the saved one. If any setting differs, it broadcasts the
 * departing package with a per-setting same/different array. foregroundPackage, lastPackage and
 * currentSettings are shared state, read and written by pollForeground and notifyChanges.
 */
package app.usage.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lantavia.smartbattery.core.BatterySettings;

import java.util.List;
import java.util.Timer;

/**
 * Energy app monitor: polls the foreground app every second and broadcasts
 * the battery settings that differ after a non-system app leaves the foreground.
 */
public class EnergyAppMonitor
{
    private Context context = null;
    /**
     * Empty means no app is being tracked. It is set to a non-empty value only together with a
     * fresh currentSettings snapshot.
     */
    private String foregroundPackage = "";
    /**
     * The last package seen on top, system apps included, so repeated polls of the same app do
     * nothing.
     */
    private String lastPackage = "";
    private Timer timer;
    private ActivityManager activityManager;
    PackageManager packageManager;
    boolean running = false;
    private MonitorSettings currentSettings;
    private BatterySettings batterySettings;

    private final Object lock = new Object();

    public EnergyAppMonitor()
    {
    }

    /**
     * Returns true only when a PackageManager was obtained and polling was started. Any exception
     * during setup gives false.
     */
    public boolean start(Context context, BatterySettings batterySettings, PreferenceStore preferences)
    {
    	try
		{
            this.batterySettings = batterySettings;
	        this.context = context;

			activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
            packageManager = this.context.getPackageManager();
            if (packageManager != null)
            {
                startPolling();
                return true;
            }
            else
            {
                return false;
            }
		}
		catch (Exception e)
		{
		}

    	return false;
    }
    
    /**
     * Cancels the timer if polling was running. The result is false in every case.
     */
    public boolean stop()
    {
		stopPolling();
    	return false;
    }

    /**
     * getRunningTasks(1) asks only for the most recent task. The method returns "" on
     * OutOfMemoryError, on a null list, or on any exception, such as get(0) on an empty list.
     */
    private String getForegroundPackage()
    {
        String packageName = "";
        try
        {
            List<ActivityManager.RunningTaskInfo> taskList;

            try
            {
                taskList = activityManager.getRunningTasks(1);
            }
            catch (OutOfMemoryError e)
            {
                return packageName;
            }

            if (taskList == null)
            {
                return packageName;
            }

            packageName = taskList.get(0).topActivity.getPackageName();
        }
        catch (Exception e)
        {
        	;
        }
        return packageName;
    }

    /**
     * Tests the FLAG_SYSTEM bit. An unknown or empty package name makes getApplicationInfo throw,
     * and the result then stays false, so such names count as non-system.
     */
    private boolean isSystemApp(String packageName)
    {
        boolean result = false;
        try
        {
            if (packageManager != null)
            {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                result = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }

    /**
     * Treats two fixed package names like system apps, so they are never tracked.
     */
    private boolean isProtectedPackage(String packageName)
    {
        if (packageName.equals("com.example.tuneup"))
            return true;

        //not to be checked
        if (packageName.equals("com.example.parental2013"))
            return true;

        return false;
    }

	/**
	 * Builds a fresh snapshot from the current BatterySettings values. screenOn is forced to
	 * false, so it never differs between two snapshots.
	 */
	private MonitorSettings buildSettings()
	{
		MonitorSettings settings = new MonitorSettings(this);
		
		settings.reset();

        settings.setRank(batterySettings.getRank());
        settings.setAirplaneMode(batterySettings.isAirplaneMode());
        settings.setLevel(batterySettings.getLevel());
        settings.setBluetoothEnabled(batterySettings.isBluetoothEnabled());
        settings.setGpsEnabled(batterySettings.isGpsEnabled());
        settings.setWifiEnabled(batterySettings.isWifiEnabled());
        settings.setSyncEnabled(batterySettings.isSyncEnabled());
        settings.setNfcEnabled(batterySettings.isNfcEnabled());
        settings.setMobileDataEnabled(batterySettings.isMobileDataEnabled());
        settings.setScreenOn(false);

		return settings;
	}

	/**
	 * Called only while an app is tracked, so currentSettings is set. Each field of changes is
	 * true, or 1 for rank and level, when old and new values match, and false or -1 when they
	 * differ. For example, if only Wi-Fi was toggled, every field is "same" except wifiEnabled,
	 * and the broadcast goes out with that slot false. foregroundPackage still names the departing
	 * app here because pollForeground reassigns it afterwards.
	 */
	private boolean notifyChanges()
	{
		boolean unchanged = false;
        MonitorSettings newSettings = buildSettings();
        MonitorSettings changes = new MonitorSettings(this);

        changes.reset();
        changes.setScreenOn(newSettings.isScreenOn() == currentSettings.isScreenOn());
        changes.setGpsEnabled(newSettings.isGpsEnabled() == currentSettings.isGpsEnabled());
        changes.setBluetoothEnabled(newSettings.isBluetoothEnabled() == currentSettings.isBluetoothEnabled());
        changes.setNfcEnabled(newSettings.isNfcEnabled() == currentSettings.isNfcEnabled());
        changes.setMobileDataEnabled(newSettings.isMobileDataEnabled() == currentSettings.isMobileDataEnabled());
        changes.setAirplaneMode(newSettings.isAirplaneMode() == currentSettings.isAirplaneMode());
        changes.setRank(newSettings.getRank() == currentSettings.getRank() ? 1 : -1);
        changes.setSyncEnabled(newSettings.isSyncEnabled() == currentSettings.isSyncEnabled());
        changes.setLevel(newSettings.getLevel() == currentSettings.getLevel()? 1 : -1);
        changes.setWifiEnabled(newSettings.isWifiEnabled() == currentSettings.isWifiEnabled());

        unchanged = changes.isScreenOn() && changes.isGpsEnabled() && changes.isBluetoothEnabled() && changes.isNfcEnabled() && changes.isMobileDataEnabled() && changes.isAirplaneMode() && changes.getRank() > 0 && changes.isSyncEnabled() && changes.getLevel() > 0 && changes.isWifiEnabled();
        if(unchanged == false)
        {
            broadcastSettings(foregroundPackage, changes);
        }
		return false;
	}

    /**
     * The extra is positional: screenOn, gps, bluetooth, nfc, mobileData, airplane, sync, wifi,
     * rank, level. Receivers must read it in this order, which differs from the order of the
     * comparisons.
     */
    private boolean broadcastSettings(String packageName, MonitorSettings settings)
    {
        boolean changed = false;
        Intent intent = new Intent();
        intent.setAction("extra.add.energy.bug.app");
        intent.putExtra("extra.energy.package", packageName);
        intent.putExtra("extra.energy.settings", new boolean[]{settings.isScreenOn(), settings.isGpsEnabled(), settings.isBluetoothEnabled(), settings.isNfcEnabled(), settings.isMobileDataEnabled(), settings.isAirplaneMode(), settings.isSyncEnabled(), settings.isWifiEnabled(), settings.getRank()>0, settings.getLevel()>0});
        context.sendBroadcast(intent);
        return changed;
    }

    /**
     * Runs once a second on the timer thread and returns true when the tracked app changes. Trace:
     * with nothing tracked, user app A comes forward, so lastPackage and foregroundPackage become
     * A and a snapshot is taken. Then system launcher L comes forward, so lastPackage becomes L,
     * notifyChanges reports on A, and tracking clears because L is a system app.
     */
    final boolean pollForeground()
    {
        boolean changed = false;

        String packageName = getForegroundPackage();
        if (lastPackage.equals(packageName) == false)
        {
            lastPackage = packageName;
            if (foregroundPackage.equals(""))
            {
                if (isSystemApp(packageName) == false && isProtectedPackage(packageName) == false)
                {
                    foregroundPackage = packageName;
                    currentSettings = buildSettings();
                    changed = true;
                }
            }
            else
            {
                if (foregroundPackage.equals(lastPackage) == false)
                {
                    notifyChanges();

                    if (isSystemApp(packageName) || isProtectedPackage(packageName))
                    {
                        foregroundPackage = "";
                        currentSettings = null;
                        changed = true;
                    }
                    else
                    {
                        foregroundPackage = packageName;
                        currentSettings = buildSettings();
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * The first run happens at once with delay 0, then every 1000 ms on the Timer's own thread.
     */
    private void startPolling()
    {
        running = true;
        timer = new Timer();

        MonitorTask task = new MonitorTask(this);
        timer.schedule(task, 0, 1000);
    }

    /**
     * A cancelled Timer cannot be reused, which is why startPolling always creates a new one.
     */
    private void stopPolling()
    {
        if (running)
        {
            timer.cancel();
            running = false;
        }
    }
}
