package com.lantavia.tuneup.aur;

class BatteryRunnable implements Runnable {
    final AUReportsCollector collector;

    BatteryRunnable(AUReportsCollector collector) {
        this.collector = collector;
    }

    @Override
    public void run() {
        this.collector.flushBatteryStats();
        this.collector.batteryHandler.postDelayed(this, this.collector.batteryInterval.intValue());
    }
}
