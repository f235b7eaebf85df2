/*
 * Drives the battery screen, reached by clicking the dashboard's battery icon, and the battery
 * widget against Robolectric's device services. Shared helpers open the screen, drag a view with a
 * single down-move-up gesture and post sticky battery broadcasts. The tests then check the device
 * settings that the economy and custom profiles write, the nine option boxes, the battery views at
 * given charge levels, the CPU and RAM process lists of the clean wheel, and the widget's icons
 * and receiver count. Process memory and the widget host run on the shadows named in the config.
 */
package com.lantavia.tuneup;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavia.tuneup.host.ShadowProcessMemory;
import com.lantavia.tuneup.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProcessMemory.class, ShadowWidgetHost.class})
public class BatteryTest {

    // The nine option boxes of the custom profile; aBoxStoresAllNineAndAppliesTheDevice requires
    // each of them to have its own caption.
    static final int[] BOXES = {R.id.wifistate, R.id.lightstate, R.id.bluetoothstate, R.id.autosyncstate, R.id.screentimeoutstate,
            R.id.audibleselectionstate, R.id.audibletouchtonesstate, R.id.hapticfeedbackstate, R.id.dischargedWarningState};

    // Clicks the battery icon first, then builds EconomyActivity from the intent App.started gives
    // for that class, taking it through create, start and resume.
    static ActivityController<EconomyActivity> batteryScreen() {
        DashboardActivity dashboard = App.dashboard(false);
        dashboard.findViewById(R.id.batteryIcon).performClick();
        return Robolectric.buildActivity(EconomyActivity.class, App.started(EconomyActivity.class)).setup();
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // The view is drawn once into a throwaway bitmap before the gesture; Math.max(1, ...)
        // keeps createBitmap from throwing when the view has no size yet.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
        // All three events carry time 0 and a single move, so the view sees a jump straight from
        // the start point to the end point rather than a gradual slide.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    static void battery(Context context, int level, int plugged) {
        // The scale is fixed at 100 so the level reads as a percentage, for example 50 is half
        // full; plugged 0 means on battery, while the AC and USB constants mean charging.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        // The condition is always true, so any effect here comes from App.until itself rather than
        // from waiting on the screen's state.
        App.until(() -> true);
    }

