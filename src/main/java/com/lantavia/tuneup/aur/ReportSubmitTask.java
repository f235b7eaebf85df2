package com.lantavia.tuneup.aur;

import android.os.AsyncTask;

class ReportSubmitTask extends AsyncTask<Long, Void, Long> {
    final AUReportsCollector collector;

    ReportSubmitTask(AUReportsCollector collector) {
        this.collector = collector;
    }

    @Override
    protected Long doInBackground(Long[] params) {
        return submitReports(params);
    }

    protected Long submitReports(Object... params) {

        boolean ok = true;

        if (this.collector.submitting) {
            return 0L;
        }
        this.collector.submitting = true;

        long time = (Long) params[0];

        this.collector.log.log("submitReports, time = %d", time);
        try {
            ok &= this.collector.submitDeviceInfo();
            ok &= this.collector.submitAppsInfo();
            ok &= this.collector.submitEnergyBugs();
            ok &= this.collector.submitResources(time);
            ok &= this.collector.submitReportEntries(time);
        } catch (Exception ex) {
            ok = false;
            this.collector.log.log("submitReports, General Exception: " + ex.getMessage());
        }
        if (ok) {
            this.collector.prefs.putLong("aur.lastsubmit", time);
        }
        this.collector.clearOldEntries();
        this.collector.fetchSettings();

        this.collector.submitting = false;

        return 0L;
    }
}
