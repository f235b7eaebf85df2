package com.lantavia.tuneup.aur;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

import app.usage.monitor.DebugLogger;
import app.usage.monitor.PreferenceStore;

public class AUReportsCollector extends BroadcastReceiver {

    private PackageManager packageManager;

    private Context context;

    PreferenceStore prefs;

    private PreferenceStore stats;

    private final String reportingUrl = System.getProperty("reporting.url", "https://reporting.example/api/reports");

    Handler submitHandler = new Handler();
    private Runnable submitRunnable = new SubmitRunnable(this);

    Handler batteryHandler = new Handler();
    private Runnable batteryRunnable = new BatteryRunnable(this);

    private boolean approved;
    private boolean active = false;
    boolean submitting = false;

    Integer submitInterval = 900000;

    Integer batteryInterval = 1800000;


    private DeviceInfo deviceInfo;
    private List pendingEnergyEntries = null;

    private ReportDatabase reportDb;
    private ResourceDatabase resourceDb;

    DebugLogger log = new DebugLogger("AURMONITOR");

    private UsageStats usageStats;

    public void init(Context ctx) {
        log.log("init, context = %s", ctx);
        context = ctx;

        if (prefs == null) {
            prefs = new PreferenceStore(context);
        }

        if (stats == null) {
            stats = new PreferenceStore(context);
        }

        packageManager = context.getPackageManager();

        loadIntervals();

        approved = prefs.getBoolean("acra.aprooved");
        if (!isApproved()) {
            active = false;
            return;
        }

        active = true;

        if (usageStats == null) {
            usageStats = new UsageStats();
            usageStats.init(ctx);
        }

        deviceInfo = DeviceInfo.create(ctx);

        if (reportDb == null) {
            reportDb = new ReportDatabase();
            reportDb.open(context);
        }
        if (resourceDb == null) {
            resourceDb = new ResourceDatabase();
            resourceDb.open(context);
        }

        pendingEnergyEntries = new ArrayList();
        if (this.pendingEnergyEntries != null) {
            this.pendingEnergyEntries.clear();
        }

        if (prefs.getBoolean("bms.first.run.update2")) {
            submitInterval = 900000;
            prefs.putInt("aur.submit.interval", submitInterval.intValue());
            prefs.putBoolean("bms.first.run.update2", false);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CAMERA_BUTTON);
        filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        context.registerReceiver(this, filter);

        IntentFilter appsfilter = new IntentFilter();
        appsfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appsfilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appsfilter.addCategory(Intent.CATEGORY_DEFAULT);
        appsfilter.addDataScheme("package");
        context.registerReceiver(this, appsfilter);

        IntentFilter inFilter = new IntentFilter();
        inFilter.addAction("extra.add.energy.bug.app");
        context.registerReceiver(this, inFilter);

        submitHandler.postDelayed(submitRunnable, submitInterval.intValue());
        batteryHandler.postDelayed(batteryRunnable, 0L);
    }

    private void loadIntervals() {
        submitInterval = prefs.getInt("aur.submit.interval");
        batteryInterval = prefs.getInt("aur.battery.interval");
    }

    public void uninit() {
        log.log("uninit");

        if (pendingEnergyEntries != null) {
            pendingEnergyEntries.clear();
        }

        if (!active) {
            return;
        }

        batteryHandler.removeCallbacks(this.batteryRunnable);
        submitHandler.removeCallbacks(this.submitRunnable);

        if (context != null) {
            context.unregisterReceiver(this);
            context = null;
        }

        if (reportDb != null) {
            reportDb.close();
            reportDb = null;
        }

        if (resourceDb != null) {
            resourceDb.close();
            resourceDb = null;
        }

        prefs = null;
        if (usageStats != null) {
            usageStats.close();
            usageStats = null;
        }
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (!isApproved()) return;

        try {
            if (intent.getAction().equals("extra.add.energy.bug.app")) {
                if (pendingEnergyEntries != null) {
                    String packageName = intent.getStringExtra("extra.energy.package");
                    boolean[] energyActions = intent.getBooleanArrayExtra("extra.energy.settings");

                    int id = 1;
                    for (boolean conf : energyActions) {
                        if (!conf) {
                            EnergyBugEntry entry = new EnergyBugEntry(this);
                            entry.packageName = packageName;
                            entry.value = id;
                            pendingEnergyEntries.add(entry);
                        }
                        id++;
                    }
                }
            } else {
                String type = getEventType(intent);
                String name = getEventName(intent);
                long extra = getEventValue(intent);


                if (reportDb != null) {
                    reportDb.insertReport(System.currentTimeMillis() / 1000L, type, name, extra);
                }
            }
        } catch (Exception ex) {
            this.log.log("AUReportsCollector:onReceive():exception: %s", ex.getMessage());
        }
    }

