package com.lantavia.tuneup.aur;

class EnergyBugEntry {

    final AUReportsCollector collector;

    public String packageName;
    int value;

    EnergyBugEntry(AUReportsCollector collector) {
        this.collector = collector;

        this.packageName = "";
        this.value = 0;
    }
}
