/*
 * init must run first, since it takes the manager and starts the first sampling window; close
 * drops both. Each refresh replaces the record list, which count and getRecord then index. It also
 * moves the window start to now, even when no manager is available.
 */
package com.lantavia.tuneup.aur;

import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Samples each app's foreground time from the platform's usage reports. Every refresh reads the
 * daily reports since the previous refresh; an app used in that time gives a record to store.
 */
public class UsageStats {

    static final String TYPE_FOREGROUND = "foreground";

    private UsageStatsManager manager;
    private long lastRefresh;
    private final List<UsageRecord> records = new ArrayList<UsageRecord>();

    public void init(Context context) {
        manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        lastRefresh = System.currentTimeMillis();
    }

    public void refresh() {
        long now = System.currentTimeMillis();
        records.clear();
        if (manager != null) {
            for (android.app.usage.UsageStats stats : manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, lastRefresh, now)) {
                // The period is the bucket's span in seconds: a first stamp of 0 and a last stamp
                // of 3600000 ms give 3600.
                long period = (stats.getLastTimeStamp() - stats.getFirstTimeStamp()) / 1000L;
                // Apps left unused since the previous refresh are kept but not stored again.
                int state = stats.getLastTimeUsed() >= lastRefresh ? 0 : 1;
                // Foreground time is also cut to whole seconds, so 1999 ms stores 1.
                records.add(new UsageRecord(stats.getPackageName(), TYPE_FOREGROUND, period,
                        stats.getTotalTimeInForeground() / 1000L, state));
            }
        }
        lastRefresh = now;
    }

    public int count() {
        return records.size();
    }

    public UsageRecord getRecord(int index) {
        return records.get(index);
    }

    public void close() {
        records.clear();
        manager = null;
    }
}
