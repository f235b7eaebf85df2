/*
 * Mutable holder that UsageStats.refresh fills and ResourceDatabase.insertRecords reads field by
 * field; a state of 1 marks an app unused since the previous refresh.
 */
package com.lantavia.tuneup.aur;

/**
 * One app's use of a resource over a period, in seconds. A state of 0 marks a record to store.
 */
public class UsageRecord {

    String packageName;
    String type;
    long period;
    long value;
    int state;

    UsageRecord(String packageName, String type, long period, long value, int state) {
        this.packageName = packageName;
        this.type = type;
        this.period = period;
        this.value = value;
        this.state = state;
    }
}
