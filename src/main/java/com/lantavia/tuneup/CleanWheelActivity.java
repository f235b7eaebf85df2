package com.lantavia.tuneup;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.usage.monitor.AppEntry;
import app.usage.monitor.NotificationHelper;
import com.lantavia.tuneup.core.CleanUpCallback;
import com.lantavia.tuneup.core.CleanUpScanner;
import com.lantavia.tuneup.ui.CleanUpWheel;
import com.lantavia.tuneup.ui.CustomTicker;
import com.lantavia.tuneup.ui.PositionListener;
import com.lantavia.tuneup.ui.SizeSource;

import java.util.ArrayList;

/**
 *
 * The cleanup section in Tune-up app has user interface which makes possible
 * for user to select device or SD card storage. There is a wheel with four
 * "buttons": Cache files, Applications, Downloads and All.
 * 
 * When user presses the device button the logic behind the button takes care of
 * generating the items for the list view, based on the internal wheel position.
 * After that user can press on the "Clean" button and the selected items from
 * the list view will be removed.
 * 
 * All the logic behind the actual "cleaning" is done by
 * {@link CleanUpScanner}.
 * 
 */
public class CleanWheelActivity extends BaseActivity implements CleanUpCallback,
		SizeSource, PositionListener {

	/*
	 * Bytes cleaned from the phone. Remember this does not include all the
	 * bytes, because we still have some selected apps waiting for an uninstall
	 * confirmation.
	 */
	private long bytesCleaned;

	/*
	 * Storage type that we are cleaning (1 for device storage, 2 for SD card
	 * storage)
	 */
	private int storageType;

	/*
	 * Category we are cleaning (0 for all, 1 for cache files, 2 for
	 * applications and 3 for downloads)
	 */
	private int category;

	/*
	 * Data adapter for the list view.
	 */
	private CacheListAdapter adapter;

	/*
	 * We have a pending clean operation.
	 */
	private boolean cleanPending;

	/*
	 * Manager for cleanup jobs on this device
	 */
	private CleanUpScanner storageManager;

	/*
	 * List of all the items that are available for cleaning on the given
	 * category. This list is refreshed when we change the category on the
	 * wheel.
	 */
	ArrayList items;

	/**
	 * Stays -1 until getSize runs, then holds the last wheel position passed to it.
	 */
	private int wheelPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cleanwheel);
		setTitleRes(R.string.dashboard_disk_utilities);
		setHelpTextRes(R.string.dashboard_disk_utilities_help);
		setHeader(R.drawable.header_cleanup, true);

		/* retrieve storage type from intent parameters */
		storageType = getIntent().getExtras().getInt("storagetype");

		/* start on the "all" category */
		category = 0;

		TuneupApplication application = (TuneupApplication) getApplication();
		storageManager = application.getCleanUpScanner();

		// finish() does not end this method, so the adapter, wheel and ticker below are still set
		// up when there is no scanner.
		if (storageManager == null) {
			finish();
		} else {
			storageManager.setActivity(this);
		}

		/* create the list view adapter */
		adapter = new CacheListAdapter(this, application);
		((ListView) findViewById(R.id.cacheList)).setAdapter(adapter);

		/* set the callback for the cleanup wheel */
		((CleanUpWheel) findViewById(R.id.cleanWheel)).setHandler(this);

		/* set the callback for the clean button */
		((Button) findViewById(R.id.cleanAll))
				.setOnClickListener(new CleanWheelClickListener(this));

		/*
		 * set the callback for the sliding button that switches between
		 * internal storage and SD card storage.
		 */
		CustomTicker ticker = (CustomTicker) findViewById(R.id.cleanupTicker);
		ticker.setHandler(this);
		ticker.setLabels(getString(R.string.cleanup_device_storage),
				getString(R.string.cleanup_sd_card));

		/* set the current position on the ticker */
		int position = storageTypeToPosition(storageType);
		ticker.setPosition(position);

		// Draws the icon and usage level for the storage type taken from the intent.
		showStorageStatus();

		/* mark that we do not have any pending clean operation */
		cleanPending = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUi();
	}

	/*
	 * Show the result of a pending clean operation and refresh the storage
	 * status.
	 */
	protected void updateUi() {
		if (cleanPending) {
			// Divides by 1,048,576 to show megabytes as a float; for example, 3,145,728 bytes
			// shows as 3.0.
			String message = String.format(
					getString(R.string.cleanup_selected_files_were_cleaned_section),
					bytesCleaned / 1.048576E06F);

			// A total of zero shows the nothing-to-clean text instead of the size message.
			NotificationHelper.showAlert(this, bytesCleaned == 0 ? getString(R.string.cleanup_there_was_nothing_to_clean) : message);

			CleanUpWheel wheel = (CleanUpWheel) findViewById(R.id.cleanWheel);
			wheel.refreshSize();

			/* mark that we do not have a pending clean operation anymore */
			cleanPending = false;
		}
		// Redrawn on every resume, because storage usage may have changed while the activity was
		// hidden.
		showStorageStatus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/*
		 * count the bytes of an item only when the request code belongs to
		 * one of the items handled by the storage manager.
		 */
		if (storageManager.isPackageMissing(requestCode)) {
			long bytes = storageManager.removeItem(requestCode);
			bytesCleaned += bytes;
		}
	}

	/*
	 * From PositionListener interface.
	 */
	@Override
	public void onPositionChanged(int position) {
		// Inverse of storageTypeToPosition. Any position other than 0 or 2 leaves storageType
		// unchanged.
		if (position == 0) {
			storageType = 1;
		} else if (position == 2) {
			storageType = 2;
		}
		showStorageStatus();
		((CleanUpWheel) findViewById(R.id.cleanWheel)).reloadSize();
	}

	/*
	 * From SizeSource interface. Reloads the items of the category at the
	 * given wheel position and returns their total size.
	 */
	@Override
	public long getSize(int position) {

		wheelPosition = position;

		// Wheel position to category: 0 is cache files (1), 2 is all (0), 3 is downloads (3), and
		// any other value, including 1, is applications (2).
		if (position == 0) {
			category = 1;
		}
		else if (position == 3) {
			category = 3;
		}
		else if (position == 2) {
			category = 0;
		}
		else {
			category = 2;
		}

		// Without a scanner the previous items are kept. An empty list is used only when there are
		// none yet, so the loop below never sees null.
		if (storageManager != null) {
			items = storageManager.filterItems(storageType, category);
		}
		else if(items == null) {
			items = new ArrayList();
		}

		/* build the size of the current category */
		long size = 0;
		// Sums every item in the category, whether or not it is enabled.
		for (int index = 0; index < items.size(); index++) {
			AppEntry item = (AppEntry) items.get(index);
			size += item.getBytes();
		}

		/* display the result in the list */
		adapter.setItems(items);

		/*
		 * hide the "clean" button if there is nothing to clean in the current
		 * category.
		 */
		Button button = (Button) findViewById(R.id.cleanAll);
		// An empty category also totals zero, so the button is hidden for it too.
		button.setVisibility(size == 0 ? View.GONE : View.VISIBLE);

		if (category == 3) {
			button.setText(R.string.cleanup_delete_selected);
		} else if (category == 2) {
			button.setText(R.string.cleanup_uninstall_selected);
		} else {
			button.setText(R.string.cleanup_clean_all);
		}

		((ListView) findViewById(R.id.cacheList)).setSelectionAfterHeaderView();

		return size;
	}

	/*
	 * Show the icon and usage level of the current storage.
	 */
	protected void showStorageStatus() {
		ImageView deviceStatus = ((ImageView) findViewById(R.id.deviceStatus));
		deviceStatus.setImageResource(storageType == 1 ? R.drawable.phone
				: R.drawable.sd);
		// Usage is the complement of free space; for example, 35% free shows 65.
		int percentUsage = 100 - CleanUpScanner.getFreePercent(storageType);

		((TextView) findViewById(R.id.percentageUsage)).setText("" + percentUsage);
		((ImageView) findViewById(R.id.fadeIcon)).setImageResource(getWheelColor(percentUsage));
		((ImageView) findViewById(R.id.ballIcon)).setImageResource(getBallDrawable(percentUsage));
	}

	/*
	 * Maps a storage type to a ticker position (so we do not leak this outside
	 * the view).
	 */
	protected int storageTypeToPosition(int storageType) {
		// Any storage type other than 1 maps to position 2.
		int position = 1 == storageType ? 0 : 2;
		return position;
	}

	/*
	 * Show the confirmation dialog before running the clean on the given
	 * category.
	 */
	protected void showConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message = getString(R.string.cleanup_confirmation_all);

		if (category == 1) {
			message = getString(R.string.cleanup_confirmation_cache);
		} else if (category == 2) {
			message = getString(R.string.cleanup_confirmation_app);
		} else if (category == 3) {
			message = getString(R.string.cleanup_confirmation_download);
		}

		// items must already be filled by getSize. With no enabled item, no dialog opens and
		// the clean does not start.
		boolean anyChecked = false;
		for (int index = 0; index < items.size(); index++) {
			AppEntry item = (AppEntry) items.get(index);
			if (item.isEnabled()) {
				anyChecked = true;
				break;
			}
		}

		if (anyChecked) {
			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(
							getString(R.string.cleanup_confirmation_ok),
							new DialogConfirmListener(this))
					.setNegativeButton(
							getString(R.string.cleanup_confirmation_cancel),
							new DialogCancelListener(this));

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/*
	 * Run the cleanup operation.
	 */
	protected void startCleanup() {

		/* indicate a clean operation is pending */
		cleanPending = true;

		/* start clean here */
		storageManager.cleanAsync(storageType, category, this);
	}

	/*
	 * Called by the storage manager when the clean operation has finished.
	 */
	@Override
	public void onCleanUpDone(long bytesRemoved) {

		/*
		 * save this value to be used in the callbacks after we have actually
		 * uninstalled the selected items
		 */
		bytesCleaned = bytesRemoved;

		/*
		 * refresh the screen right away unless selected apps are still waiting
		 * to be uninstalled.
		 */
		if (!storageManager.hasSelectedApps()) {
			// The cleanup finishes asynchronously, so the screen update is posted to the UI
			// thread. While apps still await uninstall, it is skipped here. cleanPending stays
			// set, so updateUi reports the total on the next resume.
			runOnUiThread(new CleanWheelStartTask(this));
		}
	}

	private int getWheelColor(int percentUsage) {
		// Over 70 is red and over 40 is yellow; for example, exactly 70 is yellow and 40 is blue.
		return percentUsage > 70 ? R.drawable.red
				: percentUsage > 40 ? R.drawable.yellow : R.drawable.blue;
	}

	private int getBallDrawable(int percentUsage) {
		int itemRes;
		// Ten steps of ten percent, each bound exclusive; for example, 85 gives c09, 91 to 100
		// give c10, and 10 or less gives c01.
		if (percentUsage > 90) {
			itemRes = R.drawable.c10;
		} else if (percentUsage > 80) {
			itemRes = R.drawable.c09;
		} else if (percentUsage > 70) {
			itemRes = R.drawable.c08;
		} else if (percentUsage > 60) {
			itemRes = R.drawable.c07;
		} else if (percentUsage > 50) {
			itemRes = R.drawable.c06;
		} else if (percentUsage > 40) {
			itemRes = R.drawable.c05;
		} else if (percentUsage > 30) {
			itemRes = R.drawable.c04;
		} else if (percentUsage > 20) {
			itemRes = R.drawable.c03;
		} else if (percentUsage > 10) {
			itemRes = R.drawable.c02;
		} else {
			itemRes = R.drawable.c01;
		}
		return itemRes;
	}
}
