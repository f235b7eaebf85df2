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
final class App {

    static android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static PreferenceStore prefs() {
        return new PreferenceStore(context());
    }

    /** Accepts the EULA at the launcher (with the anonymous-data box as given) and opens the dashboard. */
    static DashboardActivity dashboard(boolean anonymousData) {
        ShadowStatFs.registerStats("/data/", 1000000, 600000, 600000);
        EulaFirstActivity eula = Robolectric.buildActivity(EulaFirstActivity.class).setup().get();
        ((android.widget.CheckBox) eula.findViewById(R.id.anonimousCheck)).setChecked(anonymousData);
        eula.findViewById(R.id.btn_acceptEula).performClick();
        return open(eula, DashboardActivity.class);
    }

    /** The next activity that was started, which must be of the given class, created and shown. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = started(type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next started activity's intent, skipping the tour and the dashboard's services. */
    static Intent started(Class<?> type) {
        Intent intent = next();
        while (intent != null && !type.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())
                && GettingStartedActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent = next();
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    private App() {
    }
}
