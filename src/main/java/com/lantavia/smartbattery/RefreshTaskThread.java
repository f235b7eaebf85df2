/*
 * Builds, on a worker thread, the list of launcher apps that IgnoreListActivity shows. It collects
 * running services, queries every activity that answers MAIN with the LAUNCHER category, sorts
 * those by label with AppLabelComparator, and keeps only non-system apps that have no running
 * service. Each kept app becomes an AppItem in the activity's appItems, the activity's loaded flag
 * records whether the pass finished, and updateUi is called at the end. ShowButtonsRunnable reads
 * loaded and appItems afterwards.
 */
package com.lantavia.smartbattery;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.lantavia.smartbattery.core.AppItem;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class RefreshTaskThread extends Thread {

    final IgnoreListActivity activity;

    RefreshTaskThread(IgnoreListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // loaded stays false until the whole pass succeeds, so a reader sees true only once
            // appItems is complete.
            this.activity.loaded = false;

            List runningServices = this.activity.activityManager.getRunningServices(Integer.MAX_VALUE);

            Intent i = new Intent("android.intent.action.MAIN", null);
            i.addCategory("android.intent.category.LAUNCHER");

            List apps = this.activity.packageManager.queryIntentActivities(i, 0);
            this.activity.appItems.clear();

            // This return leaves run at once, so on an empty query updateUi is never called and
            // loaded stays false.
            if (apps.isEmpty()) {
                return;
            }

            Collections.sort(apps, new AppLabelComparator(this));

            for (Iterator it = apps.iterator(); it.hasNext(); ) {
                ResolveInfo resolveInfo = (ResolveInfo) it.next();
                ActivityInfo appActivity = resolveInfo.activityInfo;
                ApplicationInfo app = appActivity.applicationInfo;
                String packageName = appActivity.packageName;

                boolean isRunning = false;
                Iterator runningIterator = runningServices.iterator();
                while (runningIterator.hasNext()) {
                    String runningServicePackage = ((ActivityManager.RunningServiceInfo) runningIterator.next()).service.getPackageName();
                    if (runningServicePackage.equals(packageName)) {
                        isRunning = true;
                        break;
                    }
                }

                boolean isSystem = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                boolean isAdded = true;
                // An app is listed only when it is neither a system app nor the owner of any
                // running service.
                if ((isSystem) || (isRunning)) {
                    isAdded = false;
                }

                if (isAdded) {
                    CharSequence cs = this.activity.packageManager.getApplicationLabel(app);
                    String appName = cs.toString();

                    Drawable icon = null;
                    try {
                        icon = this.activity.packageManager.getApplicationIcon(app);
                    } catch (OutOfMemoryError e) {
                        this.activity.logMessage("IgnoreListActivity::RefreshTaskThread::icon:=" + e.getMessage());
                        icon = null;
                        System.gc();
                    }

                    this.activity.appItems.add(new AppItem(appName, icon, packageName));
                }
            }

            this.activity.loaded = true;
        } catch (Exception e) {
            this.activity.logMessage("IgnoreListActivity::RefreshTaskThread::mainTry:=" + e.getMessage());

            // On any other exception appItems may hold only the apps added so far, and updateUi
            // still runs below.
            this.activity.loaded = false;
        }
        activity.updateUi();
    }
}
