/*
 * Scans one path with a given filter and mode through the cleaner and closes the progress dialog.
 * It then passes the list, along with this task, to SpecificScanResultsTask on the UI thread.
 */
package com.lantavia.tuneup;

import java.io.FileFilter;
import java.util.List;

class SpecificPathScanTask implements Runnable {
    final CleanUpActivity activity;
    final FileFilter filter;
    final int mode;
    final String path;
    final String title;

    SpecificPathScanTask(CleanUpActivity activity, String path, FileFilter filter, int mode, String title) {
        this.activity = activity;
        this.path = path;
        this.filter = filter;
        this.mode = mode;
        this.title = title;
    }

    @Override
    public void run() {
        List files = this.activity.cleaner.scanPath(this.path, this.filter, this.mode);
        this.activity.progressDialog.dismiss();
        // The result task reads title and mode from this task when it builds its dialog.
        this.activity.runOnUiThread(new SpecificScanResultsTask(this, files));
    }
}
