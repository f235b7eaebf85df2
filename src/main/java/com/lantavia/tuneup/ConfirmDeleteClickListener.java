/*
 * Positive-button handler for the delete confirmation; it starts deletion on the FileListDialog
 * held in its field.
 */
package com.lantavia.tuneup;

import android.content.DialogInterface;

class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {

	final FileListDialog	dialog;

	ConfirmDeleteClickListener(FileListDialog fileListDialog) {
		dialog = fileListDialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.dialog.startDeletion();
	}
}
