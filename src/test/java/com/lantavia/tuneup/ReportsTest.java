/*
 * Tests background reporting: TuneupService collects broadcast events into reports.db and submits
 * them to ReportingServer, together with device, app, energy and resource data. Before each test
 * the server is started, its received map is cleared, a connected wifi network is reported and
 * aur.lastsubmit is reset. The service is then started through the dashboard so that the consent
 * choice reaches it. Main looper time is advanced with idleFor to pass the submit and battery
 * intervals, while real sleeps and App.until cover work the looper does not drive.
 */
package com.lantavia.tuneup;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.lantavia.tuneup.core.TuneupService;
import com.lantavia.tuneup.host.ReportingServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Before
    public void server() throws Exception {
        // RECEIVED is static and outlives a test, so it is cleared after every start.
        ReportingServer.start();
        ReportingServer.RECEIVED.clear();
        ConnectivityManager manager = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi is reported as connected so that a connectivity broadcast can submit; the no-wifi
        // test replaces this with null.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // this device has never sent a report
        App.prefs().putLong("aur.lastsubmit", 0L);
    }

    /** Accepts the EULA as given and starts the service the way the dashboard does. */
    static TuneupService service(boolean consent) {
        // App.dashboard receives the consent flag. The service intent it started is taken from the
        // application's started services and used to build the service with create and one
        // startCommand, flags 0 and start id 1.
        App.dashboard(consent);
        Intent start = shadowOf(App.context()).getNextStartedService();
        assertEquals(TuneupService.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildService(TuneupService.class, start).create().startCommand(0, 1).get();
    }

    static void events(Context context) {
        // Three system broadcasts whose traces the first test looks for in the sent reports:
        // screen off, power connected and an added package.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        context.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")));
    }

    static int reportRows() {
        // Returns -1 when reports.db was never created, which the no-consent test expects.
        // Otherwise it returns the row count of table test, so 0 means the file exists with no
        // rows left, as after a submission.
        File file = App.context().getDatabasePath("reports.db");
        if (!file.exists()) {
            return -1;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("select count(*) from test", null)) {
            rows.moveToFirst();
            return rows.getInt(0);
        }
    }

    static boolean received(String type) {
        return ReportingServer.RECEIVED.containsKey(type);
    }

    @Test
    public void eventsAreCollectedAndSubmittedOnTheInterval() throws Exception {
        // 600000 ms is 10 minutes and 1200000 ms is 20, so the 15-minute idle below passes only
        // the first. The final wait checks that both values end up in aur.submit.interval and
        // aur.battery.interval.
        ReportingServer.submitInterval = 600000;
        ReportingServer.batteryInterval = 1200000;
        TuneupService service = service(true);
        events(service);
        // The energy-bug broadcast carries a package and ten setting flags, with entry 7 false.
        // The energy_apps report for that package is expected to carry value 8.
        Intent bug = new Intent("extra.add.energy.bug.app").putExtra("extra.energy.package", "com.example.game")
                .putExtra("extra.energy.settings", new boolean[]{true, true, true, true, true, true, true, false, true, true});
        service.sendBroadcast(bug);
        // Waits for three rows, one per broadcast sent by events.
        App.until(() -> reportRows() == 3);
        // rows are sent once their second has passed
        Thread.sleep(1100);

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        // Waits for the settings report, then expects the reports, device and apps reports to have
        // arrived by then too.
        App.until(() -> received("settings"));

        JSONObject reports = ReportingServer.RECEIVED.get("reports").get(0);
        String sent = reports.getJSONArray("reports").toString();
        assertTrue(sent, sent.contains("SCREEN_OFF") && sent.contains("ACTION_POWER_CONNECTED") && sent.contains("com.example.added"));
        assertTrue(received("device") && received("apps"));
        // the model's name, not a core's index
        assertFalse(ReportingServer.RECEIVED.get("device").get(0).getString("cpuVersion").matches("\\d+"));
        JSONObject energy = ReportingServer.RECEIVED.get("energy_apps").get(0).getJSONArray("applications").getJSONObject(0);
        assertEquals("com.example.game", energy.getString("name"));
        assertEquals(8, energy.getInt("value"));
        // After submission the table is empty, so reportRows drops from 3 to 0.
        assertEquals(0, reportRows());
        App.until(() -> App.prefs().getInt("aur.submit.interval") == 600000
                && App.prefs().getInt("aur.battery.interval") == 1200000);
    }

    @Test
    public void connectivityChangeSubmitsAndResourcesAreSampled() throws Exception {
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) App.context().getSystemService(Context.USAGE_STATS_SERVICE);
        // A 60000 ms battery interval lets the one-minute idle below reach a resource sample.
        App.prefs().putInt("aur.battery.interval", 60000);
        TuneupService service = service(true);
        // The usage record spans now to now + 120000 ms with 90000 ms in the foreground. The
        // resources report gives these in seconds, so the value is 90 and the period is 120.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.reader").setFirstTimeStamp(now).setLastTimeStamp(now + 120000)
                .setLastTimeUsed(now + 110000).setTotalTimeInForeground(90000).build());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Thread.sleep(1100);

        // No submit-interval idle comes before this, so the connectivity broadcast is what
        // triggers the submission.
        service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        App.until(() -> received("resources"));
        JSONObject resource = ReportingServer.RECEIVED.get("resources").get(0).getJSONArray("resources").getJSONObject(0);
        assertEquals("com.example.reader", resource.getString("app"));
        assertEquals(90, resource.getLong("value"));
        assertEquals(120, resource.getLong("period"));
    }

    @Test
    public void withoutWifiHardwareAConnectivityChangeSendsNothing() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info for wifi is how this test models a device without wifi. The sleep and
        // the empty wait give any submission time to happen before the server map is checked
        // empty.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        TuneupService service = service(true);
        service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Thread.sleep(500);
        App.until(() -> true);
        assertTrue(ReportingServer.RECEIVED.isEmpty());
    }

    @Test
    public void withoutConsentNothingIsStoredOrSent() throws Exception {
        // With consent false, reports.db must never be created, so reportRows stays -1 even after
        // events, a connectivity change and 30 minutes of looper time.
        TuneupService service = service(false);
        events(service);
        service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        Thread.sleep(500);
        App.until(() -> true);
        assertEquals(-1, reportRows());
        assertTrue(ReportingServer.RECEIVED.isEmpty());
    }

    static void foreground(String packageName) {
        // Makes packageName the top activity of the only running task, which is how these tests
        // move an app into and out of the foreground.
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(packageName, packageName + ".Main");
        shadowOf((android.app.ActivityManager) App.context().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Arrays.asList(task));
    }

    @Test
    public void energyMonitorReportsAChangedSettingWhenTheAppLeaves() throws Exception {
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) App.context().getSystemService(Context.WIFI_SERVICE);
        // Wifi is on and the game is in front before the service starts. The 1500 ms sleep gives
        // the service time to record that state before it changes.
        wifi.setWifiEnabled(true);
        App.install("com.example.game", 0, 0, 0, 0);
        foreground("com.example.game");
        java.util.List<Intent> bugs = new java.util.concurrent.CopyOnWriteArrayList<Intent>();
        App.context().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                bugs.add(intent);
            }
        }, new android.content.IntentFilter("extra.add.energy.bug.app"));
        service(true);
        Thread.sleep(1500);

        // Switching wifi off and bringing the launcher forward makes the game leave with one
        // setting changed. The broadcast must name the game, with false at entry 7 while entries 0
        // and 6 stay true.
        wifi.setWifiEnabled(false);
        foreground("com.example.launcher");
        App.until(() -> !bugs.isEmpty());
        assertEquals("com.example.game", bugs.get(0).getStringExtra("extra.energy.package"));
        boolean[] unchanged = bugs.get(0).getBooleanArrayExtra("extra.energy.settings");
        assertFalse(unchanged[7]);
        assertTrue(unchanged[0] && unchanged[6]);
    }
}
