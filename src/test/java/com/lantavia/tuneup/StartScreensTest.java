/*
 * Covers the smaller screens: the getting-started tour, the end-of-life offer, sharing, alerts,
 * help, about and licence screens, analytics consent, start on boot and the one-time promotion
 * notification. Screens are reached through the dashboard with App.open, or through App.started
 * where the launching intent matters, and are built directly with Robolectric where it does not.
 * Store and share fallbacks are driven by registering resolve infos and by checkActivities, which
 * makes launches that nothing resolves fail.
 */
package com.lantavia.tuneup;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.lantavia.tuneup.core.BootUpReceiver;
import com.lantavia.tuneup.core.TuneupService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /**
     * Sends down, move and up events 10 ms apart along y = 200. Going from 300 to 20 is a leftward
     * fling of 280 px in 20 ms, which turns to the next page, and the reverse turns back.
     */
    private static void fling(GettingStartedActivity tour, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        tour.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        tour.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        tour.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void tourFlipsPagesAndFinishesAfterTheLast() {
        App.dashboard(false);
        Intent intent = App.started(GettingStartedActivity.class);
        ActivityController<GettingStartedActivity> controller = Robolectric.buildActivity(GettingStartedActivity.class, intent).setup();
        GettingStartedActivity tour = controller.get();
        ViewFlipper flipper = (ViewFlipper) tour.findViewById(R.id.viewFlipper1);
        // Page dots: the first uses the active drawable and the second the inactive one, until the
        // first fling swaps them.
        assertEquals(R.drawable.getting_started_active, BatteryTest.drawable(tour.getWindow().getDecorView(), R.id.imgPag1));
        assertEquals(R.drawable.getting_started_inactive, BatteryTest.drawable(tour.getWindow().getDecorView(), R.id.imgPag2));

        fling(tour, 300, 20);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(R.drawable.getting_started_active, BatteryTest.drawable(tour.getWindow().getDecorView(), R.id.imgPag2));
        fling(tour, 20, 300);
        assertEquals(0, flipper.getDisplayedChild());
        // Two more forward flings leave the flipper on page index 2.
        fling(tour, 300, 20);
        fling(tour, 300, 20);

        // recreate destroys and rebuilds the activity, and the page index must survive the
        // rebuild.
        controller.recreate();
        tour = controller.get();
        assertEquals(2, ((ViewFlipper) tour.findViewById(R.id.viewFlipper1)).getDisplayedChild());

        // From index 2, one fling still keeps the tour open, and the one after it finishes the
        // activity.
        fling(tour, 300, 20);
        assertFalse(tour.isFinishing());
        fling(tour, 300, 20);
        assertTrue(tour.isFinishing());
    }

    @Test
    public void eolBannerShowsTheOfferAndOpensTheStore() {
        DashboardActivity dashboard = App.dashboard(false);
        dashboard.findViewById(R.id.id_BMS_ad).performClick();
        // start_from_notification is added to the launched intent before the screen is built, and
        // EOL_NOTIFICATION_SHOWED must be set afterwards.
        Intent intent = App.started(EolActivity.class).putExtra("start_from_notification", true);
        EolActivity eol = Robolectric.buildActivity(EolActivity.class, intent).setup().get();

        // eol_message is formatted with the app name as its only argument.
        assertEquals(eol.getString(R.string.eol_message, eol.getString(R.string.app_name)),
                ((TextView) eol.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("Get our new app for free.", ((TextView) eol.findViewById(R.id.tvOffer)).getText().toString());
        assertTrue(App.prefs().getBoolean("EOL_NOTIFICATION_SHOWED"));

        // With activity checking off, the offer click is recorded as a market details intent.
        eol.findViewById(R.id.btnGetOffer).performClick();
        assertTrue(App.next().getDataString().startsWith("market://details?id=com.lantavia.security"));
        // without an app store the offer does nothing
        shadowOf(App.context()).checkActivities(true);
        // The refused launch must not finish the screen; only the close button does.
        eol.findViewById(R.id.btnGetOffer).performClick();
        assertFalse(eol.isFinishing());
        eol.findViewById(R.id.imgButtonClose).performClick();
        assertTrue(eol.isFinishing());
    }

    @Test
    public void shareUsesTheAppOrTheWebPage() {
        // A share target is registered for plain-text SEND intents, so ShareActivity can find it
        // and address its component directly.
        android.content.pm.ResolveInfo twitter = new android.content.pm.ResolveInfo();
        twitter.activityInfo = new android.content.pm.ActivityInfo();
        twitter.activityInfo.name = "com.twitter.android.PostActivity";
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        twitter.activityInfo.applicationInfo.packageName = "com.twitter.android";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(App.context().getPackageManager()).addResolveInfoForIntent(send, twitter);

        DashboardActivity dashboard = App.dashboard(false);
        shadowOf(dashboard).clickMenuItem(4);
        ShareActivity share = App.open(dashboard, ShareActivity.class);
        // Sharing through the registered app sends the share message as EXTRA_TEXT and finishes
        // the share screen.
        share.findViewById(R.id.twitterContainer).performClick();
        Intent sent = App.next();
        assertEquals("com.twitter.android.PostActivity", sent.getComponent().getClassName());
        assertEquals(share.getString(R.string.dashboard_share_message), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());

        share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        share.findViewById(R.id.facebookContainer).performClick();
        // The web fallback carries the page address already encoded, plus the share message
        // encoded with URLEncoder, so any change to the message text or its encoding shows up
        // here.
        assertEquals("http://www.facebook.com/sharer.php?u=http%3A%2F%2Fwww.vendor.example%2Fmedia%2Fhtml%2Ftuneup%2F&t="
                + java.net.URLEncoder.encode(share.getString(R.string.dashboard_share_message)), App.next().getDataString());

        share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        View decor = share.getWindow().getDecorView();
        // A touch going down outside the decor view, 50 px past its right and bottom edges, must
        // finish the share screen.
        share.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, decor.getRight() + 50, decor.getBottom() + 50, 0));
        assertTrue(share.isFinishing());
    }

    @Test
    public void alertShowsTheMessageAndTheSettingsButton() {
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class,
                new Intent().putExtra("message", "Hello")).setup().get();
        // Without a settings extra, the settings button is gone and OK just finishes the screen.
        assertEquals("Hello", ((TextView) alert.findViewById(R.id.alertMessage)).getText().toString());
        assertEquals(View.GONE, alert.findViewById(R.id.settingsButton).getVisibility());
        alert.findViewById(R.id.alertOkButton).performClick();
        assertTrue(alert.isFinishing());

        // With a settings action, the OK button is relabelled alertCancel and the settings button
        // starts an intent with exactly that action.
        alert = Robolectric.buildActivity(AlertActivity.class,
                new Intent().putExtra("message", "Hello").putExtra("settings", "android.settings.DATA_ROAMING_SETTINGS")).setup().get();
        assertEquals(alert.getString(R.string.alertCancel), ((Button) alert.findViewById(R.id.alertOkButton)).getText().toString());
        alert.findViewById(R.id.settingsButton).performClick();
        assertEquals("android.settings.DATA_ROAMING_SETTINGS", App.next().getAction());
    }

    @Test
    public void helpAboutAndEulaScreens() {
        DashboardActivity dashboard = App.dashboard(false);
        dashboard.findViewById(R.id.cleanIcon).performClick();
        CleanUpActivity cleanup = App.open(dashboard, CleanUpActivity.class);
        cleanup.findViewById(R.id.helpButton).performClick();
        HelpActivity help = App.open(cleanup, HelpActivity.class);
        // Help opened from the clean-up screen shows the disk utilities help text and the clean-up
        // header image.
        assertEquals(help.getString(R.string.dashboard_disk_utilities_help),
                ((TextView) help.findViewById(R.id.helpText)).getText().toString());
        assertEquals(R.drawable.header_cleanup,
                shadowOf(((ImageView) help.findViewById(R.id.windowsIcon)).getDrawable()).getCreatedFromResId());

        shadowOf(dashboard).clickMenuItem(1);
        AboutActivity about = App.open(dashboard, AboutActivity.class);
        // The about text is compared as a literal string, name and version together.
        assertEquals("Tune-up 1.0", ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());

        shadowOf(dashboard).clickMenuItem(2);
        // Menu item 2 opens EulaActivity, which loads the same English page as the first-run
        // screen under the eula_title heading.
        EulaActivity eula = App.open(dashboard, EulaActivity.class);
        assertEquals("file:///android_asset/eula_en.html",
                shadowOf((WebView) eula.findViewById(R.id.eula_webView)).getLastLoadedUrl());
        assertEquals(eula.getString(R.string.eula_title), ((TextView) eula.findViewById(R.id.textViewTitle)).getText().toString());
    }

    @Test
    public void analyticsOnlyWithConsent() {
        // analyticsEnabled and HITS are static and shared between tests, so both are reset at the
        // start and the flag is reset again at the end.
        BaseActivity.analyticsEnabled = false;
        GoogleAnalytics.HITS.clear();
        DashboardActivity dashboard = App.dashboard(false);
        dashboard.findViewById(R.id.cleanIcon).performClick();
        // Without consent, a tile click records no hits.
        assertTrue(GoogleAnalytics.HITS.isEmpty());

        // consent given: the next start goes through the accepted EULA to a tracked dashboard
        App.prefs().putBoolean("acra.aprooved", true);
        // The licence screen is built with consent stored, and the test expects the dashboard
        // started after it to be tracked.
        Robolectric.buildActivity(EulaFirstActivity.class).setup();
        ActivityController<DashboardActivity> visit = Robolectric.buildActivity(DashboardActivity.class,
                App.started(DashboardActivity.class)).setup();
        dashboard = visit.get();
        dashboard.findViewById(R.id.cleanIcon).performClick();
        // Pausing ends the visit, and exactly one session start and one session end must be
        // recorded, alongside the page view and the click event.
        visit.pause();
        assertEquals(1, java.util.Collections.frequency(GoogleAnalytics.HITS, "session start DashboardActivity"));
        assertEquals(1, java.util.Collections.frequency(GoogleAnalytics.HITS, "session end DashboardActivity"));
        assertTrue(GoogleAnalytics.HITS.contains("UA-XXXXXXXX-X view DashboardView"));
        assertTrue(GoogleAnalytics.HITS.contains("UA-XXXXXXXX-X event Clicks/Button/DashboardCleanUp/0"));
        BaseActivity.analyticsEnabled = false;
    }

    @Test
    public void bootStartsTheService() {
        // A boot-completed broadcast handed straight to the receiver must start TuneupService.
        new BootUpReceiver().onReceive(App.context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(TuneupService.class.getName(),
                shadowOf(App.context()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void promoNotificationIsPostedOnce() {
        // Only create is run. The broadcast below reaches the service once idleMainLooper delivers
        // it.
        Robolectric.buildService(TuneupService.class).create();
        NotificationManager manager = (NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE);

        App.context().sendBroadcast(new Intent("intent.extra.send.bms.notification"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The notification is posted under id 1004, its content intent opens a market details
        // address, and bms.notification.shown2 records that it was shown.
        Notification notification = shadowOf(manager).getNotification(1004);
        assertNotNull(notification);
        assertEquals("market://details?id=com.lantavia.clueful&referrer=utm_source%3DTune-Up%26utm_medium%3Dicon%26utm_campaign%3DTune-Up",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        assertTrue(App.prefs().getBoolean("bms.notification.shown2"));

        // After cancelAll, a second broadcast must post nothing, so the stored flag keeps the
        // notification from appearing again.
        manager.cancelAll();
        App.context().sendBroadcast(new Intent("intent.extra.send.bms.notification"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(shadowOf(manager).getNotification(1004));
    }
}
