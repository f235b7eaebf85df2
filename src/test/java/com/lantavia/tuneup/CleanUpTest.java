/*
 * Exercises the clean-up screen opened from the dashboard: its scan of installed packages and
 * external downloads, the start and stop controls, clean-all, the file tools that list files in a
 * FileListDialog, and the automatic clean-up choice. Helpers install packages through App.install,
 * write zero-filled files under external storage, and open or scan the screen. Assertions compare
 * the screen's texts and alerts with the app's own format strings filled with sizes in megabytes.
 * Free space comes from ShadowFreeStorage.
 */
package com.lantavia.tuneup;

import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantavia.tuneup.host.ShadowFreeStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFreeStorage.class)
public class CleanUpTest {

    /**
     * 1024 * 1024 is computed in int, which fits, and is widened to long for the size arguments to
     * App.install.
     */
    static final long MB = 1024 * 1024;
    /**
     * Passed as the flags of ordinary apps in App.install, set apart from FLAG_SYSTEM on the
     * system app in the scan test.
     */
    static final int USER_APP = ApplicationInfo.FLAG_ALLOW_CLEAR_USER_DATA;

    /**
     * Creates a file of the given length filled with zero bytes, making its parent folders first;
     * two files of equal length made here have the same content.
     */
    static File external(String path, int bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the clean-up screen from the dashboard and runs a scan of device and SD card. */
    static CleanUpActivity scanned() {
        CleanUpActivity cleanup = cleanupScreen();
        cleanup.findViewById(R.id.startScan).performClick();
        // the scan ends with Clean all shown, or with Start shown again when nothing was found
        App.until(() -> cleanup.findViewById(R.id.cleanAll).getVisibility() == View.VISIBLE
                || cleanup.findViewById(R.id.startScan).getVisibility() == View.VISIBLE);
        return cleanup;
    }

    @Test
    public void scanSizesPackagesAndDownloads() throws IOException {
        // Three packages, a user app, a system app and a small user app, plus a 1 MB download on
        // the SD card.
        App.install("com.example.big", 3 * MB, MB, 2 * MB, USER_APP);
        App.install("com.example.system", 5 * MB, MB, MB, ApplicationInfo.FLAG_SYSTEM);
        App.install("com.example.tiny", MB, 0, 8 * 1024, USER_APP);
        external("Download/movie.mp4", (int) MB);

        CleanUpActivity cleanup = scanned();

        // A finished scan leaves the cleanup.runned flag set.
        assertTrue(App.prefs().getBoolean("cleanup.runned"));
        assertEquals(cleanup.getString(R.string.cleanup_scan_completed), text(cleanup, R.id.scanStatus));
        // big app 4 MB + its cache 2 MB, the system app's cache 1 MB, tiny app 1 MB
        assertEquals(String.format(cleanup.getString(R.string.cleanup_you_can_save_space), 8f), text(cleanup, R.id.textViewInternalStorage));
        // The SD card line reports the 1 MB movie.
        assertEquals(String.format(cleanup.getString(R.string.cleanup_you_can_save_space), 1f), text(cleanup, R.id.textViewInternalSdCard));
        assertEquals(View.VISIBLE, cleanup.findViewById(R.id.cleanAll).getVisibility());
    }

    @Test
    public void stopEndsTheScanAndShowsWhatWasFound() {
        App.install("com.example.big", 3 * MB, MB, 2 * MB, USER_APP);
        CleanUpActivity cleanup = cleanupScreen();
        cleanup.findViewById(R.id.startScan).performClick();
        // Stop is clicked straight after start, with no App.until or looper idling in between, and
        // the screen must still show Start and a You can save text.
        cleanup.findViewById(R.id.stopScan).performClick();

        assertEquals(View.VISIBLE, cleanup.findViewById(R.id.startScan).getVisibility());
        assertEquals(View.GONE, cleanup.findViewById(R.id.stopScan).getVisibility());
        assertEquals(View.VISIBLE, cleanup.findViewById(R.id.textViewInternalStorage).getVisibility());
        assertTrue(text(cleanup, R.id.textViewInternalStorage).startsWith("You can save"));
    }

    @Test
    public void startButtonFollowsTheTargetBoxes() {
        CleanUpActivity cleanup = cleanupScreen();
        Button start = (Button) cleanup.findViewById(R.id.startScan);
        assertEquals("Start scanning device and SD card", start.getText().toString());

        // Both target boxes start checked: clearing the device box narrows the button text to the
        // SD card, and clearing the SD box as well hides the button.
        cleanup.findViewById(R.id.checkDeviceStorage).performClick();
        assertEquals("Start scanning SD card", start.getText().toString());
        cleanup.findViewById(R.id.checkSdCard).performClick();
        assertEquals(View.INVISIBLE, start.getVisibility());
    }

    @Test
    public void nothingFoundShowsTheAlert() {
        // Nothing is installed and no files are written, so the scan ends with Start shown again
        // and the nothing-to-clean alert.
        CleanUpActivity cleanup = scanned();
        assertEquals(cleanup.getString(R.string.cleanup_there_was_nothing_to_clean), App.alert());
        assertEquals(View.VISIBLE, cleanup.findViewById(R.id.startScan).getVisibility());
    }

    @Test
    public void cleanAllFreesTheCaches() {
        App.install("com.example.big", 3 * MB, MB, 2 * MB, USER_APP);
        App.install("com.example.other", MB, MB, 3 * MB, USER_APP);
        CleanUpActivity cleanup = scanned();

        cleanup.findViewById(R.id.cleanAll).performClick();
        // The 5 MB are the two caches: 2 MB for big plus 3 MB for other.
        assertEquals(String.format(cleanup.getString(R.string.cleanup_selected_files_were_cleaned_section), 5f), App.alert());
    }

    /** Opens the clean-up screen from the dashboard. */
    static CleanUpActivity cleanupScreen() {
        DashboardActivity dashboard = App.dashboard(false);
        dashboard.findViewById(R.id.cleanIcon).performClick();
        return App.open(dashboard, CleanUpActivity.class);
    }

    /** Runs a file tool and returns its file list dialog. */
    static FileListDialog fileTool(CleanUpActivity cleanup, int tool) {
        cleanup.findViewById(tool).performClick();
        // The tool's dialog is awaited through App.until and taken as the latest dialog shown.
        App.until(() -> ShadowDialog.getLatestDialog() instanceof FileListDialog);
        return (FileListDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the name text of every row from the adapter and sorts them, so the dialog's own order
     * does not matter.
     */
    static List<String> names(FileListDialog dialog) {
        ListView list = (ListView) dialog.findViewById(R.id.listFiles);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.fileName)).getText().toString());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void fileToolsListTheirFiles() throws IOException {
        // Each tool must pick only its own kind: the thumbnail under DCIM/.thumbnails, the
        // LOST.DIR entry, the upper-case .LOG file, the mp3 but not the ogg, and the folder with
        // no content.
        external("DCIM/.thumbnails/a.jpg", 1000);
        external("LOST.DIR/0001", 10);
        external("logs/app.LOG", 10);
        external("Music/song.mp3", 10);
        external("Music/song.ogg", 10);
        new File(Environment.getExternalStorageDirectory(), "Empty").mkdirs();
        CleanUpActivity cleanup = cleanupScreen();

        assertEquals(Arrays.asList("a.jpg"), names(fileTool(cleanup, R.id.galleryTumbnails)));
        assertEquals(Arrays.asList("0001"), names(fileTool(cleanup, R.id.lostDirFiles)));
        assertEquals(Arrays.asList("app.LOG"), names(fileTool(cleanup, R.id.logFiles)));
        assertEquals(Arrays.asList("song.mp3"), names(fileTool(cleanup, R.id.musicFiles)));
        assertEquals(Arrays.asList("Empty"), names(fileTool(cleanup, R.id.emptyDirectories)));
    }

    @Test
    public void thumbnailsAreDeletedAfterConfirmation() throws IOException {
        File first = external("DCIM/.thumbnails/a.jpg", (int) MB);
        File second = external("DCIM/.thumbnails/b.jpg", (int) MB);
        CleanUpActivity cleanup = cleanupScreen();
        FileListDialog dialog = fileTool(cleanup, R.id.galleryTumbnails);
        // The header counts 2 files of 1 MB each, 2 MB in total.
        assertEquals(String.format(cleanup.getString(R.string.files_total_mb), 2, 2f),
                ((TextView) dialog.findViewById(R.id.listHeader)).getText().toString());
        ListView list = (ListView) dialog.findViewById(R.id.listFiles);
        // Position 1 holds a file entry, an AppEntry whose label ends in .jpg.
        assertTrue(((app.usage.monitor.AppEntry) list.getItemAtPosition(1)).getLabel().endsWith(".jpg"));

        ((CheckBox) dialog.findViewById(R.id.checkAll)).setChecked(true);
        // Deletion happens only once the confirmation AlertDialog's positive button is clicked.
        dialog.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String alert = App.alert();

        assertFalse(first.exists() || second.exists());
        // The result alert reports 2 files deleted and 2 MB saved.
        assertEquals(String.format(cleanup.getString(R.string.cleanup_files_deleted_space_saved), 2, 2f), alert);
    }

    @Test
    public void duplicatesKeepTheFirstOfEachGroup() throws IOException {
        // a.bin and copies/b.bin are equal zero-filled files; c.bin under Android/data and d.bin
        // under .hidden match them too but must not be listed; other.bin is rewritten below as
        // three bytes, so it differs in both size and content.
        File a = external("a.bin", 100);
        File b = external("copies/b.bin", 100);
        external("Android/data/c.bin", 100);
        external(".hidden/d.bin", 100);
        try (FileOutputStream out = new FileOutputStream(external("other.bin", 100))) {
            out.write(new byte[] {1, 2, 3});
        }
        CleanUpActivity cleanup = cleanupScreen();
        FileListDialog dialog = fileTool(cleanup, R.id.duplicateFiles);
        assertEquals(Arrays.asList("a.bin", "b.bin"), names(dialog));

        ((CheckBox) dialog.findViewById(R.id.checkAll)).setChecked(true);
        dialog.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.alert();
        // Exactly one of the pair survives, so deleting a whole duplicate group keeps one of its
        // files.
        assertTrue(a.exists() != b.exists());
    }

    @Test
    public void fileToolWithNothingFoundShowsTheAlert() {
        CleanUpActivity cleanup = cleanupScreen();
        // No log files exist, so the tool shows an alert instead of a list.
        cleanup.findViewById(R.id.logFiles).performClick();
        assertEquals(cleanup.getString(R.string.cleanup_nofiles_found), App.alert());
    }

    @Test
    public void autoCleanupChoiceIsStored() {
        CleanUpActivity cleanup = cleanupScreen();
        CheckBox auto = (CheckBox) cleanup.findViewById(R.id.autoCleanupEnabled);
        assertEquals(cleanup.getString(R.string.cleanup_auto_cleanup), App.caption(auto));
        auto.setChecked(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.everyweek)).setChecked(true);
        dialog.findViewById(R.id.setButton).performClick();
        // Choosing every week and pressing Set stores 3 under cleanup.auto.
        assertEquals(3, App.prefs().getInt("cleanup.auto"));

        auto.setChecked(false);
        assertEquals(0, App.prefs().getInt("cleanup.auto"));

        auto.setChecked(true);
        // Cancelling the interval dialog unchecks the box again, and cleanup.auto stays 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertFalse(auto.isChecked());
        assertEquals(0, App.prefs().getInt("cleanup.auto"));
    }
}
