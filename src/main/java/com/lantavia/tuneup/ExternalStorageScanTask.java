/*
 * Looks for duplicates under the root of external storage and closes the progress dialog. It then
 * hands the list, along with this task, to ExternalScanResultsTask on the UI thread.
 */
package com.lantavia.tuneup;

import android.os.Environment;

import java.util.List;

class ExternalStorageScanTask implements Runnable {
    final CleanUpActivity activity;
    final int mode;
    final String title;

    ExternalStorageScanTask(CleanUpActivity activity, String title, int mode) {
        this.activity = activity;
        this.title = title;
        this.mode = mode;
    }

    @Override
    public void run() {
        List files = this.activity.cleaner.findDuplicates(Environment.getExternalStorageDirectory().getPath());
        this.activity.progressDialog.dismiss();
        // The result task reads title and mode back from this task, so both must be set before
        // run.
        this.activity.runOnUiThread(new ExternalScanResultsTask(this, files));
    }
}
