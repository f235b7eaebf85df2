/*
 * Dialog that lists files for deletion, with a checkbox for each file and a select-all checkbox.
 * setFiles must run before the dialog is created, because onCreate reads the list, count and total
 * size it sets. Delete opens a confirmation, and confirming runs DeleteTask on a new thread behind
 * a progress dialog. deleteSelectedFiles then overwrites fileCount and totalSize with what was
 * actually removed, for the result message. setAllChecked and setDeleteEnabled let other code
 * update the select-all box and the delete button.
 */
package com.lantavia.tuneup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.usage.monitor.AppEntry;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class FileListDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, FileSelectionListener {

	private String				title;
	private List				files;
	private CleanupAdapter		adapter;
	private boolean				updatingAll;
	/**
	 * Only the value 1 changes select-all behaviour; see onCheckedChanged.
	 */
	private int					selectionMode;
	/**
	 * Sum of entry sizes in bytes. setFiles adds to it, and deleteSelectedFiles resets it to the
	 * bytes actually freed.
	 */
	long						totalSize;
	int							fileCount;

	Context						context;
	ProgressDialog				progressDialog;

	public FileListDialog(String title, Context context) {
		super(context);

		this.context = context;
		this.title = title;
		selectionMode = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The header uses KB when the total is at most 512000 bytes, else MB. Example: 102400
		// bytes gives 102400/1024 = 100.0 KB; 1048576 bytes gives 1048576/(1024*1024) = 1.0 MB.
		int splitAt = 512000;
		boolean split = totalSize <= splitAt;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.files);
		setTitle(title);

		((android.widget.Button) findViewById(R.id.deleteButton)).setOnClickListener(this);
		((android.widget.Button) findViewById(R.id.cancelButton)).setOnClickListener(this);

		adapter = new CleanupAdapter(this, getContext());
		adapter.setItems(files);
		((android.widget.ListView) findViewById(R.id.listFiles)).setAdapter(adapter);

		((TextView) findViewById(R.id.listHeader)).setText(String.format(getContext().getString(split ? R.string.files_total_kb :
						R.string.files_total_mb),
						fileCount,
						(float) totalSize / ((split ? 1 : 1024) * 1024)));

		((CheckBox) findViewById(R.id.checkAll)).setOnCheckedChangeListener(this);
	}

	/**
	 * Adds each entry's bytes to totalSize without resetting it first, so a second call counts
	 * both lists.
	 */
	public void setFiles(List files, int selectionMode) {

		this.files = files;
		for (Iterator<AppEntry> iterator = this.files.iterator(); iterator.hasNext();) {
			AppEntry item = (AppEntry) iterator.next();

			totalSize += item.getBytes();
		}

		fileCount = this.files.size();
		this.selectionMode = selectionMode;
	}

	@Override
	public void setAllChecked(boolean value) {
		// updatingAll marks the change as made by the code, so onCheckedChanged leaves the entries
		// alone.
		updatingAll = true;
		((CheckBox) findViewById(R.id.checkAll)).setChecked(value);
		updatingAll = false;
	}

	@Override
	public void setDeleteEnabled(boolean value) {
		((android.widget.Button) findViewById(R.id.deleteButton)).setEnabled(value);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkAll:
			if (!updatingAll) {
				// In mode 1, select-all leaves unchecked the first entry and each entry whose
				// quota differs from the one before it, and checks only entries that repeat the
				// previous quota. Example: quotas A, A, B, B check the second and fourth entries.
				if (isChecked && selectionMode == 1) {
					((AppEntry) files.get(0)).setEnabled(!isChecked);

					for (int i = 1; i < files.size(); i++) {
						AppEntry currentApp = (AppEntry)files.get(i);
						AppEntry previousApp = (AppEntry)files.get(i - 1);

						if (previousApp.getQuota() != currentApp.getQuota())
							currentApp.setEnabled(!isChecked);
						else
							currentApp.setEnabled(isChecked);
					}
				}
				else {
					// In every other case, each entry takes the select-all state.
					for (Iterator<AppEntry> iterator = files.iterator(); iterator.hasNext();) {
						AppEntry currentApp = (AppEntry) iterator.next();

						currentApp.setEnabled(isChecked);
					}
				}

				// Rebinds the list so the row checkboxes show the new states, and enables the
				// delete button only when select-all is checked.
				adapter.setItems(files);
				setDeleteEnabled(isChecked);
			}
			break;
		}
	}

	/**
	 * Runs on DeleteTask's thread. Each enabled entry's summary is used as a file path, and only
	 * files whose delete succeeds are counted, so the result message reflects actual removals.
	 */
	final void deleteSelectedFiles() {
		fileCount = 0;
		totalSize = 0;

		for (Iterator<AppEntry> iterator = files.iterator(); iterator.hasNext();) {
			AppEntry item = (AppEntry) iterator.next();

			if (item.isEnabled()) {
				long sizeBytes = item.getBytes();
				File file = new File(item.getSummary());

				if (file.delete()) {
					++fileCount;
					totalSize += sizeBytes;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deleteButton:
			confirmDelete();
			break;
		case R.id.cancelButton:
			dismiss();
			break;
		}
	}

	/**
	 * The confirmation cannot be cancelled by other means, so only OK or Cancel closes it; OK
	 * leads to startDeletion.
	 */
	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage( context.getResources().getString(R.string.alertConfirmationDelete)).setCancelable(false)
		.setPositiveButton(context.getResources().getString(R.string.alertOk), new ConfirmDeleteClickListener(this))
		.setNegativeButton(context.getResources().getString(R.string.alertCancel), new CancelDeleteClickListener(this));
		AlertDialog dlg = builder.create();

		dlg.show();
	}

	/**
	 * progressDialog is assigned before the thread starts, because DeleteTask and
	 * DeleteResultRunnable dismiss it.
	 */
	final void startDeletion() {
		progressDialog = ProgressDialog
		.show(getContext(), getContext().getString(R.string.cleanup_please_wait), getContext().getString(R.string.cleanup_performing_cleanup), true);

		// show dialog and start task
		Thread thread = new Thread(new DeleteTask(this));
		thread.start();
	}
}