    static int drawable(View view, int id) {
        // Returns the resource id the ImageView's drawable was created from, which lets the tests
        // compare icons by R.drawable id.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void economyAndCustomProfilesSwitchTheDevice() {
        // Wi-Fi, master sync and a 60 s screen timeout are set to known values so that the economy
        // switch visibly changes each of them.
        WifiManager wifi = (WifiManager) App.context().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ContentResolver.setMasterSyncAutomatically(true);
        Settings.System.putInt(App.context().getContentResolver(), "screen_off_timeout", 60000);
        EconomyActivity screen = batteryScreen().get();
        View ticker = screen.findViewById(R.id.economyTicker);
        assertTrue(((CheckBox) screen.findViewById(R.id.wifistate)).isChecked());

        // slide to economy
        drag(ticker, ticker.getWidth() - 30, 10, 0, 10);
        // After the drag from near the right edge to x 0, economy is on, yet battery.wifi stays
        // true: the stored custom choice survives while the device's Wi-Fi is turned off.
        assertTrue(App.prefs().getBoolean("battery.economy"));
        assertTrue(App.prefs().getBoolean("battery.wifi"));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        // Economy cuts the screen timeout from the 60000 ms set above to 15000 ms.
        assertEquals(15000, Settings.System.getInt(screen.getContentResolver(), "screen_off_timeout", 0));
        // The box becomes disabled while economy holds, and it shows the device's Wi-Fi as off.
        App.until(() -> !((CheckBox) screen.findViewById(R.id.wifistate)).isEnabled());
        assertFalse(((CheckBox) screen.findViewById(R.id.wifistate)).isChecked());

        // back to custom: the stored choices return
        drag(ticker, 10, 10, ticker.getWidth() / 2, 10);
        // Dragging from x 10 to the middle selects custom again; Wi-Fi and sync come back on from
        // the stored choices, and the box is re-enabled.
        assertFalse(App.prefs().getBoolean("battery.economy"));
        assertTrue(wifi.isWifiEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        App.until(() -> ((CheckBox) screen.findViewById(R.id.wifistate)).isEnabled());
    }

    @Test
    public void aBoxStoresAllNineAndAppliesTheDevice() {
        WifiManager wifi = (WifiManager) App.context().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        EconomyActivity screen = batteryScreen().get();
        // Collecting the captions into a set checks that they all differ; remove(null) drops a box
        // without a caption, so such a box makes the count fall short of nine.
        java.util.Set<String> words = new java.util.HashSet<>();
        for (int box : BOXES) {
            words.add(App.caption(screen.findViewById(box)));
        }
        words.remove(null);
        assertEquals(BOXES.length, words.size());
        ((CheckBox) screen.findViewById(R.id.wifistate)).setChecked(false);
        // Unchecking the Wi-Fi box both switches the device's Wi-Fi off and stores false under
        // battery.wifi.
        assertFalse(wifi.isWifiEnabled());
        assertFalse(App.prefs().getBoolean("battery.wifi"));
        ((CheckBox) screen.findViewById(R.id.dischargedWarningState)).setChecked(true);
        // Reads the stored flag through a fresh Preferences on the screen, with false as the
        // default, so only a written true passes.
        assertTrue(new com.lantavia.tuneup.util.Preferences(screen).getBoolean("battery.discharged", false));
        ((CheckBox) screen.findViewById(R.id.audibletouchtonesstate)).setChecked(true);
        // The touch-tones box writes 1 into the system dtmf_tone setting.
        assertEquals(1, Settings.System.getInt(screen.getContentResolver(), "dtmf_tone", 0));
    }

    @Test
    public void batteryViewFollowsTheBroadcasts() {
        EconomyActivity screen = batteryScreen().get();
        // At 50 % on battery the test expects the b06 ball, the yellow fade, the on-battery row
        // and 10:00 left.
        battery(screen, 50, 0);
        assertTrue(screen.findViewById(R.id.batteryBallIcon).isShown());
        assertTrue(screen.findViewById(R.id.batteryHoursLeft).isShown());
        assertEquals(R.drawable.b06, drawable(screen.getWindow().getDecorView(), R.id.batteryBallIcon));
        assertEquals(R.drawable.yellow, drawable(screen.getWindow().getDecorView(), R.id.batteryFadeIcon));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.batteryOnBattery).getVisibility());
        assertEquals("10", ((TextView) screen.findViewById(R.id.batteryHoursLeft)).getText().toString());
        assertEquals("00", ((TextView) screen.findViewById(R.id.batteryMinutesLeft)).getText().toString());

