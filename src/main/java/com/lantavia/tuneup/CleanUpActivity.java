/*
 * Runs the storage clean-up screen around a CleanUpScanner. The user ticks boxes for device
 * storage, SD card and external card, and startScanning turns them into a bitmask and starts the
 * scanner. The scanner reports back through onProgress, onScanFinished, onCancelled and
 * onCleanUpDone, and the progress and finish callbacks are passed to the UI thread through
 * runOnUiThread. Clean all sets resultPending, so the next onResume shows an alert with the bytes
 * freed. Category buttons start their own background scan thread behind a progress dialog, each
 * with a start path, a file filter and a mode number.
 */
package com.lantavia.tuneup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.usage.monitor.DebugLogger;
import app.usage.monitor.NotificationHelper;
import app.usage.monitor.PreferenceStore;

import com.lantavia.tuneup.core.CleanUpCallback;
import com.lantavia.tuneup.core.CleanUpScanner;
import com.lantavia.tuneup.core.ProgressListener;
import com.lantavia.tuneup.ui.BdCheckbox;

import java.io.FileFilter;

public class CleanUpActivity extends BaseActivity implements View.OnClickListener,
		CleanupListener, ProgressListener, CleanUpCallback {

	/**
	 * Bitmask of storages chosen for the last scan: 1 device storage, 2 SD card, 4 external SD
	 * card. These are the same codes openCleanWheel receives.
	 */
	private int scanTypes;
	CleanUpScanner cleaner;
	
	ProgressDialog progressDialog;
	DebugLogger logger = new DebugLogger("CleanUpActivity");
	/**
	 * Set from onCleanUpDone and increased by onActivityResult; showCleanupResult reports it in
	 * megabytes.
	 */
	private long bytesCleaned;
	/**
	 * Set by requestCleanAll and cleared once showCleanupResult has shown the alert, so the result
	 * appears only once.
	 */
	private boolean resultPending;

	PreferenceStore settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cleanup);

        setTitleRes(R.string.dashboard_disk_utilities);
        setHelpTextRes(R.string.dashboard_disk_utilities_help);

        setHeader( R.drawable.header_cleanup, true);

		// A new scanner is built on each onCreate and registered with the application object.
		// onResume rebinds it to this activity through setActivity.
		cleaner = new CleanUpScanner(this,this);
		
		((TuneupApplication)getApplication()).setCleanUpScanner(cleaner);

		settings = new PreferenceStore( this);

		// Set up button listeners and check box listener
		findViewById(R.id.startScan).setOnClickListener(this);
		findViewById(R.id.stopScan).setOnClickListener(this);
		findViewById(R.id.cleanAll).setOnClickListener(this);
		findViewById(R.id.cleanDeviceStorage).setOnClickListener(this);
		findViewById(R.id.cleanSdCard).setOnClickListener(this);
		findViewById(R.id.cleanExternalSdCard).setOnClickListener(this);
		findViewById(R.id.galleryTumbnails).setOnClickListener(this);
		findViewById(R.id.emptyDirectories).setOnClickListener(this);
		findViewById(R.id.lostDirFiles).setOnClickListener(this);
		findViewById(R.id.logFiles).setOnClickListener(this);
		findViewById(R.id.musicFiles).setOnClickListener(this);
		findViewById(R.id.duplicateFiles).setOnClickListener(this);
		findViewById(R.id.imgDeviceStorage).setOnClickListener(this);
		findViewById(R.id.imgSdCard).setOnClickListener(this);
		
		// Sets the start button's label and visibility from the check boxes' state in the layout.
		updateScanButton();
		CleanUpClickListener cuClickListener = new CleanUpClickListener(this);
		
		BdCheckbox checkBox = (BdCheckbox) findViewById(R.id.autoCleanupEnabled);
		// Any non-zero stored value counts as enabled. onItemChosen stores the chosen item, and
		// onChoiceCancelled unchecks the box.
		if( settings.getInt( "cleanup.auto") != 0)
			checkBox.setChecked( true);
		checkBox.setOnCheckedChangeListener(new AutoCleanCheckListener(this));

		findViewById(R.id.checkDeviceStorage).setOnClickListener(cuClickListener);
		findViewById(R.id.checkSdCard).setOnClickListener(cuClickListener);
		findViewById(R.id.checkExternalSdCard).setOnClickListener(cuClickListener);
		
		//start scanning right away when launched with a run type
			if (getIntent().getExtras() != null) {
				// Only the presence of the "run.type" key matters; its value is not read.
				if (getIntent().getExtras().containsKey("run.type")) {
					startScanning();
				}
			}
	}
	
	/**
	 * Both boxes checked names device and SD card in the label, and one box names just that
	 * storage. Neither checked hides the button and leaves the plain label. The external card box
	 * plays no part.
	 */
	private void updateScanButton() {
		CheckBox dstorage = (CheckBox) findViewById(R.id.checkDeviceStorage);
		CheckBox sdstorage = (CheckBox) findViewById(R.id.checkSdCard);
		if( dstorage.isChecked() && sdstorage.isChecked()) {
			((Button)findViewById(R.id.startScan)).setText(getResources().getText(R.string.cleanup_start_scanning)+" "+getResources().getText(R.string.str_cleanup_start_scan_device)+" "+getResources().getText(R.string.str_cleanup_start_scan_and)+" "+getResources().getText(R.string.str_cleanup_start_scan_sdcard));
			((Button)findViewById(R.id.startScan)).setVisibility(View.VISIBLE);
		} else 	if( dstorage.isChecked()) {
			((Button)findViewById(R.id.startScan)).setText(getResources().getText(R.string.cleanup_start_scanning)+" "+getResources().getText(R.string.str_cleanup_start_scan_device));
			((Button)findViewById(R.id.startScan)).setVisibility(View.VISIBLE);
		} else 	if( sdstorage.isChecked()) {
			((Button)findViewById(R.id.startScan)).setText(getResources().getText(R.string.cleanup_start_scanning)+" "+getResources().getText(R.string.str_cleanup_start_scan_sdcard));
			((Button)findViewById(R.id.startScan)).setVisibility(View.VISIBLE);
		} else {
			((Button)findViewById(R.id.startScan)).setVisibility(View.INVISIBLE);
			((Button)findViewById(R.id.startScan)).setText(getResources().getText(R.string.cleanup_start_scanning));
		}					
	}

	@Override
	public void onClick(View view) {
		// Device storage and SD card can be opened from either the row or its icon; the external
		// card only from its row.
		switch (view.getId()) {
		case R.id.cleanDeviceStorage:
		case R.id.imgDeviceStorage:
			openCleanWheel( 1);
			break;
		case R.id.cleanSdCard:
		case R.id.imgSdCard:
			openCleanWheel( 2);
			break;
		case R.id.cleanExternalSdCard:
			openCleanWheel( 4);
			break;			
		case R.id.startScan:
			startScanning();
			break;

		case R.id.stopScan:
			stopScanning();
			break;
		case R.id.cleanAll:
			cleanAll();
			break;

		case R.id.galleryTumbnails:
			// Each category scan gets its own start path, filter and mode number, from 6 down to
			// 2. Duplicates use startScanTask with mode 1 and no path.
			startFilteredScan(getString(R.string.cleanup_gallery_tumbnails),
					Environment.getExternalStorageDirectory().getPath()
							+ "/DCIM/.thumbnails", new AcceptAllFilesFilter(
							this), 6);
			break;

		case R.id.emptyDirectories:
			startFilteredScan(getString(R.string.cleanup_empty_directories),
					Environment.getExternalStorageDirectory().getPath(),
					new EmptyDirectoryFilter(this), 5);
			break;
		case R.id.lostDirFiles:
			startFilteredScan(getString(R.string.cleanup_lost_dir_files),
					Environment.getExternalStorageDirectory().getPath()
							+ "/LOST.DIR", new AcceptAllPathsFilter(this), 4);
			break;

		case R.id.logFiles:
			startFilteredScan(getString(R.string.cleanup_log_files),
					Environment.getExternalStorageDirectory().getPath(),
					new LogFileFilter(this), 3);
			break;

		case R.id.musicFiles:
			startFilteredScan(getString(R.string.cleanup_music_files),
					Environment.getExternalStorageDirectory().getPath(),
					new AudioFileFilter(this), 2);
			break;

		case R.id.duplicateFiles:
			startScanTask(getString(R.string.cleanup_duplicate_files), 1);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows an indeterminate progress dialog, keeps it in progressDialog, and runs the scan on a
	 * new thread so the UI thread is not blocked. This method does not dismiss the dialog.
	 */
	protected void startScanTask(final String title, int cleanUpMode) {

		progressDialog = ProgressDialog.show(this,
				getString(R.string.cleanup_please_wait),
				getString(R.string.cleanup_performing_scanning), true);

		new Thread(new ExternalStorageScanTask(this, title, cleanUpMode)).start();
	}

	/**
	 * Same as startScanTask, but the task is limited to startingPath and to the files fileFilter
	 * accepts.
	 */
	protected void startFilteredScan(String title, String startingPath,
			FileFilter fileFilter, final int cleanerMode) {

		progressDialog = ProgressDialog.show(this,
				getString(R.string.cleanup_please_wait),
				getString(R.string.cleanup_performing_scanning), true);

		new Thread(new SpecificPathScanTask(this, startingPath, fileFilter,
				cleanerMode, title)).start();
	}

	@Override
	public void onItemChosen(int item) {
		settings.putInt( "cleanup.auto", item);
	}

	@Override
	public void onChoiceCancelled() {

		((BdCheckbox) findViewById(R.id.autoCleanupEnabled)).setChecked(false);
	}

	protected void onResume() {
		super.onResume();
		cleaner.setActivity(this);
		// Passing false shows the alert only if a clean-all is pending, so returning to this
		// screen after a clean reports the result once.
		showCleanupResult(false);
		trackView( "CleanUpView");

	}
	
	protected void showCleanupResult(boolean skipFlagCheck){
		
		if( resultPending || skipFlagCheck) {
			String msg;

			// The size is reported in megabytes: 1.048576E06F is 1024 * 1024, so 5242880 bytes
			// becomes 5.0 before formatting.
			if (bytesCleaned == 0) {
				msg = getString(R.string.cleanup_there_was_nothing_to_clean);
			} else {
				msg = String.format(
						getString(R.string.cleanup_selected_files_were_cleaned_section),
						(float) bytesCleaned / 1.048576E06F);
			}

			NotificationHelper.showAlert(this, msg);
			resultPending = false;
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When the scanner reports the item for this request code as missing, the size removeItem
		// returns is added to bytesCleaned.
		if (cleaner.isPackageMissing( requestCode)) {
			bytesCleaned += cleaner.removeItem( requestCode);
		}
	}

	@Override
	public void onScanFinished() {
		// The scanner's callback is handed to the UI thread, where CleanUpScanResultUpdater runs.
		runOnUiThread(new CleanUpScanResultUpdater(this));

	}

	@Override
	public void onCancelled() {
		showScanResults();
	}

	@Override
	public void onProgress(float value) {

		// Each progress value is forwarded to the UI thread in its own Runnable.
		runOnUiThread(new ScanProgressUpdater(this, value));
	}

	/**
	 * Start is enabled while device storage or SD card is ticked; the external card box is not
	 * counted.
	 */
	protected void refreshStartButton() {
		((Button) findViewById(R.id.startScan)).setEnabled(isCheckBoxChecked(R.id.checkDeviceStorage) || isCheckBoxChecked(R.id.checkSdCard));
		updateScanButton();
	}
	
	protected void startScanning() {
		trackClick("StartScan");
		// Records that a scan has been started at least once.
		settings.putBoolean( "cleanup.runned", true);
		((Button) findViewById(R.id.startScan)).setVisibility(View.GONE);
		((Button) findViewById(R.id.stopScan)).setVisibility(View.VISIBLE);
		CheckBox dstorage = (CheckBox) findViewById(R.id.checkDeviceStorage);
		CheckBox sdstorage = (CheckBox) findViewById(R.id.checkSdCard);
		CheckBox extsdstorage = (CheckBox) findViewById(R.id.checkExternalSdCard);
		RelativeLayout extsd = (RelativeLayout) findViewById(R.id.cleanExternalSdCard);
		RelativeLayout sd = (RelativeLayout) findViewById(R.id.cleanSdCard);
		RelativeLayout dst = (RelativeLayout) findViewById(R.id.cleanDeviceStorage);
		extsd.setVisibility( RelativeLayout.GONE);
		sd.setVisibility( RelativeLayout.GONE);
		dst.setVisibility( RelativeLayout.GONE);
		dstorage.setVisibility( CheckBox.GONE);
		sdstorage.setVisibility( CheckBox.GONE);
		extsdstorage.setVisibility( CheckBox.GONE);
		findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.scanStatus)).setText(R.string.cleanup_scanning);
		// Rebuilt from zero on each start; for example, device and external card ticked give 1 | 4
		// = 5.
		scanTypes = 0;
		scanTypes |= dstorage.isChecked()?1:0;
		scanTypes |= sdstorage.isChecked()?2:0;
		scanTypes |= extsdstorage.isChecked()?4:0;
		cleaner.startScan(scanTypes);
	}

	/**
	 * Restores the pre-scan layout and fills the three size texts, which are shown only when the
	 * scanner reports it has finished.
	 */
	protected void showScanResults() {

		((Button) findViewById(R.id.stopScan)).setVisibility(View.GONE);
		((Button) findViewById(R.id.cleanAll)).setVisibility(View.GONE);
		((Button) findViewById(R.id.startScan)).setVisibility(View.VISIBLE);
		findViewById(R.id.checkDeviceStorage).setVisibility(View.VISIBLE);
		findViewById(R.id.checkSdCard).setVisibility(View.VISIBLE);
		findViewById(R.id.checkExternalSdCard).setVisibility(View.VISIBLE);
		findViewById(R.id.imgDeviceStorage).setVisibility(View.GONE);
		findViewById(R.id.imgSdCard).setVisibility(View.GONE);
		findViewById(R.id.imgExternalSdCard).setVisibility(View.GONE);
		findViewById(R.id.textViewInternalStorage).setVisibility(View.GONE);		
		findViewById(R.id.textViewInternalSdCard).setVisibility(View.GONE);
		findViewById(R.id.textViewExternalSdCard).setVisibility(View.GONE);
		
		findViewById(R.id.progressContainer).setVisibility(View.GONE);
		
		boolean finished = cleaner != null ? cleaner.isFinished() : false;
		
		String messageFormat = getString( R.string.cleanup_you_can_save_space);
		
		// The device storage text uses sumPackagesSize(0) and the SD card text uses
		// sumSelectedSize(false). Both are read before reset() is called at the end.
		long size = cleaner.sumPackagesSize(0);
		TextView selectedSize = (TextView) findViewById( R.id.textViewInternalStorage);
		selectedSize.setText( String.format( messageFormat, (float) size / 1.048576E06F));
		selectedSize.setVisibility(finished ? View.VISIBLE : View.GONE);
		
		size = cleaner.sumSelectedSize( false);
		selectedSize = (TextView) findViewById( R.id.textViewInternalSdCard);
		selectedSize.setText( String.format( messageFormat, (float) size / 1.048576E06F));
		selectedSize.setVisibility(finished ? View.VISIBLE : View.GONE);
		
		// The external card text always reports zero.
		size = 0;
		selectedSize = (TextView) findViewById( R.id.textViewExternalSdCard);
		selectedSize.setText( String.format( messageFormat, (float) size / 1.048576E06F));
		selectedSize.setVisibility(finished ? View.VISIBLE : View.GONE);
		
		RelativeLayout sd = (RelativeLayout) findViewById(R.id.cleanSdCard);
		RelativeLayout dst = (RelativeLayout) findViewById(R.id.cleanDeviceStorage);
		sd.setVisibility( RelativeLayout.VISIBLE);
		dst.setVisibility( RelativeLayout.VISIBLE);
		
		cleaner.reset();
	}

	/**
	 * Stops the scanner and shows the device and SD card rows again; the rest of the layout is
	 * left as it is here.
	 */
	protected void stopScanning() {
		trackClick("StopScan");
		cleaner.stop();
		RelativeLayout sd = (RelativeLayout) findViewById(R.id.cleanSdCard);
		RelativeLayout dst = (RelativeLayout) findViewById(R.id.cleanDeviceStorage);
		sd.setVisibility( RelativeLayout.VISIBLE);
		dst.setVisibility( RelativeLayout.VISIBLE);
	}

	protected void cleanAll() {
		trackClick("CleanAll");
		requestCleanAll();
	}

	protected void requestCleanAll() {
		// The flag is raised before the clean starts, so the next showCleanupResult(false), for
		// example from onResume, reports bytesCleaned.
		resultPending = true;
		cleaner.cleanDefault( this);
	}

	@Override
	public void onCleanUpDone(long bytesCleaned) {
		this.bytesCleaned = bytesCleaned;
		// bytesCleaned is stored either way, but the screen refresh is posted to the UI thread
		// only when the scanner reports no selected apps left.
		if (!cleaner.hasSelectedApps()) {
			runOnUiThread(new CleanUpRefreshTask(this));

		}
		
	}	
	protected void openCleanWheel(int storageTypeWheelListener) {
		trackClick("CleanLink");
		// Clicks before a scan has finished are tracked but do nothing else.
		if( cleaner.isFinished() ) {
			Intent intent = new Intent(this,CleanWheelActivity.class);
			intent.putExtra("storagetype", storageTypeWheelListener);
			startActivity(intent);
		}
	}	
}
