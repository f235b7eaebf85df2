/*
 * Exercises the data-plan tracking of TuneupService against a fake network interface. plan stores
 * a plan in the preferences and the plan database, start points the service's counter reads at
 * files in a temporary folder, and each test writes new totals with counters and calls
 * updateTraffic. The checks cover the returned and stored usage, today's database row,
 * notification 1001 at the alert and at the quota, the switch-off of mobile data, the move to the
 * next interval by DataplanAlarm, the row refresh interval and a disabled plan.
 */
package com.lantavia.tuneup.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.lantavia.tuneup.App;
import com.lantavia.tuneup.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;

import app.usage.monitor.DailyUsage;
import app.usage.monitor.DataplanDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TuneupServiceTest {

    static final long MB = 1024 * 1024;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File statistics;

    /** Stores a plan that started the given number of days ago: 10 MB a month, alert at 5 MB. */
    static void plan(int daysAgo, boolean disable3g) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, -daysAgo);
        App.prefs().putLong("dataplan.start", start.getTimeInMillis());
        App.prefs().putLong("dataplan.qsize", 10L);
        App.prefs().putLong("dataplan.qtype", 0L);
        App.prefs().putLong("dataplan.isize", 1L);
        App.prefs().putLong("dataplan.itype", 1L);
        App.prefs().putLong("dataplan.asize", 5 * MB);
        App.prefs().putLong("dataplan.rsize", 0L);
        App.prefs().putBoolean("dataplan.disable.3g", disable3g);
        App.prefs().putBoolean("dataplan.enabled", true);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        // The database gets its day rows for the month from start; with start two days back, row 2
        // of loadRecords is today's, which the tests read.
        DataplanDatabase rows = new DataplanDatabase(App.context());
        rows.initPeriod(start.getTime(), end.getTime());
        rows.close();
    }

    /** Starts the service with its interface's kernel counters read from a folder of the run. */
    TuneupService start() throws Exception {
        statistics = new File(folder.getRoot(), "iface/statistics");
        statistics.mkdirs();
        counters(0, 0);
        TuneupService service = Robolectric.buildService(TuneupService.class).create().get();
        Field stats = TuneupService.class.getDeclaredField("trafficStats");
        stats.setAccessible(true);
        Field iface = DataPlanUsage.class.getDeclaredField("m_interface");
        iface.setAccessible(true);
        // /sys/class/net/<interface>/statistics resolves into the run's folder
        iface.set(stats.get(service), "../../.." + statistics.getParent());
        return service;
    }

    /**
     * Valid only after start, which creates the folder; both files are overwritten with cumulative
     * totals, so counters(8 * MB, 2 * MB) means 10 MB in all.
     */
    void counters(long rx, long tx) throws IOException {
        Files.write(new File(statistics, "rx_bytes").toPath(), Long.toString(rx).getBytes());
        Files.write(new File(statistics, "tx_bytes").toPath(), Long.toString(tx).getBytes());
    }

    @Test
    public void countsTrafficAndWarnsAtTheAlertAndTheQuota() throws Exception {
        plan(2, true);
        TuneupService service = start();
        // The first update takes the zero counters; 4 MB received plus 1 MB and one byte sent then
        // put usage one byte past the 5 MB alert, so notification 1001 appears and opens
        // NetworkActivity.
        service.updateTraffic();
        counters(4 * MB, MB + 1);
        assertEquals(5 * MB + 1, service.updateTraffic());
        assertEquals(5 * MB + 1, (long) App.prefs().getLong("dataplan.counter"));
        DailyUsage today = (DailyUsage) new DataplanDatabase(App.context()).loadRecords().get(2);
        assertEquals(5 * MB + 1, today.getBytes());
        Notification alert = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertEquals(service.getString(R.string.network_notification), alert.tickerText.toString());
        assertEquals("com.lantavia.tuneup.NetworkActivity", shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());

        // Mobile data is switched on so that its switch-off can be seen: totals of 8 MB and 2 MB
        // make exactly the 10 MB quota, which must disable data and the plan, show a toast and
        // point notification 1001 at the wireless settings.
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
        counters(8 * MB, 2 * MB);
        service.updateTraffic();
        assertFalse(((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
        assertFalse(App.prefs().getBoolean("dataplan.enabled"));
        assertEquals(service.getString(R.string.network_3g_autodisabled), ShadowToast.getTextOfLatestToast());
        Notification quota = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(quota.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void movedMarkerMovesTheAlert() throws Exception {
        plan(2, false);
        TuneupService service = start();
        service.updateTraffic();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The marker is read again on each update: at 6 MB, past the old 5 MB but under the new 8
        // MB, no notification exists yet, and 9 MB raises it.
        App.prefs().putLong("dataplan.asize", 8 * MB);
        counters(6 * MB, 0);
        service.updateTraffic();
        assertNull(shadowOf(manager).getNotification(1001));
        counters(9 * MB, 0);
        service.updateTraffic();
        assertEquals(service.getString(R.string.network_notification), shadowOf(manager).getNotification(1001).tickerText.toString());
    }

    @Test
    public void endedIntervalStartsTheNextOne() throws Exception {
        // The plan is stored after start here; starting 40 days back, longer than any month, its
        // one-month interval has already ended when DataplanAlarm runs.
        TuneupService service = start();
        plan(40, false);
        App.prefs().putLong("dataplan.counter", 7 * MB);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(App.prefs().getLong("dataplan.start"));
        next.add(Calendar.MONTH, 1);

        new DataplanAlarm().onReceive(service, new Intent());

        assertEquals(next.getTimeInMillis(), (long) App.prefs().getLong("dataplan.start"));
        assertEquals(0L, (long) App.prefs().getLong("dataplan.counter"));
        Calendar end = (Calendar) next.clone();
        end.add(Calendar.MONTH, 1);
        // Months differ in length and a daylight-saving change shifts the span by an hour, so the
        // day count is rounded: 30 days less an hour is 29.96, giving 30 rows.
        long days = Math.round((end.getTimeInMillis() - next.getTimeInMillis()) / 86400000.0);
        assertEquals(days, new DataplanDatabase(App.context()).loadRecords().size());
    }

    @Test
    public void dailyRowIsWrittenAtMostOncePerRefreshInterval() throws Exception {
        plan(2, false);
        TuneupService service = start();
        service.updateTraffic();
        counters(MB, 0);
        service.updateTraffic();
        // 3600000 ms is one hour; the row was written at 1 MB moments ago, so the 2 MB total is
        // returned but not yet written to today's row.
        App.prefs().putLong("dataplan.rsize", 3600000L);
        counters(2 * MB, 0);
        assertEquals(2 * MB, service.updateTraffic());
        DailyUsage today = (DailyUsage) new DataplanDatabase(App.context()).loadRecords().get(2);
        assertEquals(MB, today.getBytes());
    }

    @Test
    public void destroyedServiceLeavesNoReceiverRegistered() {
        Robolectric.buildService(TuneupService.class).create().destroy();
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(App.context()).getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver instanceof BmsNotificationReceiver);
        }
    }

    @Test
    public void disabledPlanCountsNothing() throws Exception {
        plan(2, false);
        TuneupService service = start();
        service.updateTraffic();
        // Turning the plan off after the baseline makes the next 3 MB count as nothing, both in
        // the return value and in the stored counter.
        App.prefs().putBoolean("dataplan.enabled", false);
        counters(3 * MB, 0);
        assertEquals(0, service.updateTraffic());
        assertEquals(0L, (long) App.prefs().getLong("dataplan.counter"));
    }
}
