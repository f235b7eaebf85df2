/*
 * Checks the first-run licence screen: the page it loads, what accepting and refusing write to
 * PreferenceStore, the skip when the licence was already accepted, and the locale used to pick the
 * page. Accepting stores the choices and hands over to the dashboard, while refusing only
 * finishes.
 */
package com.lantavia.tuneup;

import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

import app.usage.monitor.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EulaTest {

    @Test
    public void acceptStoresTheChoicesAndOpensTheDashboard() {
        // setup runs create, start and resume, so the web view has already been given its page
        // when the URL is read.
        EulaFirstActivity eula = Robolectric.buildActivity(EulaFirstActivity.class).setup().get();
        assertEquals("file:///android_asset/eula_en.html",
                shadowOf((WebView) eula.findViewById(R.id.eula_webView)).getLastLoadedUrl());
        assertEquals(eula.getString(R.string.eula_anonymous_data), App.caption(eula.findViewById(R.id.anonimousCheck)));
        ((CheckBox) eula.findViewById(R.id.anonimousCheck)).setChecked(false);

        // With the anonymous-data box cleared, accepting must still store eula.accepted as true
        // but leave acra.aprooved false; bms.first.run.update2 is expected false as well.
        eula.findViewById(R.id.btn_acceptEula).performClick();

        // A new PreferenceStore over the same context reads what the activity wrote, so the
        // choices must have been persisted and not only held by the activity.
        PreferenceStore prefs = new PreferenceStore(eula);
        assertTrue(prefs.getBoolean("eula.accepted"));
        assertFalse(prefs.getBoolean("acra.aprooved"));
        assertFalse(prefs.getBoolean("bms.first.run.update2"));
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(eula).getNextStartedActivity().getComponent().getClassName());
        assertTrue(eula.isFinishing());
    }

    @Test
    public void refuseStoresNothing() {
        EulaFirstActivity eula = Robolectric.buildActivity(EulaFirstActivity.class).setup().get();
        eula.findViewById(R.id.btn_refuseEula).performClick();

        assertTrue(eula.isFinishing());
        // Refusing must start nothing, so getNextStartedActivity returns null.
        assertNull(shadowOf(eula).getNextStartedActivity());
        assertFalse(new PreferenceStore(eula).getBoolean("eula.accepted"));
    }

    @Test
    public void acceptedEulaGoesStraightToTheDashboard() {
        // The acceptance flag is written before the activity is built, so setup alone must finish
        // the screen and start the dashboard without any click.
        new PreferenceStore(org.robolectric.RuntimeEnvironment.getApplication()).putBoolean("eula.accepted", true);
        EulaFirstActivity eula = Robolectric.buildActivity(EulaFirstActivity.class).setup().get();

        assertTrue(eula.isFinishing());
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(eula).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "de")
    public void localizedPageFollowsTheLanguage() {
        // Both the resource qualifier and the default Locale are set, so the check holds whichever
        // one the activity reads. The finally block restores US so that later tests in the same
        // JVM see the English page.
        Locale.setDefault(Locale.GERMAN);
        try {
            EulaFirstActivity eula = Robolectric.buildActivity(EulaFirstActivity.class).setup().get();
            assertEquals("file:///android_asset/eula_de.html",
                    shadowOf((WebView) eula.findViewById(R.id.eula_webView)).getLastLoadedUrl());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }
}
