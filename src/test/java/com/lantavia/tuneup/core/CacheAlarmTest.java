/*
 * Checks that starting TuneupService schedules a CacheAlarm broadcast for the next noon or
 * midnight, and which of the alarm's midday and midnight runs clear caches for each cleanup.auto
 * value. Cleaning shows up in one installed package's PackageStats, whose cacheSize the
 * ShadowFreeStorage shadow zeroes when storage is freed, so cleans needs stats assigned first.
 */
package com.lantavia.tuneup.core;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageStats;

import com.lantavia.tuneup.App;
import com.lantavia.tuneup.host.ShadowFreeStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFreeStorage.class)
public class CacheAlarmTest {

    private final CacheAlarm alarm = new CacheAlarm();
    private PackageStats stats;

    /** Runs one of the alarm's two daily times and tells whether it cleaned the caches. */
    private boolean cleans(int option, boolean midnight) throws InterruptedException {
        App.prefs().putInt("cleanup.auto", option);
        stats.cacheSize = 1024 * 1024;
        if (midnight) {
            alarm.handleMidnight(App.context());
        } else {
            alarm.handleMidday(App.context());
        }
        // Cleaning may complete after the handler returns, so the size is polled every 10 ms for
        // 100 rounds at most; a run that cleans nothing waits about a second before false comes
        // back.
        for (int i = 0; i < 100 && stats.cacheSize != 0; i++) {
            Thread.sleep(10);
        }
        return stats.cacheSize == 0;
    }

    @Test
    public void serviceSchedulesTheAlarmThatCleansAsChosen() throws InterruptedException {
        Robolectric.buildService(TuneupService.class).create();
        AlarmManager manager = (AlarmManager) App.context().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm next = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(manager).getScheduledAlarms()) {
            if (shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName().equals(CacheAlarm.class.getName())) {
                next = scheduled;
            }
        }
        Calendar expected = Calendar.getInstance();
        // Before 12:00 the expected trigger is today's noon, else the next midnight: at 09:30 it
        // is 12:00 today, at 15:00 it is 00:00 tomorrow.
        if (expected.get(Calendar.HOUR_OF_DAY) < 12) {
            expected.set(Calendar.HOUR_OF_DAY, 12);
        } else {
            expected.set(Calendar.HOUR_OF_DAY, 0);
            expected.add(Calendar.DAY_OF_YEAR, 1);
        }
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        // Milliseconds of the current time were not cleared, so both sides are cut to whole
        // seconds.
        assertEquals(expected.getTimeInMillis() / 1000, next.getTriggerAtMs() / 1000);

        stats = App.install("com.example.big", 1024, 0, 0, ApplicationInfo.FLAG_ALLOW_CLEAR_USER_DATA);
        App.prefs().putInt("cleanup.auto", 0);
        alarm.onReceive(App.context(), new Intent());

        // Option 1 cleans at both runs, 2 only at midnight, 3 only at a midnight falling on a
        // Monday by the test's clock, and 0 never; each call first resets the cache to 1 MB.
        assertEquals(true, cleans(1, false));
        assertEquals(true, cleans(1, true));
        assertEquals(false, cleans(2, false));
        assertEquals(true, cleans(2, true));
        assertEquals(false, cleans(3, false));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY, cleans(3, true));
        assertEquals(false, cleans(0, true));
    }
}
