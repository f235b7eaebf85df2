/*
 * Covers the clean wheel reached from a finished scan. It starts on the cache category; each
 * quarter turn of the wheel moves to another category, and the ticker switches between device and
 * SD card. Each test scans through CleanUpTest, opens the wheel, picks rows in the cache list and
 * confirms the clean. It then checks the result alert, the intents started and the files left.
 * Sizes use CleanUpTest's MB and USER_APP, with free space from ShadowFreeStorage.
 */
package com.lantavia.tuneup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavia.tuneup.host.ShadowFreeStorage;
import com.lantavia.tuneup.ui.CleanUpWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

import static com.lantavia.tuneup.CleanUpTest.MB;
import static com.lantavia.tuneup.CleanUpTest.USER_APP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFreeStorage.class)
public class CleanWheelTest {

    /** Scans, then opens the wheel from the device row. */
    static ActivityController<CleanWheelActivity> wheel(CleanUpActivity cleanup) {
        // The device row is clicked before the wheel activity is built, and the activity is then
        // set up from the intent App.started gives for CleanWheelActivity.
        cleanup.findViewById(R.id.cleanDeviceStorage).performClick();
        ActivityController<CleanWheelActivity> controller =
                Robolectric.buildActivity(CleanWheelActivity.class, App.started(CleanWheelActivity.class)).setup();
        CleanUpWheel wheel = (CleanUpWheel) controller.get().findViewById(R.id.cleanWheel);
        // Draws the wheel once into a bitmap of its laid-out size before any touch reaches it.
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
        return controller;
    }

    /** Turns the wheel on by one category per quarter turn. */
    static void turn(Activity activity, int quarters) {
        View wheel = activity.findViewById(R.id.cleanWheel);
        float cx = wheel.getWidth() / 2f;
        for (int i = 0; i < quarters; i++) {
            // Each quarter is its own gesture with a down and an up, so three quarters take three
            // gestures rather than one long move.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, 100, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, cx + 100, 0, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx + 100, 0, 0));
        }
    }

