/*
 * Long-running service that counts data-plan traffic against a quota, notifies when the alert size
 * or the quota is crossed, and can switch mobile data off. onCreate loads plan settings from the
 * PreferenceStore, posts the periodic refresher, schedules CacheAlarm and DataplanAlarm, and
 * starts the storage monitor and the report collector. DataplanAlarm calls updateTraffic every
 * hour through getInstance. Plan state lives both in fields and in preferences:
 * onPreferenceChanged reloads the fields when a dataplan key changes, and updateTraffic writes the
 * running counter and the interval start back.
 */
package com.lantavia.tuneup.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.lantavia.smartbattery.core.BatterySettings;
import com.lantavia.tuneup.NetworkActivity;
import com.lantavia.tuneup.R;
import com.lantavia.tuneup.TuneupApplication;
import com.lantavia.tuneup.aur.AUReportsCollector;

import java.util.Calendar;
import java.util.Date;

import app.usage.monitor.DataplanDatabase;
import app.usage.monitor.DebugLogger;
import app.usage.monitor.EnergyAppMonitor;
import app.usage.monitor.NotificationHelper;
import app.usage.monitor.PreferenceListener;
import app.usage.monitor.PreferenceStore;

public class TuneupService extends Service implements MonitorListener, PreferenceListener {
	/**
	 * Null until onCreate finishes and sets it.
	 */
	private static TuneupService instance;

	PreferenceStore settings;

	private BatterySettings mobileDataController;
	private StorageChangeMonitor changeMonitor;
	NotificationHelper notifier;
	private DataPlanUsage trafficStats;
	/**
	 * Byte totals at the start of the current interval, persisted as dataplan.rx and dataplan.tx;
	 * -1 means they have not been captured yet.
	 */
	private long startRx, startTx;
	/**
	 * quotaBytes is derived in loadPlanSettings; alertBytes is read raw from dataplan.asize and
	 * compared directly with the byte counter.
	 */
	private long quotaBytes, alertBytes;
	/**
	 * Latches that keep each notification to a single showing; resetCounters clears both, and a
	 * change to the alert size also clears alertSent.
	 */
	private boolean alertSent, quotaExceededSent;
	private BroadcastReceiver updateReceiver = new BmsNotificationReceiver(this);
	/**
	 * Created with the service on the main thread, so updateRunnable runs there.
	 */
	Handler handler = new Handler();
	private Runnable updateRunnable = new PeriodicRefresher(this);

	private boolean crashReportingApproved = false;
	private DebugLogger log = new DebugLogger("SERVICE");

	private boolean dataplanEnabled;
	/**
	 * rx+tx seen at the previous update; -1 means unset, so the next update takes the current
	 * total as the baseline and counts nothing.
	 */
	private long trafficBaseline = -1;
	/**
	 * Filled by loadPlanSettings. quotaType 0 means MB and anything else GB; intervalType 0 means
	 * weeks and anything else months.
	 */
	private long planStart, quotaSize, quotaType, intervalSize, intervalType,
	reportSize;
	private Date planStartDate, planEndDate;
	/**
	 * Starts at 0, so the first update is always written when a recorder exists.
	 */
	private long lastUpdateTime = 0;
	/**
	 * Null if the database failed to open; every use checks for this.
	 */
	private DataplanDatabase usageRecorder;
	private AUReportsCollector reportsCollector;
	private EnergyAppMonitor energyMonitor;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		settings = new PreferenceStore(this);
		settings.addListener(this);

		crashReportingApproved = settings.getBoolean("acra.aprooved");

		TuneupApplication application = (TuneupApplication)getApplication();

		if (crashReportingApproved) {
		}

		trafficStats = new DataPlanUsage(settings);
		mobileDataController = new BatterySettings(this);
		notifier = new NotificationHelper(this);

		try {
			usageRecorder = new DataplanDatabase(this);
		} catch (Exception e) {
			usageRecorder = null;
		}

		changeMonitor = new StorageChangeMonitor(this);

		changeMonitor.startMonitoring();
		changeMonitor.setListener(this);

		// initDataplan reads the enabled flag and the start totals; loadPlanSettings then derives
		// the plan dates and the quota in bytes.
		initDataplan();

		loadPlanSettings();

		alertSent = false;

		// Runs the refresher as soon as the main looper is free.
		handler.postDelayed(updateRunnable, 0);

		IntentFilter filter = new IntentFilter();
		filter.addAction("service.update.systray.notification");
		filter.addAction("intent.extra.send.bms.notification");
		registerReceiver(updateReceiver, filter);

		// Both alarms are set again on every service creation, replacing pending ones because
		// their PendingIntents match.
		new CacheAlarm().scheduleNext(this);
		new DataplanAlarm().scheduleNextUpdate(this);

		reportsCollector = new AUReportsCollector();
		reportsCollector.init(this);

		instance = this;

