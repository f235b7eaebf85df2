/*
 * Shows the result of a single-path scan on the UI thread. Title, mode and activity are read from
 * the scan task that produced the list.
 */
package com.lantavia.tuneup;

import app.usage.monitor.NotificationHelper;

import java.util.List;

class SpecificScanResultsTask implements Runnable {
    final List files;
    final SpecificPathScanTask task;

    SpecificScanResultsTask(SpecificPathScanTask task, List files) {
        this.task = task;
        this.files = files;
    }

    @Override
    public void run() {
        // With no files found, only an alert is shown and no dialog is built.
        if (this.files.size() == 0) {
            NotificationHelper.showAlert(this.task.activity, this.task.activity.getString(R.string.cleanup_nofiles_found));
            return;
        }
        try {
            FileListDialog dialog = new FileListDialog(this.task.title, this.task.activity);
            dialog.setFiles(this.files, this.task.mode);
            dialog.show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is logged with its message, and the
            // user sees nothing further.
            this.task.activity.logger.log("scanSpecificPath:DialogException=", e.getMessage());
        }
    }
}