    public void maybeSubmitReports() {

        if (!this.active) return;

        if (!isNetworkConnected()) return;

        if (!isApproved()) return;

        long lastSubmit = prefs.getLong("aur.lastsubmit");
        long time = System.currentTimeMillis() / 1000L;
        if (time - lastSubmit < this.submitInterval.intValue() / 1000) {
            return;
        }

        try {
            ReportSubmitTask task = new ReportSubmitTask(this);
            task.execute(time);
        } catch (Exception e) {
        }
    }

    final void flushBatteryStats() {
        try {
            usageStats.refresh();

            List records = new ArrayList();

            for (int i = 0; i < usageStats.count(); i++) {
                UsageRecord record = usageStats.getRecord(i);

                if (record == null) continue;

                if (record.state == 0) {
                    records.add(record);
                }
            }

            resourceDb.insertRecords(records);

        } catch (Exception ex) {
            log.log("flushBatteryStats: %s", ex.getMessage());
        }
    }

    final void fetchSettings() {


        try {
            DeviceInfo deviceInfo = DeviceInfo.create(context);

            JSONObject payload = new JSONObject();
            payload.put("id", deviceInfo.getAndroidId());
            payload.put("type", "settings");

            String re = postRequest(payload);

            if (re == null || re.equals("")) return;

            JSONObject json = new JSONObject(re);

            prefs.putInt("aur.submit.interval", (Integer) json.get("submitInterval"));
            prefs.putInt("aur.battery.interval", (Integer) json.get("batteryInterval"));

            if (json.opt("BMS") != null)
                prefs.putBoolean("aur.battery.update.event", (Boolean) json.get("BMS"));

            loadIntervals();

        } catch (Exception ex) {

        }
    }

    /**
     * Submits the static device details to the reporting back-end.
     *
     * @return true for successful submit, false otherwise
     */
    final boolean submitDeviceInfo() {

        DeviceInfo deviceInfo = DeviceInfo.create(this.context);
        String id = deviceInfo.getAndroidId();

        try {
            JSONObject payload = new JSONObject();

            payload.put("id", id);
            payload.put("name", deviceInfo.getDeviceName());
            payload.put("os", deviceInfo.getOsVersion());
            payload.put("rooted", deviceInfo.isRooted());
            payload.put("totalRAM", deviceInfo.getTotalRam());
            payload.put("freeRAM", deviceInfo.getFreeRam());
            payload.put("totalSpace", deviceInfo.getTotalSpace());
            payload.put("freeSpace", deviceInfo.getFreeSpace());

            payload.put("cpuVersion", deviceInfo.getCpuVersion());
            payload.put("cpuSpeed", deviceInfo.getCpuSpeed());
            payload.put("batteryMinTemp", deviceInfo.getBatteryMinTemp());
            payload.put("batteryMaxTemp", deviceInfo.getBatteryMaxTemp());

            payload.put("batteryCapacity", deviceInfo.getBatteryCapacity());
            payload.put("accounts", deviceInfo.getAccountCount());

            return postPayload(payload, "device");

        } catch (Exception ex) {
            this.log.log("submitStaticInfo: %s", ex.getMessage());
        }
        return false;
    }

    final boolean submitEnergyBugs() {
        try {
            boolean ok = true;
            if ((this.pendingEnergyEntries != null) && (!this.pendingEnergyEntries.isEmpty())) {
                JSONObject payload = new JSONObject();
                JSONArray list = new JSONArray();

                Iterator iterator = this.pendingEnergyEntries.iterator();
                while (iterator.hasNext()) {
                    EnergyBugEntry e = (EnergyBugEntry) iterator.next();

                    JSONObject entry = new JSONObject();
                    entry.put("id", this.deviceInfo.getAndroidId());
                    entry.put("name", e.packageName);
                    entry.put("type", 1);
                    entry.put("value", e.value);
                    list.put(entry);
                }
                payload.put("applications", list);

                ok = postPayload(payload, "energy_apps");

                if (ok) {
                    this.pendingEnergyEntries.clear();
                }
            }
            return ok;
        } catch (Exception e) {
            this.log.log("submitEnergyBugs: %s", e.getMessage());
        }
        return false;
    }

