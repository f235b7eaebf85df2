/*
 * An immutable row read back from resources.db. The constructor takes its values in the column
 * order of getEntriesBefore's query (package, type, period, value, time), so the two must change
 * together.
 */
package com.lantavia.tuneup.aur;

/**
 * One stored resource sample: an app's use of a resource over a period, taken at a time in
 * seconds.
 */
public class ResourceEntry {

    private final String packageName;
    private final String type;
    private final long period;
    private final long value;
    private final long time;

    public ResourceEntry(String packageName, String type, long period, long value, long time) {
        this.packageName = packageName;
        this.type = type;
        this.period = period;
        this.value = value;
        this.time = time;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getType() {
        return type;
    }

    public long getPeriod() {
        return period;
    }

    public long getValue() {
        return value;
    }

    public long getTime() {
        return time;
    }
}
