package com.lantavia.tuneup;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import com.lantavia.tuneup.ui.DataPlanHost;
import com.lantavia.tuneup.ui.NetworkChart;

import app.usage.monitor.DataplanDatabase;
import app.usage.monitor.PreferenceStore;

import java.util.Calendar;
import java.util.Date;

/**
 * this activity provides network monitoring facilities to the user
 */
public class NetworkActivity extends BaseActivity implements View.OnClickListener, DataCycleListener, IntervalListener, DataPlanHost
{
	// start of data plan (in millis)
	private long dataPlanStart;
	// semantics of quotaSize and quotaType: in mb if type = 0, in gb otherwise
	long quotaSize, quotaType;
	// semantics of intervalSize and intervalType: in weeks if type = 0, in months otherwise
	private long intervalSize, intervalType;
	// additional (previous) traffic
	long additionalSize;

	// selected refresh interval
	private long resetSize;
	
	// storage of user preferences
	PreferenceStore preferences;
	
	// ignore check change for main checkbox?
	boolean ignoreCheckChange;
	
	// forces a data plan update on the next save
	boolean forceRefresh;
	
	// dialog for progress bar
	ProgressDialog progressDialog;
	
	// dataplan monitoring interface instance
	DataplanDatabase dataUsageMonitor;
	
	// handler for refresh timer
	Handler handler = new Handler();
	
	// task object that does the chart refresh
	Runnable refreshTask = new ChartRefreshRunnable(this);

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// read settings
		preferences = new PreferenceStore(this);
		
		setContentView(R.layout.network);
		setTitleRes(R.string.dashboard_network_traffic);
		setHelpTextRes(R.string.dashboard_network_traffic_help);
		setHeader(R.drawable.header_network, true);
		findViewById(R.id.resetButton).setOnClickListener(this);
		findViewById(R.id.refreshButton).setOnClickListener(this);
		((CheckBox)findViewById(R.id.dataPlanEnabled)).setOnCheckedChangeListener(new DataPlanToggleListener(this));
		// The flag is raised only while loadSettings sets the checkbox from stored state, marking
		// that change as not made by the user.
		ignoreCheckChange = true;
		loadSettings();
		ignoreCheckChange = false;
		// Opened after settings load and closed and nulled in onDestroy.
		dataUsageMonitor = new DataplanDatabase(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.resetButton:
				trackClick("ResetQuota");
				showDataPlanDialog();
				break;
			case R.id.refreshButton:
				trackClick("ResetRefresh");
				showRefreshIntervalDialog();
				break;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		if (dataUsageMonitor != null)
		{
			dataUsageMonitor.close();
			dataUsageMonitor = null;
		}

		super.onDestroy();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		
        // A delay of 0 queues the first refresh right after resume. onPause removes it, so no
        // refresh runs while the screen is paused.
        handler.postDelayed(refreshTask, 0);
        trackView("NetworkView");
	}
	
	@Override
	protected void onPause()
	{
		// stop refresher
        handler.removeCallbacks(refreshTask);
      
		super.onPause();
	}	
	
	/**
	 * displays a dialog to allow the user to choose refresh interval
	 */
	protected void showRefreshIntervalDialog()
	{
		RefreshIntervalDialog dialog = new RefreshIntervalDialog(this, this);
		dialog.setInterval(resetSize);
		dialog.show();
	}