    final boolean submitAppsInfo() {
        DeviceInfo deviceInfo = DeviceInfo.create(this.context);
        try {
            JSONObject payload = new JSONObject();
            JSONArray list = new JSONArray();

            List apps = deviceInfo.getInstalledApps();

            if ((apps.isEmpty()) || (this.packageManager == null)) {
                return false;
            }
            for (NamedPackage pkg : (List<NamedPackage>) deviceInfo.getInstalledApps()) {
                try {
                    boolean isSystem = false;
                    ApplicationInfo details = this.packageManager.getApplicationInfo(pkg.getPackageName(), PackageManager.GET_META_DATA);
                    if ((details.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        isSystem = true;
                    }
                    JSONObject entry = new JSONObject();
                    entry.put("name", pkg.getPackageName());
                    entry.put("system", isSystem);
                    list.put(entry);
                } catch (Exception e) {
                }
            }
            payload.put("applications", list);

            return postPayload(payload, "apps");
        } catch (Exception ex) {
            this.log.log("submitAppsInfo: %s", ex.getMessage());
        }
        return false;
    }

    final boolean submitResources(long time) {
        int count = 0;

        while (hasResourceEntries(time)) {
            int sent = submitResourceBatch(time);

            count += sent;

            if (sent <= 0) break;
            removeFirstResources(sent);
        }

        return (count > 0);
    }

    private boolean hasResourceEntries(long time) {
        boolean contains = false;

        try {
            contains = resourceDb.hasEntriesBefore(time);
        } catch (Exception ex) {
            log.log("containsEntries: %s", ex.getMessage());
        }

        return contains;
    }

    private int submitResourceBatch(long time) {
        try {
            List entries = resourceDb.getEntriesBefore(time);
            JSONObject payload = new JSONObject();
            payload.put("id", this.deviceInfo.getAndroidId());
            JSONArray list = new JSONArray();

            for (ResourceEntry e : (List<ResourceEntry>) entries) {

                JSONObject entry = new JSONObject();
                entry.put("app", e.getPackageName());
                entry.put("type", e.getType());
                entry.put("period", e.getPeriod());
                entry.put("value", e.getValue());
                entry.put("time", e.getTime());
                list.put(entry);
            }

            payload.put("resources", list);

            if (postPayload(payload, "resources")) {
                return entries.size();
            }

        } catch (Exception ex) {
            log.log("submitFirstEntries: %s", ex.getMessage());
        }

        return 0;
    }

    private void removeFirstResources(int elems) {
        try {
            resourceDb.removeFirst(elems);
        } catch (Exception ex) {
            log.log("removeFirstEntries: %s", ex.getMessage());
        }
    }

    final boolean submitReportEntries(long time) {
        int count = 0;

        while (hasReportEntries(time)) {
            int sent = submitReportBatch(time);

            count += sent;

            if (sent <= 0) break;
            removeFirstReports(sent);
        }

        return (count > 0);
    }

    private boolean hasReportEntries(long time) {
        boolean contains = false;

        try {
            contains = reportDb.hasEntriesBefore(time);
        } catch (Exception ex) {
            log.log("containsEntries: %s", ex.getMessage());
        }

        return contains;
    }

    private int submitReportBatch(long time) {
        try {
            List entries = reportDb.getEntriesBefore(time);
            JSONObject payload = new JSONObject();
            payload.put("id", this.deviceInfo.getAndroidId());
            JSONArray list = new JSONArray();

            for (ReportEntry e : (List<ReportEntry>) entries) {

                JSONObject entry = new JSONObject();
                entry.put("time", e.getTime());
                entry.put("type", e.getType());
                entry.put("info", e.getInfo());
                entry.put("extra", e.getExtra());
                list.put(entry);
            }

            payload.put("reports", list);

            if (postPayload(payload, "reports")) {
                return entries.size();
            }

        } catch (Exception ex) {
            log.log("submitFirstEntries: %s", ex.getMessage());
        }

        return 0;
    }

    private void removeFirstReports(int elems) {
        try {
            reportDb.removeFirst(elems);
        } catch (Exception ex) {
            log.log("removeFirstEntries: %s", ex.getMessage());
        }
    }

    private boolean postPayload(JSONObject payload, String type) {
        try {
            payload.put("type", type);

            HttpClient client = HttpClientFactory.create();
            HttpPost post = new HttpPost(reportingUrl);
            post.setHeader("Content-Type", "application/json");

            post.setEntity(new org.apache.http.entity.ByteArrayEntity(payload.toString().getBytes()));

            HttpEntity entity = client.execute(post).getEntity();
            String re = readStream(entity.getContent());
            if (re.contains("OK")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private String postRequest(JSONObject payload) throws IOException {
        HttpClient client = HttpClientFactory.create();
        HttpPost post = new HttpPost(reportingUrl);
        post.setHeader("Content-Type", "application/json");

        post.setEntity(new org.apache.http.entity.ByteArrayEntity(payload.toString().getBytes()));

        HttpEntity entity = client.execute(post).getEntity();
        return readStream(entity.getContent());
    }


    private String readStream(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    private String getEventType(Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            return "install";
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            return "uninstall";
        } else {
            return "action";
        }
    }

    private String getEventName(Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) ||
                intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

            return intent.getDataString().replace("package:", "");
        } else {
            return intent.getAction().replace("android.intent.action.", "");
        }
    }

    private long getEventValue(Intent intent) {
        if (intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED") ||
                intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {

            return stats.getLong("battery.level");
        } else {
            return 0;
        }
    }

    final void clearOldEntries() {
        long time = System.currentTimeMillis() / 1000;
        time = time - 432000;
        try {
            reportDb.deleteOlderThan(time);
            resourceDb.deleteOlderThan(time);
        } catch (Exception ex) {
            log.log("clearOlderEntries error: %s", ex.getMessage());
        }

    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnected = activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED;
        return isConnected;
    }

    private boolean isApproved() {
        return approved;
    }
}
