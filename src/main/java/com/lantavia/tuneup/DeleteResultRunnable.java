/*
 * Runs on the UI thread after deletion. It closes the progress dialog and the file dialog, then
 * shows an alert with the number of files removed and the space freed in MB: totalSize / 1048576,
 * so 3145728 bytes shows as 3.0.
 */
package com.lantavia.tuneup;

import app.usage.monitor.NotificationHelper;

class DeleteResultRunnable implements Runnable {

	final DeleteTask	task;

	DeleteResultRunnable(DeleteTask deleteTask) {
		task = deleteTask;
	}

	public void run() {
		// show result and dismiss
		task.dialog.progressDialog.dismiss();
		task.dialog.dismiss();

		// show some feedback
		String toastStr = String.format(
						task.dialog.getContext().getString(R.string.cleanup_files_deleted_space_saved), task.dialog.fileCount,
						(float) task.dialog.totalSize / 1048576);

		NotificationHelper.showAlert(task.dialog.getContext(), toastStr);
	}
}
