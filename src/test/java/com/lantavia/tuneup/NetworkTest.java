/*
 * Exercises the network traffic screen: the data plan dialog's checks and the stored plan, the
 * chart's labels and draggable alert marker, and the refresh interval dialog. Tests reach the
 * screen through the dashboard tile and drive dialogs through ShadowDialog.getLatestDialog. They
 * read results back from App.prefs and DataplanDatabase. Legacy graphics mode is needed because
 * drawnTexts reads the text calls recorded by ShadowLegacyCanvas.
 */
package com.lantavia.tuneup;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lantavia.tuneup.ui.NetworkChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.usage.monitor.DataplanDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class NetworkTest {

    /**
     * Opens the screen the way a user does, by clicking the network tile, then calls App.until
     * with an always-true condition before handing the activity back.
     */
    static NetworkActivity networkScreen() {
        DashboardActivity dashboard = App.dashboard(false);
        dashboard.findViewById(R.id.networkIcon).performClick();
        NetworkActivity network = App.open(dashboard, NetworkActivity.class);
        App.until(() -> true);
        return network;
    }

    /** Fills the plan dialog and presses Set. */
    static void plan(Dialog dialog, Calendar start, String quota, String interval) {
        ((DatePicker) dialog.findViewById(R.id.startDate)).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                start.get(Calendar.DAY_OF_MONTH));
        ((EditText) dialog.findViewById(R.id.datacycle_quotasize)).setText(quota);
        ((EditText) dialog.findViewById(R.id.datacycle_intervalsize)).setText(interval);
        // setButton is pressed with whatever the fields hold. A rejected entry leaves the same
        // dialog open for the next call to refill.
        dialog.findViewById(R.id.setButton).performClick();
    }

    static List<String> drawnTexts(NetworkChart chart) {
        // Draws into a bitmap of the chart's own size and collects every drawText call in order,
        // so tests can check both the labels and their place in the draw order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void planDialogChecksAndStoresThePlan() {
        NetworkActivity network = networkScreen();
        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.NOVEMBER, 1);

        assertEquals(network.getString(R.string.network_data_plan_enabled), App.caption(network.findViewById(R.id.dataPlanEnabled)));
        ((CheckBox) network.findViewById(R.id.dataPlanEnabled)).setChecked(true);
        // Checking the box opens the plan dialog, and that one dialog object is reused for all the
        // attempts below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "abc" is not a number and "0" is not a positive quota, so both give the invalid-params
        // toast.
        plan(dialog, start, "abc", "1");
        assertEquals(network.getString(R.string.datacycle_quota_invalid_params), ShadowToast.getTextOfLatestToast());
        plan(dialog, start, "0", "1");
        assertEquals(network.getString(R.string.datacycle_quota_invalid_params), ShadowToast.getTextOfLatestToast());
        // One click on quotatype changes the quota type, after which 11 is too large. The second
        // click switches back so that 100 passes, and interval 5 then fails on its own, leaving
        // the dialog showing.
        dialog.findViewById(R.id.datacycle_quotatype).performClick();
        plan(dialog, start, "11", "1");
        assertEquals(network.getString(R.string.datacycle_quota_too_large), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.datacycle_quotatype).performClick();
        plan(dialog, start, "100", "5");
        assertEquals(network.getString(R.string.datacycle_interval_too_large), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // disable3G is ticked so that dataplan.disable.3g can be checked as true after saving.
        dialog.findViewById(R.id.disable3G).performClick();
        plan(dialog, start, "100", "1");
        assertFalse(dialog.isShowing());
        // The test waits until the plan is enabled and the database holds 30 rows for the period.
        // The stored interval type 1 pairs with the datacycle_months text shown later, and the
        // counter restarts at 0.
        App.until(() -> App.prefs().getBoolean("dataplan.enabled") && new DataplanDatabase(network).loadRecords().size() == 30);
        assertEquals(100L, (long) App.prefs().getLong("dataplan.qsize"));
        assertEquals(1L, (long) App.prefs().getLong("dataplan.itype"));
        assertTrue(App.prefs().getBoolean("dataplan.disable.3g"));
        assertEquals(0L, (long) App.prefs().getLong("dataplan.counter"));

        // Cancel puts the stored plan back on screen
        network.findViewById(R.id.resetButton).performClick();
        // resetButton reopens the dialog filled from the stored plan.
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("100", ((EditText) dialog.findViewById(R.id.datacycle_quotasize)).getText().toString());
        assertEquals(network.getString(R.string.datacycle_months), ((Button) dialog.findViewById(R.id.datacycle_intervaltype)).getText().toString());
        ((CheckBox) network.findViewById(R.id.dataPlanEnabled)).setChecked(false);
        // The box is cleared while the dialog is open, and Cancel must then leave dataplan.enabled
        // false.
        dialog.findViewById(R.id.cancelButton).performClick();
        assertFalse(App.prefs().getBoolean("dataplan.enabled"));
    }

    @Test
    public void chartShowsThePlanAndTheMarkerSetsTheAlert() {
        // The plan starts three days ago with quota 100 of type 0, interval 1 of type 0 and an
        // alert at 70 MB. Period rows are created for one week from the start, and 3 MB are booked
        // on the day after the start.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, -3);
        App.prefs().putLong("dataplan.start", start.getTimeInMillis());
        App.prefs().putLong("dataplan.qsize", 100L);
        App.prefs().putLong("dataplan.qtype", 0L);
        App.prefs().putLong("dataplan.isize", 1L);
        App.prefs().putLong("dataplan.itype", 0L);
        App.prefs().putLong("dataplan.asize", 70L * 1024 * 1024);
        App.prefs().putBoolean("dataplan.enabled", true);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.WEEK_OF_YEAR, 1);
        DataplanDatabase rows = new DataplanDatabase(App.context());
        rows.initPeriod(start.getTime(), end.getTime());
        Calendar day = (Calendar) start.clone();
        day.add(Calendar.DAY_OF_YEAR, 1);
        rows.updateBytes(day.getTime(), 3L * 1024 * 1024);
        rows.close();

        NetworkActivity network = networkScreen();
        NetworkChart chart = (NetworkChart) network.findViewById(R.id.netChart);
        List<String> texts = drawnTexts(chart);
        // The limit label must read "Limit 100 MB", and the fifth text from the end must report
        // about 3.0 MB consumed, so the order of drawText calls matters.
        assertTrue(texts.toString(), texts.contains("Limit 100 MB"));
        assertTrue(texts.toString(), texts.get(texts.size() - 5).endsWith("about 3.0 MB consumed"));

        // the marker is drawn 24 px high at 70 % of the chart: drag it 23 px up
        int top = chart.getHeight() - 70 - (70 * (chart.getHeight() - 70)) / 100 - 24;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, top + 5, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, top - 18, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, top - 18, 0));
        long chartHeight = chart.getHeight() - 70;
        // With span 500 and the marker top moved to 103, its bottom sits at 127, leaving 373 of
        // 500. The expected value is 104857600 * 373 / 500 = 78223769 bytes in long arithmetic.
        assertEquals(100L * 1024 * 1024 * (chartHeight - (top - 23) - 24) / chartHeight, (long) App.prefs().getLong("dataplan.asize"));
    }

    @Test
    public void refreshIntervalIsStored() {
        NetworkActivity network = networkScreen();
        network.findViewById(R.id.refreshButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The refresh dialog starts on fifteen minutes; choosing five stores 300000 ms, which is 5
        // × 60000.
        assertTrue(((RadioButton) dialog.findViewById(R.id.fifteenmin)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.fivemin)).setChecked(true);
        dialog.findViewById(R.id.setButton).performClick();
        assertEquals(300000L, (long) App.prefs().getLong("dataplan.rsize"));
    }
}
