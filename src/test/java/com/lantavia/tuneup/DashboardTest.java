/*
 * Drives the dashboard activity under Robolectric and checks its start-up work, the status banner,
 * the tiles and the options menu. Each test builds the screen through App.dashboard. It then feeds
 * battery broadcasts, storage stats and preferences, and reads back the banner's background
 * resource and text. Launched intents are read one at a time through App.next, so a test that does
 * not care about the initial tour launch drains it before clicking. Offline behaviour is checked
 * by switching the helper offline and expecting an AlertActivity with a message extra instead of
 * the normal screen.
 */
package com.lantavia.tuneup;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.lantavia.smartbattery.core.SmartBatteryService;
import com.lantavia.tuneup.core.TuneupService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.usage.monitor.CrashLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Maps the charging flag onto the plugged value that BatteryTest.battery takes: true sends AC
     * power and false sends 0, which is unplugged.
     */
    private static void battery(DashboardActivity dashboard, int level, boolean charging) {
        BatteryTest.battery(dashboard, level, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0);
    }

    /**
     * Checks both halves of the banner, because the colour and the wording are set apart. The
     * container background must have been inflated from the given drawable resource, and the
     * status text must equal the given string resource.
     */
    private static void assertBanner(DashboardActivity dashboard, int drawable, int text) {
        View container = dashboard.findViewById(R.id.dashboardStatusContainer);
        assertEquals(drawable, shadowOf(container.getBackground()).getCreatedFromResId());
        assertEquals(dashboard.getString(text), ((TextView) dashboard.findViewById(R.id.dashboardStatus)).getText().toString());
    }

    @Test
    public void dashboardStartsServicesTourAndShowsTheBanner() {
        // Even with consent false, the dashboard must install the crash logger as the default
        // handler, queue the tour, set getting.started and start both services.
        // getNextStartedService pops services first in, first out, so the two service asserts also
        // fix their start order.
        DashboardActivity dashboard = App.dashboard(false);

        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogger);
        assertEquals(GettingStartedActivity.class.getName(), App.next().getComponent().getClassName());
        assertTrue(App.prefs().getBoolean("getting.started"));
        assertEquals(TuneupService.class.getName(), shadowOf(dashboard).getNextStartedService().getComponent().getClassName());
        assertEquals(SmartBatteryService.class.getName(), shadowOf(dashboard).getNextStartedService().getComponent().getClassName());
        // The id_BMS_ad view is shown while getBDMSBox starts invisible; the tile test still
        // clicks the hidden box, since performClick does not look at visibility.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.id_BMS_ad).getVisibility());
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.getBDMSBox).getVisibility());

        // the clean-up has never run: yellow
        battery(dashboard, 80, false);
        assertBanner(dashboard, R.drawable.status_container_yellow, R.string.dashboard_device_is_not_safe);

        // Once cleanup.runned is set, 81 % unplugged gives green. 5 % unplugged gives red with the
        // same not-safe text the yellow case uses, so only the drawable tells red from yellow.
        App.prefs().putBoolean("cleanup.runned", true);
        battery(dashboard, 81, false);
        assertBanner(dashboard, R.drawable.status_container_green, R.string.dashboard_device_is_safe);

        battery(dashboard, 5, false);
        assertBanner(dashboard, R.drawable.status_container_red, R.string.dashboard_device_is_not_safe);

        // a low battery counts only while not charging
        battery(dashboard, 5, true);
        assertBanner(dashboard, R.drawable.status_container_green, R.string.dashboard_device_is_safe);
    }

    @Test
    public void bannerFollowsFreeSpaceAndDataPlanLeft() {
        // Clean-up is marked done first, so neither banner below can come from the clean-up rule.
        App.prefs().putBoolean("cleanup.runned", true);
        DashboardActivity dashboard = App.dashboard(false);
        // registerStats takes total, free and available blocks. 200000 of 1000000 is 20 % free,
        // which turns an otherwise green state (90 %, cleaned) yellow.
        org.robolectric.shadows.ShadowStatFs.registerStats("/data/", 1000000, 200000, 200000);
        battery(dashboard, 90, false);
        assertBanner(dashboard, R.drawable.status_container_yellow, R.string.dashboard_device_is_not_safe);

        // Free space rises to 60 % and charging rules the battery out, so the red banner can only
        // come from the data plan. 95 MB counted against a quota of 100 of type 0 is 95 % used.
        org.robolectric.shadows.ShadowStatFs.registerStats("/data/", 1000000, 600000, 600000);
        App.prefs().putBoolean("dataplan.enabled", true);
        App.prefs().putLong("dataplan.qsize", 100L);
        App.prefs().putLong("dataplan.qtype", 0L);
        App.prefs().putLong("dataplan.counter", 95L * 1024 * 1024);
        battery(dashboard, 90, true);
        assertBanner(dashboard, R.drawable.status_container_red, R.string.dashboard_device_is_not_safe);
    }

    @Test
    public void tilesOpenTheirScreens() {
        DashboardActivity dashboard = App.dashboard(false);
        // Drains the tour launch queued at start-up, so the next App.next sees the tile's intent.
        App.next();
        // tiles and words are parallel arrays: index i pairs a tile id with the caption string it
        // must show.
        int[] tiles = {R.id.batteryIcon, R.id.cleanIcon, R.id.networkIcon, R.id.getSBIcon};
        int[] words = {R.string.dashboard_power_management, R.string.dashboard_disk_utilities,
                R.string.dashboard_network_traffic, R.string.dashboard_get_safebox};
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(dashboard.getString(words[i]), App.caption(dashboard.findViewById(tiles[i])));
        }

        dashboard.findViewById(R.id.batteryIcon).performClick();
        assertEquals(EconomyActivity.class.getName(), App.next().getComponent().getClassName());
        dashboard.findViewById(R.id.cleanIcon).performClick();
        assertEquals(CleanUpActivity.class.getName(), App.next().getComponent().getClassName());
        dashboard.findViewById(R.id.networkIcon).performClick();
        assertEquals(NetworkActivity.class.getName(), App.next().getComponent().getClassName());
        dashboard.findViewById(R.id.getSBIcon).performClick();
        // This tile opens a VIEW intent rather than a screen of this app, so only the action is
        // checked.
        assertEquals(Intent.ACTION_VIEW, App.next().getAction());
        dashboard.findViewById(R.id.id_BMS_ad).performClick();
        assertEquals(EolActivity.class.getName(), App.next().getComponent().getClassName());

        // no store app: the web store address, which a browser opens
        String web = "http://market.android.com/details?id=com.lantavia.security&referrer=utm_source%3DTune-Up%26utm_medium%3Dicon%26utm_campaign%3DTune-Up";
        // Registers a browser activity for exactly the web address. With activity checking on,
        // only that intent can start, and any launch nothing resolves is refused, so the click
        // must fall back to this address.
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(web)), browser);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        dashboard.findViewById(R.id.getBDMSBox).performClick();
        // Checking is switched off straight after the click, so later launches in this test are
        // recorded whether or not anything resolves them.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals(web, App.next().getDataString());

        // Offline, the same tile that opened a VIEW intent starts AlertActivity instead, with the
        // share wording as its message extra.
        App.offline();
        dashboard.findViewById(R.id.getSBIcon).performClick();
        Intent alert = App.next();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(dashboard.getString(R.string.dashboard_internet_needed_share), alert.getStringExtra("message"));
    }

    @Test
    public void menuOpensItsScreens() {
        DashboardActivity dashboard = App.dashboard(false);
        App.next();
        // ids and screens are parallel: menu item i must return true from clickMenuItem and start
        // screens[i].
        int[] ids = {1, 2, 3, 4, 5};
        Class<?>[] screens = {AboutActivity.class, EulaActivity.class, LoginActivity.class, ShareActivity.class, GettingStartedActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(shadowOf(dashboard).clickMenuItem(ids[i]));
            assertEquals(screens[i].getName(), App.next().getComponent().getClassName());
        }

        // With a stored bd.token, item 3 opens RegistrationActivity instead of LoginActivity.
        App.prefs().putString("bd.token", "t0k");
        shadowOf(dashboard).clickMenuItem(3);
        assertEquals(RegistrationActivity.class.getName(), App.next().getComponent().getClassName());

        // Item 6 with both values stored fills the dashboard_mybiturl format with the mail first
        // and the token second, and the whole data string is compared.
        App.prefs().putString("bd.mail", "me@mail.example");
        shadowOf(dashboard).clickMenuItem(6);
        assertEquals(String.format(dashboard.getString(R.string.dashboard_mybiturl), "me@mail.example", "t0k"),
                App.next().getDataString());
    }

    @Test
    public void feedbackAfterLoginOpensThePage() {
        DashboardActivity dashboard = App.dashboard(false);
        App.next();
        // Without stored credentials, item 6 sends the user to LoginActivity.
        shadowOf(dashboard).clickMenuItem(6);
        assertEquals(LoginActivity.class.getName(), App.next().getComponent().getClassName());

        App.prefs().putString("bd.mail", "me@mail.example");
        App.prefs().putString("bd.token", "t0k");
        // No menu click follows the stored credentials. The page launch after pause and resume
        // therefore shows that the earlier item 6 request is kept and acted on when the dashboard
        // resumes.
        dashboard.onPause();
        dashboard.onResume();
        assertEquals(String.format(dashboard.getString(R.string.dashboard_mybiturl), "me@mail.example", "t0k"),
                App.next().getDataString());
    }

    @Test
    public void offlineMenuItemsShowAlerts() {
        DashboardActivity dashboard = App.dashboard(false);
        App.next();
        App.offline();
        // ids and messages are parallel: offline, menu items 3, 4 and 6 must each start an alert
        // carrying its own message, while items 1, 2 and 5 are not checked here.
        int[] ids = {3, 4, 6};
        int[] messages = {R.string.dashboard_internet_needed_mybit, R.string.dashboard_internet_needed_share,
                R.string.dashboard_internet_needed_feedback};
        for (int i = 0; i < ids.length; i++) {
            shadowOf(dashboard).clickMenuItem(ids[i]);
            assertEquals(dashboard.getString(messages[i]), App.next().getStringExtra("message"));
        }
    }
}