        // At 15 % on AC the ball switches to b20 and the fade to green, and the on-charge row
        // appears with 03 hours shown.
        battery(screen, 15, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(R.drawable.b20, drawable(screen.getWindow().getDecorView(), R.id.batteryBallIcon));
        assertEquals(R.drawable.green, drawable(screen.getWindow().getDecorView(), R.id.batteryFadeIcon));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.batteryOnCharge).getVisibility());
        assertEquals("03", ((TextView) screen.findViewById(R.id.batteryHoursLeft)).getText().toString());
    }

    @Test
    public void cpuAndRamViewsListProcessesAndEndOne() {
        ActivityManager manager = (ActivityManager) App.context().getSystemService(Context.ACTIVITY_SERVICE);
        // The game package is installed and given a running task and a running process whose pid
        // is this JVM's own, so the process list has a real live process to read.
        App.install("com.example.game", 0, 0, 0, 0);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(manager).setTasks(Arrays.asList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.example.game",
                (int) ProcessHandle.current().pid(), null);
        shadowOf(manager).setProcesses(Arrays.asList(process));
        EconomyActivity screen = batteryScreen().get();
        View wheel = screen.findViewById(R.id.cleanWheel);
        float cx = wheel.getWidth() / 2f;

        // One gesture from (cx, 100) to (cx + 100, 0) opens the CPU view, and three seconds of
        // main-looper time let its updates run before the checks.
        drag(wheel, cx, 100, cx + 100, 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.processlist).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cpuProgress).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.cpuUsage)).getText().toString().matches("\\d+"));
        ListView list = (ListView) screen.findViewById(R.id.processlist);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("com.example.game", ((TextView) row.findViewById(R.id.appTitle)).getText().toString());
        // Ending the app goes through ActivityManager, whose shadow records the package passed to
        // killBackgroundProcesses.
        row.findViewById(R.id.endApp).performClick();
        assertEquals("com.example.game", shadowOf(manager).getBackgroundPackage());

        // Two more of the same gestures lead on to the RAM view.
        drag(wheel, cx, 100, cx + 100, 0);
        drag(wheel, cx, 100, cx + 100, 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ramProgress).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.ramUsage)).getText().toString().matches("\\d+"));

        // a minute of polling leaves no files open
        int open = new java.io.File("/proc/self/fd").list().length;
        // Idles a minute of looper time after counting this JVM's descriptors in /proc/self/fd, a
        // Linux path; a poll that leaked a file on each run would push the count past the
        // allowance of 10 checked below.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
        assertTrue(new java.io.File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void ramViewListsTheLargestFirst() throws Exception {
        // a small busy process takes more CPU than the test's own, larger, process
        Process busy = new ProcessBuilder("sh", "-c", "while :; do :; done").start();
        // The busy shell loop keeps running until the finally block destroys it, even when an
        // assertion fails.
        try {
            ActivityManager manager = (ActivityManager) App.context().getSystemService(Context.ACTIVITY_SERVICE);
            App.install("com.example.busy", 0, 0, 0, 0);
            App.install("com.example.game", 0, 0, 0, 0);
            ActivityManager.RunningTaskInfo first = new ActivityManager.RunningTaskInfo();
            first.baseActivity = new ComponentName("com.example.busy", "com.example.busy.Main");
            ActivityManager.RunningTaskInfo second = new ActivityManager.RunningTaskInfo();
            second.baseActivity = new ComponentName("com.example.game", "com.example.game.Main");
            // Busy is listed first here, so the game showing first below means the RAM view
            // reorders the processes rather than keeping this order.
            shadowOf(manager).setTasks(Arrays.asList(first, second));
            shadowOf(manager).setProcesses(Arrays.asList(
                    new ActivityManager.RunningAppProcessInfo("com.example.busy", (int) busy.pid(), null),
                    new ActivityManager.RunningAppProcessInfo("com.example.game", (int) ProcessHandle.current().pid(), null)));
            EconomyActivity screen = batteryScreen().get();
            View wheel = screen.findViewById(R.id.cleanWheel);
            float cx = wheel.getWidth() / 2f;

            // the CPU view, then the RAM view
            drag(wheel, cx, 100, cx + 100, 0);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            // idleFor only moves Robolectric's clock, so this real sleep is what lets the busy
            // loop use actual CPU time before the RAM view is read.
            Thread.sleep(500);
            drag(wheel, cx, 100, cx + 100, 0);
            drag(wheel, cx, 100, cx + 100, 0);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            ListView list = (ListView) screen.findViewById(R.id.processlist);
            View row = list.getAdapter().getView(0, null, list);
            // The game row, backed by this JVM, comes first even though busy used more CPU, so the
            // RAM view's order does not follow CPU use.
            assertEquals("com.example.game", ((TextView) row.findViewById(R.id.appTitle)).getText().toString());
        } finally {
            busy.destroy();
        }
    }

    @Test
    public void widgetShowsTheBatteryState() {
        AppWidgetManager manager = AppWidgetManager.getInstance(App.context());
        ShadowAppWidgetManager widgets = shadowOf(manager);
        int id = widgets.createWidget(BatteryWidget.class, R.layout.widget);
        // At 40 % on USB the widget shows the on-charge icon, the b17 ball and 08 hours; at 80 %
        // on battery it shows the on-battery icon and the blue fade.
        battery(App.context(), 40, BatteryManager.BATTERY_PLUGGED_USB);
        View widget = widgets.getViewFor(id);
        assertEquals(R.drawable.oncharge, drawable(widget, R.id.batteryStatusIcon));
        assertEquals(R.drawable.b17, drawable(widget, R.id.batteryBallIcon));
        assertEquals("08", ((TextView) widget.findViewById(R.id.batteryHoursLeft)).getText().toString());

        battery(App.context(), 80, 0);
        assertEquals(R.drawable.onbattery, drawable(widget, R.id.batteryStatusIcon));
        assertEquals(R.drawable.blue, drawable(widget, R.id.batteryFadeIcon));

        // another update keeps one battery receiver
        widgets.createWidget(BatteryWidget.class, R.layout.widget);
        // A second widget must not add a receiver: only receivers whose class is nested in
        // BatteryWidget are counted, and exactly one may remain.
        assertEquals(1, shadowOf(App.context()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver.getClass().getEnclosingClass() == BatteryWidget.class).count());
    }
}
