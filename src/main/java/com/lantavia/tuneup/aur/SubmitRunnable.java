package com.lantavia.tuneup.aur;

class SubmitRunnable implements Runnable {
    final AUReportsCollector collector;

    SubmitRunnable(AUReportsCollector collector) {
        this.collector = collector;
    }

    @Override
    public void run() {
        this.collector.maybeSubmitReports();
        this.collector.submitHandler.postDelayed(this, this.collector.submitInterval.intValue());
    }
}
