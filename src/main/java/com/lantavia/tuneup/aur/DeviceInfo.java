package com.lantavia.tuneup.aur;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.lantavia.tuneup.core.CleanUpScanner;
import com.lantavia.tuneup.core.ProcessMonitor;

import app.usage.monitor.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Some device details are collected on creation.
 * These details are 'static' and therefore will
 * not need retrieval until the object is recreated.
 */
public class DeviceInfo {

    private Context context;

    private String androidId;
    private String deviceName;

    private String osVersion;
    private boolean rooted;

    private List installedApps;

    private long totalRam;
    private long freeRam;

    private long totalSpace;
    private long freeSpace;

    private String cpuVersion;
    private float cpuSpeed;

    private int batteryMinTemp;
    private int batteryMaxTemp;
    private int batteryCapacity;


    private int accountCount;

    protected DeviceInfo(Context ctx) {
        context = ctx;
    }

    public static DeviceInfo create(Context ctx) {
        DeviceInfo deviceInfo = new DeviceInfo(ctx);
        deviceInfo.load();

        return deviceInfo;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public boolean isRooted() {
        return rooted;
    }

    public long getTotalRam() {
        return totalRam;
    }

    public long getFreeRam() {
        return freeRam;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public List getInstalledApps() {
        List result = new ArrayList();
        result.addAll(installedApps);
        return result;
    }

    public String getCpuVersion() {
        return cpuVersion;
    }

    public float getCpuSpeed() {
        return cpuSpeed;
    }

    public int getBatteryMinTemp() {
        return batteryMinTemp;
    }

    public int getBatteryMaxTemp() {
        return batteryMaxTemp;
    }

    public int getBatteryCapacity() {
        return batteryCapacity;
    }

    public int getAccountCount() {
        return accountCount;
    }

    protected void load() {

        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        osVersion = Build.VERSION.RELEASE;

        rooted = isRootedOrTestBuild();
        installedApps = loadInstalledApps();

        loadDeviceStats();
        loadStorageInfo();
        loadBatteryInfo();
        loadAccounts();
    }

    private boolean isRootedOrTestBuild() {
        return hasTestKeys() || hasSuperuserApk();
    }

    private boolean hasTestKeys() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    private boolean hasSuperuserApk() {
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private List loadInstalledApps() {
        List infos = new ArrayList();

        try {
            PackageManager pm = this.context.getPackageManager();

            if (pm == null) {
                return infos;
            }
            List<PackageInfo> list;
            try {
                list = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
            } catch (OutOfMemoryError e) {
                return infos;
            }
            for (PackageInfo pi : list) {
                if ((pi == null) || (pi.requestedPermissions == null)) {
                    continue;
                }
                boolean hasBootReceiver = false;
                for (String perm : pi.requestedPermissions) {
                    if ((perm != null) && (perm.equals("android.permission.RECEIVE_BOOT_COMPLETED"))) {
                        hasBootReceiver = true;
                    }
                }
                InstalledApp info = new InstalledApp(this, pi.packageName, hasBootReceiver);

                infos.add(info);
            }
        } catch (Exception e) {
        }
        return infos;
    }

    private void loadDeviceStats() {
        ProcessMonitor pm = new ProcessMonitor(this.context);
        totalRam = pm.getTotalRam();

        freeRam = (totalRam - pm.getUsedRam());

        cpuVersion = pm.getCpuModel();
        cpuSpeed = pm.getBogoMips();
    }

    private void loadStorageInfo() {
        totalSpace = CleanUpScanner.getDataSizeMb();
        freeSpace = CleanUpScanner.getDataFreeMb();
    }

    private void loadBatteryInfo() {
        new PreferenceStore(context);

        batteryMinTemp = 35;
        batteryMaxTemp = 35;

        batteryCapacity = 100;
    }

    private void loadAccounts() {
        AccountManager am = AccountManager.get(context);
        String accountType = "com.google";
        String accountScope = "oath2:https://www.google.com/m8/feeds/";

        am.invalidateAuthToken(accountType, accountScope);

        Account[] accounts = am.getAccounts();
        this.accountCount = accounts.length;
    }
}
