/*
 * Negative-button handler for the delete confirmation. Because the parameter shadows the field, it
 * cancels the confirmation dialog, not the FileListDialog.
 */
package com.lantavia.tuneup;

import android.content.DialogInterface;

class CancelDeleteClickListener implements DialogInterface.OnClickListener {

	final FileListDialog	dialog;

	CancelDeleteClickListener(FileListDialog fileListDialog) {
		dialog = fileListDialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