	/**
	 * displays a dialog to allow the user to choose parameters for next data plan reset
	 */
	protected void showDataPlanDialog()
	{
		DataCycleDialog dialog = new DataCycleDialog(this, this);
		// A start of 0 means no plan is stored yet, so the dialog opens on today's date.
		dialog.setStartDate(dataPlanStart > 0 ? new Date(dataPlanStart) : new Date());
		dialog.setIntervalValues(intervalSize, intervalType);
		dialog.setQuotaValues(quotaSize, quotaType);
		dialog.setDisable3g(preferences.getBoolean("dataplan.disable.3g"));
		dialog.show();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lantavia.tuneup.DataCycleListener#onSave(java.util.Date, long, long, long, long, boolean)
	 */
	@Override
	public void onSave(Date start, long qSize, long qType, long iSize, long iType, boolean throttle) 
	{
		// stop refresher
        handler.removeCallbacks(refreshTask);
      
        // The baseline is recomputed only when the start or the interval changes, or when
        // forceRefresh is set. A quota-only change keeps it.
        boolean updateBaseline = dataPlanStart != start.getTime() || intervalSize != iSize || 
								intervalType != iType || forceRefresh; 
		dataPlanStart = start.getTime();
		quotaSize = qSize;
		quotaType = qType;
		intervalSize = iSize;
		intervalType = iType;
		preferences.putBoolean("dataplan.disable.3g", throttle);
		// The quota is converted to bytes. For example, 2 with type GB gives 2 * 1024 * 1024 *
		// 1024 = 2147483648. A type of 0 means MB.
		NetworkChart chart = (NetworkChart)findViewById(R.id.netChart);
		// ( * 1024 * 1024 ) for matching chart ( mb -> byte )
		chart.setQuota(quotaSize * 1024 * 1024 * (quotaType == 0 ? 1 : 1024));
		// Saving a plan always turns monitoring on. The flag marks this check as not coming from
		// the user.
		if (!isCheckBoxChecked(R.id.dataPlanEnabled))
		{
			ignoreCheckChange = true;
			setCheckBoxChecked(R.id.dataPlanEnabled, true);
			ignoreCheckChange = false;
		}
		
		// Runs after the checkbox is set, so the enabled state is stored as true.
		saveSettings();

		// compute the end of the interval
		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis(dataPlanStart);
		// Calendar clamps the day. For example, Jan 31 plus 1 month gives the last day of
		// February.
		if (intervalType == 0)
		{
			endCal.add(Calendar.WEEK_OF_YEAR, (int)intervalSize);
		}
		else
		{
			endCal.add(Calendar.MONTH, (int)intervalSize);
		}
		// End date for the background update below. The progress dialog is indeterminate and
		// cannot be cancelled by the user.
		Date interval = endCal.getTime();
		// set progress dialog
		progressDialog = ProgressDialog.show(this, getString(R.string.network_please_wait), 
							getString(R.string.network_creating_data_meter), true, false);
		// run task
		new Thread(new DataPlanUpdateTask(this, updateBaseline, start, interval)).start();
	}

	/*
	 * (non-Javadoc)
	 * @see com.lantavia.tuneup.DataCycleListener#onCycleCancelled()
	 */
	@Override
	public void onCycleCancelled()
	{
		// restore the stored settings
		loadSettings();
	}

	@Override
	public void onAdditionalSizeChanged(long newSize) 
	{
		additionalSize = newSize;
		saveSettings();		
	}

	@Override
	public void onIntervalSelected(long interval) 
	{
		// Stored right away, with the other plan values.
		resetSize = interval;
		saveSettings();
	}
	
	/**
	 * loads settings from preference storage
	 */
	protected void loadSettings()
	{
		dataPlanStart = preferences.getLong("dataplan.start");
		quotaSize = preferences.getLong("dataplan.qsize");
		quotaType = preferences.getLong("dataplan.qtype");
		
		intervalSize = preferences.getLong("dataplan.isize");
		intervalType = preferences.getLong("dataplan.itype");
		
		additionalSize = preferences.getLong("dataplan.asize");
		resetSize = preferences.getLong("dataplan.rsize");

		// Also reached through onCycleCancelled when the dialog is cancelled, which restores the last
		// saved values.
		setCheckBoxChecked(R.id.dataPlanEnabled, preferences.getBoolean("dataplan.enabled"));
	}

	/**
	 * saves settings to preference storage
	 */
	protected void saveSettings()
	{
		preferences.putLong("dataplan.start", dataPlanStart);
		preferences.putLong("dataplan.qsize", quotaSize);
		preferences.putLong("dataplan.qtype", quotaType);

		preferences.putLong("dataplan.isize", intervalSize);
		preferences.putLong("dataplan.itype", intervalType);
		
		preferences.putLong("dataplan.asize", additionalSize);
		preferences.putLong("dataplan.rsize", resetSize);

		// save checkbox
		preferences.putBoolean("dataplan.enabled", isCheckBoxChecked(R.id.dataPlanEnabled));
	}
}
