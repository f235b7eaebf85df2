/*
 * Background work for file deletion: deletes the selected files, then posts the result display to
 * the UI thread.
 */
package com.lantavia.tuneup;

import android.app.Activity;

class DeleteTask implements Runnable{
	final FileListDialog dialog;
	

	DeleteTask(FileListDialog fileListDialog)
	{
		dialog = fileListDialog;
	}
	
	public void run() {
		// File / Directory delete
		dialog.deleteSelectedFiles();
		((Activity)dialog.context).runOnUiThread(new DeleteResultRunnable(this));
		
		// Any exception from these dismiss calls is ignored.
		try {
			dialog.progressDialog.dismiss();
			dialog.dismiss();
		} catch (Exception exception) {
		}
	} 
}
