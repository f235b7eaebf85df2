/*
 * Sorts launcher ResolveInfo entries by the application label that the owning thread's activity
 * package manager reports; RefreshTaskThread sorts its app list with it before filtering.
 */
package com.lantavia.smartbattery;

import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

class AppLabelComparator implements Comparator<ResolveInfo> {

    final RefreshTaskThread owner;

    AppLabelComparator(RefreshTaskThread owner) {
        this.owner = owner;
    }

    @Override
    public int compare(ResolveInfo first, ResolveInfo second) {
        return compareLabels(first, second);
    }

    public int compareLabels(ResolveInfo first, ResolveInfo second) {
        ApplicationInfo firstInfo = first.activityInfo.applicationInfo;
        CharSequence applicationLabelOne = this.owner.activity.packageManager.getApplicationLabel(firstInfo);
        String stringOne = applicationLabelOne.toString();

        ApplicationInfo secondInfo = second.activityInfo.applicationInfo;
        CharSequence applicationLabelTwo = this.owner.activity.packageManager.getApplicationLabel(secondInfo);
        String stringTwo = applicationLabelTwo.toString();

        // String.compareTo compares UTF-16 code units and is case-sensitive, so "Zoo" sorts before
        // "apple"; both labels are looked up again on every comparison.
        return stringOne.compareTo(stringTwo);
    }
}
