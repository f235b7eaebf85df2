/*
 * Helpers that walk the app under Robolectric as a user would. dashboard accepts the EULA and
 * opens the dashboard. open and started consume the newest started-activity intent, check its
 * class and build that screen from it, so each call must match the screen the last click started.
 * until turns the main looper for work posted from background threads, while offline, install and
 * caption shape the device or read what a screen shows.
 */
package com.lantavia.tuneup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import app.usage.monitor.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Walks the app as a user does: from the launcher through the EULA to the dashboard, and on to
 * the screens that the dashboard opens.
 */
public final class App {

    public static android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static PreferenceStore prefs() {
        // A new PreferenceStore on every call, built on the test application's context.
        return new PreferenceStore(context());
    }

    /** Accepts the EULA at the launcher (with the anonymous-data box as given) and opens the dashboard. */
    public static DashboardActivity dashboard(boolean anonymousData) {
        // StatFs for /data/ answers with a total of 1024000 blocks, 614400 free and 614400
        // available, so screens that read storage space get fixed values.
        ShadowStatFs.registerStats("/data/", 1024000, 614400, 614400);
        EulaFirstActivity eula = Robolectric.buildActivity(EulaFirstActivity.class).setup().get();
        ((android.widget.CheckBox) eula.findViewById(R.id.anonimousCheck)).setChecked(anonymousData);
        eula.findViewById(R.id.btn_acceptEula).performClick();
        return open(eula, DashboardActivity.class);
    }

    /** The next activity that was started, which must be of the given class, created and shown. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = started(type);
        // The started intent is passed in so the screen sees the extras it was started with.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The newest started activity's intent, which must be for the given class. */
    public static Intent started(Class<?> type) {
        Intent intent = next();
        // Fails the test when the newest started screen is of another class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the alert box to open and returns its message. */
    public static String alert() {
        until(() -> {
            // peek leaves the intent in place so that next() below can consume it.
            Intent newest = shadowOf(context()).peekNextStartedActivity();
            return newest != null && newest.getComponent() != null
                    && AlertActivity.class.getName().equals(newest.getComponent().getClassName());
        });
        return next().getStringExtra("message");
    }

    /** Consumes the newest started activity's intent; later calls go back in time. */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void offline() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            // Every network the manager lists is marked disconnected, so the app's connectivity
            // checks see no connection.
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    /** Installs a package whose size query answers with the given data, code and cache bytes. */
    public static android.content.pm.PackageStats install(String name, long data, long code, long cache, int flags) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.sourceDir = "/data/app/" + name + ".apk";
        // FLAG_INSTALLED is always added to the flags passed in.
        info.applicationInfo.flags = flags | android.content.pm.ApplicationInfo.FLAG_INSTALLED;
        android.content.pm.PackageStats stats = new android.content.pm.PackageStats(name);
        stats.dataSize = data;
        stats.codeSize = code;
        stats.cacheSize = cache;
        // The stats are registered with the package so the package manager's size query answers
        // with them.
        shadowOf(context().getPackageManager()).addPackage(info, stats);
        return stats;
    }

    /** The word shown beside or over a control: the shown TextView that shares its parent. */
    public static String caption(android.view.View control) {
        android.view.ViewGroup parent = (android.view.ViewGroup) control.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            android.view.View child = parent.getChildAt(i);
            // Takes the first shown TextView sibling; the result is null when the parent has none.
            if (child != control && child instanceof android.widget.TextView && child.isShown()) {
                return ((android.widget.TextView) child).getText().toString();
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for work that background threads post. */
    public static void until(java.util.function.BooleanSupplier condition) {
        // A 20-second limit turns a condition that never holds into a test failure.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Runs everything queued on the main looper, where background threads post their
            // results.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep gives background threads time to finish before the next check.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more pass runs anything posted by the step that made the condition true.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private App() {
    }
}