		// The energy monitor is started only when crash reporting has been approved, and onDestroy
		// stops it.
		if (crashReportingApproved) {
			energyMonitor = new EnergyAppMonitor();
			energyMonitor.start(this, mobileDataController, settings);
		}
	}

	@Override
	public void onDestroy() {
		if (reportsCollector != null) {
			reportsCollector.uninit();
			reportsCollector = null;
		}

		if (changeMonitor != null) {
			changeMonitor.setListener(null);
			changeMonitor.stopMonitoring();
			changeMonitor = null;
		}

		if (energyMonitor != null) {
			energyMonitor.stop();
		}

		handler.removeCallbacks(updateRunnable);
		unregisterReceiver(updateReceiver);
		settings.removeListener(this);

		if (usageRecorder != null) {
			usageRecorder.close();
			usageRecorder = null;
		}

		super.onDestroy();
	}

	public static TuneupService getInstance() {
		return instance;
	}
 
	/**
	 * START_STICKY asks the system to recreate the service after it is killed; the intent is
	 * ignored.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	public void initDataplan() {
		dataplanEnabled = settings.getBoolean("dataplan.enabled");

		if (dataplanEnabled) {
			startRx = settings.getLong("dataplan.rx");
			startTx = settings.getLong("dataplan.tx");

			log.log("startRX = %d, startTX = %d", startRx, startTx);
		}
	}

	/**
	 * Adds the traffic since the previous call to the persisted dataplan.counter and returns the
	 * new total. It returns 0 when the plan is off, has not started yet, or its interval has just
	 * rolled over. With a baseline of 1000, a current total of 1500 and a counter of 2000, delta
	 * is 500 and 2500 is stored.
	 */
	public long updateTraffic() {
		long amount = 0, rx, tx;

		if (!dataplanEnabled) return 0;
		if (!hasPlanStarted()) return 0;

		rx = trafficStats.getRxBytes();
		tx = trafficStats.getTxBytes();

		// The first call after start or reset only records the baseline, so it counts 0 bytes.
		if (trafficBaseline < 0) {
			trafficBaseline = rx + tx;
		}

		// The new interval starts one interval after planStart and ends two intervals after it, so
		// a monthly plan of size 1 starting 1 March gets 1 April to 1 May. This branch updates
		// only preferences and the recorder; the fields change when loadPlanSettings runs again.
		if (hasIntervalEnded()) {
			// the current interval is over: start the next one and reset the counter
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(planStart);

			if (intervalType == 0) {
				calendar.add(Calendar.WEEK_OF_YEAR, (int)intervalSize);
			} else {
				calendar.add(Calendar.MONTH, (int)intervalSize);
			}

			Date intervalStart = calendar.getTime();

			if (intervalType == 0) {
				calendar.add(Calendar.WEEK_OF_YEAR, (int)intervalSize);
			} else {
				calendar.add(Calendar.MONTH, (int)intervalSize);
			}

			Date intervalEnd = calendar.getTime();

			// Saving the current totals and zeroing the counter makes the new interval start from
			// nothing.
			settings.putLong("dataplan.rx", rx);
			settings.putLong("dataplan.tx", tx);
			settings.putLong("dataplan.counter", 0L);
			settings.putLong("dataplan.start", intervalStart.getTime());
			settings.putBoolean("dataplan.enabled", true);

			if (usageRecorder != null) {
				usageRecorder.initPeriod(intervalStart, intervalEnd);
			}
		} else {
			log.log("rx = %d, tx = %d", rx, tx);

			long delta;

			// A total below the baseline drops the baseline to 0, so the whole new total counts: a
			// baseline of 5000 and a total of 1200 give a delta of 1200.
			if (rx + tx < trafficBaseline) {
				trafficBaseline = 0;
			}

			delta = Math.abs(trafficBaseline - rx - tx);
			// A negative total is never stored as the baseline.
			if (rx + tx < 0) {
				delta = trafficBaseline;
			} else {
				trafficBaseline = rx + tx;
			}

			amount = settings.getLong("dataplan.counter") + delta;

			settings.putLong("dataplan.counter", amount);
			log.log("updateInterfaceData [%d]", amount);


			// An exceeded quota takes priority over the alert. Its notification and the optional
			// mobile-data shutdown happen once, until resetCounters clears quotaExceededSent.
			if (isQuotaExceeded(amount)) {
				if (!quotaExceededSent) {
					notifier.showNotification(getString(R.string.network_notification), getString(R.string.network_quota_exceeded), 1001, NetworkActivity.class, true);
					quotaExceededSent = true;

					boolean disable3g = settings.getBoolean("dataplan.disable.3g");
					if (disable3g) {
						mobileDataController.setMobileDataEnabled(false);
						// Also switches plan tracking off in preferences.
						settings.putBoolean("dataplan.enabled", false);
						Toast.makeText(this, R.string.network_3g_autodisabled, Toast.LENGTH_SHORT).show();
					}
				}	
			} else if (isAboveAlertThreshold(amount)) {
				notifier.showNotification(getString(R.string.network_notification), getString(R.string.network_about_to_exceed), 1001, NetworkActivity.class, false);
				alertSent = true;
			}


			long now = System.currentTimeMillis();
			long diff = now - lastUpdateTime;

			// Usage is written at most once per reportSize milliseconds, except that every update
			// at or past the quota, or above the alert size, is written.
			if (usageRecorder != null && (diff >= reportSize || isQuotaExceeded(amount) || amount > alertBytes)) {
				usageRecorder.updateBytes(new Date(), amount);
				lastUpdateTime = System.currentTimeMillis();
			}

			// Start totals not yet captured (-1) are replaced by the current totals and persisted.
			if (startRx == -1 || startTx == -1) {
				startRx = rx;
				startTx = tx;
				settings.putLong("dataplan.rx", rx);
				settings.putLong("dataplan.tx", tx);
			}
		}

		return amount;
	}

	/**
	 * True only the first time the counter passes the alert size.
	 */
	protected boolean isAboveAlertThreshold(long amount) {
		return (amount > alertBytes && !alertSent);
	}

	/**
	 * The >= means reaching the quota exactly counts as exceeded; with quotaBytes 0, every amount
	 * counts.
	 */
	protected boolean isQuotaExceeded(long amount) {
		return amount >= quotaBytes;
	}

	/**
	 * Relies on planEndDate set by loadPlanSettings; updateTraffic makes sure of this by calling
	 * hasPlanStarted first.
	 */
	protected boolean hasIntervalEnded() {
		Date now = new Date();
		return now.after(planEndDate);
	}

	/**
	 * False until loadPlanSettings has run, and while the plan start still lies in the future.
	 */
	protected boolean hasPlanStarted() {
		if (planStartDate == null) {
			return false;
		}

		Date now = new Date();
		return now.after(planStartDate);
	}

	/**
	 * Starts a fresh count from the current totals. It persists them, zeroes the counter, makes
	 * the next update rebuild the baseline, reloads the plan and re-arms both notifications.
	 */
	public void resetCounters() {
		startRx = trafficStats.getRxBytes();
		startTx = trafficStats.getTxBytes();

		settings.putLong("dataplan.rx", startRx);
		settings.putLong("dataplan.tx", startTx);
		settings.putLong("dataplan.counter", 0L);

		trafficBaseline = -1;

		loadPlanSettings();

		alertSent = false;
		quotaExceededSent = false;
	}

	public void onDataplanDisabled() {
	}

	/**
	 * planEndDate is the plan start plus isize weeks or months. qsize 500 with qtype 0 gives 500 ×
	 * 1048576 = 524288000 bytes, and qsize 2 with another qtype gives 2147483648.
	 */
	public void loadPlanSettings() {
		planStart = settings.getLong("dataplan.start");
		quotaSize = settings.getLong("dataplan.qsize");
		quotaType = settings.getLong("dataplan.qtype");
		intervalSize = settings.getLong("dataplan.isize");
		intervalType = settings.getLong("dataplan.itype");
		alertBytes = settings.getLong("dataplan.asize");
		reportSize = settings.getLong("dataplan.rsize");

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(planStart);
		planStartDate = calendar.getTime();

		if (intervalType == 0) {
			calendar.add(Calendar.WEEK_OF_YEAR, (int)intervalSize);
		} else {
			calendar.add(Calendar.MONTH, (int)intervalSize);
		}

		planEndDate = calendar.getTime();

		// quota size is in MB (type 0) or GB (otherwise)
		quotaBytes = quotaSize * 1024L * 1024L;
		quotaBytes *= (quotaType == 0)?(1):(1024);
	}

	/**
	 * asize, enabled and rsize are tested before the generic dataplan prefix, so changing them
	 * does not reach loadPlanSettings directly; enabling reaches it through resetCounters.
	 */
	@Override
	public void onPreferenceChanged(String key) {
		if (key.equals("dataplan.asize")) {
			alertBytes = settings.getLong("dataplan.asize");
			alertSent = false;
		} else if (key.equals("dataplan.enabled")) {
			dataplanEnabled = settings.getBoolean("dataplan.enabled");
			if (dataplanEnabled) {
				resetCounters();
			} else {
				onDataplanDisabled();
			}
		} else if (key.equals("dataplan.rsize")) {
			reportSize = settings.getLong("dataplan.rsize");

			/* remove the pending task before re-posting it, in order to execute it now */
			handler.removeCallbacks(updateRunnable);
			handler.postDelayed(updateRunnable, 0);
		} else if (key.startsWith("dataplan")) {
			loadPlanSettings();
		}
	}

	/**
	 * Called through MonitorListener when connectivity changes; asks the collector to submit its
	 * queued reports.
	 */
	@Override
	public void onConnectivityChanged() {
		log.log("onInternetConnected");

		reportsCollector.maybeSubmitReports();
	}

	/**
	 * getPackageInfo throws when the package is absent, and that or any other error yields false.
	 */
	protected boolean isCluefulInstalled() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.lantavia.clueful", 0);
			if (info != null) {
				return true;
			}
		} catch(Exception e) {
		}
		return false;
	}
}