    static View row(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.cacheList);
        // Rows come straight from the adapter; with one installed app its row is at position 1, so
        // position 0 holds another row.
        return list.getAdapter().getView(position, null, list);
    }

    static void clean(Activity activity) {
        // Clean all opens a confirmation, and nothing is cleaned until its positive button is
        // clicked.
        activity.findViewById(R.id.cleanAll).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void cacheCategoryListsOpensAppInfoAndCleans() {
        App.install("com.example.big", 3 * MB, MB, 2 * MB, USER_APP);
        CleanWheelActivity wheel = wheel(CleanUpTest.scanned()).get();

        // starts on Cache: the app's cache row and the used share of /data (40 %)
        assertEquals(wheel.getString(R.string.cleanup_clean_all), ((Button) wheel.findViewById(R.id.cleanAll)).getText().toString());
        assertEquals("40", ((TextView) wheel.findViewById(R.id.percentageUsage)).getText().toString());
        // c04 is the ball icon the test expects for that 40 %.
        assertEquals(R.drawable.c04, shadowOf(((ImageView) wheel.findViewById(R.id.ballIcon)).getDrawable()).getCreatedFromResId());
        View cache = row(wheel, 1);
        // The row shows com.example.big's 2 MB cache with two decimals.
        assertEquals("Cache: 2.00 MB", ((TextView) cache.findViewById(R.id.appInfo)).getText().toString());
        cache.performClick();
        // Clicking the row starts the system's app details settings for the package, given as a
        // package: URI.
        Intent details = App.next();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:com.example.big", details.getDataString());

        clean(wheel);
        // The alert reports the 2 MB cache as cleaned.
        assertEquals(String.format(wheel.getString(R.string.cleanup_selected_files_were_cleaned_section), 2f), App.alert());
    }

    @Test
    public void tickerPressedBesideItsHandleMovesItByTheFinger() throws InterruptedException {
        App.install("com.example.big", 3 * MB, MB, 2 * MB, USER_APP);
        CleanWheelActivity wheel = wheel(CleanUpTest.scanned()).get();
        View ticker = wheel.findViewById(R.id.cleanupTicker);
        // The handle sits at half the ticker's width; pressing at x 5 and moving to handle + 5
        // drags it over by about that half width, onto the SD card.
        int handle = ticker.getWidth() / 2;
        // the handle dragged over to the SD card
        ticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 10, 0));
        ticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, handle + 5, 10, 0));
        ticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, handle + 5, 10, 0));
        assertEquals(R.drawable.sd, shadowOf(((ImageView) wheel.findViewById(R.id.deviceStatus)).getDrawable()).getCreatedFromResId());

        // a press beside the handle, moved on to the right, leaves it there
        Thread.sleep(1100);
        // After more than a second of real time, a press at x 5 moved only to x 10 must leave the
        // SD card selected.
        ticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 10, 0));
        ticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        ticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(R.drawable.sd, shadowOf(((ImageView) wheel.findViewById(R.id.deviceStatus)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void controlsMadeInCodeMeasureAndDraw() {
        // Both CustomTicker classes and BdCheckbox are built in code without a layout and must
        // measure, lay out and draw at 300 by 100 without throwing; the ticker gets its labels
        // first.
        com.lantavia.tuneup.ui.CustomTicker ticker = new com.lantavia.tuneup.ui.CustomTicker(App.context());
        ticker.setLabels("A", "B");
        for (View control : new View[] {ticker, new com.lantavia.tuneup.ui.BdCheckbox(App.context()),
                new com.lantavia.tuneup.CustomTicker(App.context())}) {
            control.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
            control.layout(0, 0, 300, 100);
            control.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void appsAreUninstalledAndDownloadsDeleted() throws IOException {
        // The cache is 0 here, so the 3 MB and 1 MB given at install are all that the uninstall
        // can free.
        App.install("com.example.big", 3 * MB, MB, 0, USER_APP);
        File movie = CleanUpTest.external("Download/movie.mp4", (int) MB);
        ActivityController<CleanWheelActivity> controller = wheel(CleanUpTest.scanned());
        CleanWheelActivity wheel = controller.get();

        // One quarter turn from Cache reaches the uninstall category.
        turn(wheel, 1);
        assertEquals(wheel.getString(R.string.cleanup_uninstall_selected), ((Button) wheel.findViewById(R.id.cleanAll)).getText().toString());
        ((CheckBox) row(wheel, 1).findViewById(R.id.checkFile)).setChecked(true);
        clean(wheel);
        // The uninstall is started for a result, and the wait lasts until that request is
        // recorded.
        App.until(() -> shadowOf(wheel).peekNextStartedActivityForResult() != null);
        Intent uninstall = shadowOf(wheel).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.big", uninstall.getDataString());

        // The package is removed and RESULT_OK delivered, then the activity pauses and resumes
        // before the alert reports 4 MB, the 3 MB plus 1 MB given at install.
        shadowOf(wheel.getPackageManager()).removePackage("com.example.big");
        shadowOf(wheel).receiveResult(uninstall, Activity.RESULT_OK, null);
        controller.pause().resume();
        assertEquals(String.format(wheel.getString(R.string.cleanup_selected_files_were_cleaned_section), 4f), App.alert());

        // the ticker switches to the SD card, the wheel to Downloads
        View ticker = wheel.findViewById(R.id.cleanupTicker);
        // A tap at x 10 with no move switches the ticker to the SD card.
        ticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(R.drawable.sd, shadowOf(((ImageView) wheel.findViewById(R.id.deviceStatus)).getDrawable()).getCreatedFromResId());
        // Two quarter turns lead to Downloads, where the button deletes the selected files.
        turn(wheel, 2);
        assertEquals(wheel.getString(R.string.cleanup_delete_selected), ((Button) wheel.findViewById(R.id.cleanAll)).getText().toString());
        ((CheckBox) row(wheel, 1).findViewById(R.id.checkFile)).setChecked(true);
        clean(wheel);
        // The 1 MB movie is reported as cleaned and is gone from storage.
        assertEquals(String.format(wheel.getString(R.string.cleanup_selected_files_were_cleaned_section), 1f), App.alert());
        assertFalse(movie.exists());
    }
}
