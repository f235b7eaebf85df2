/*
 * Host stand-in for tests: Robolectric's package manager ignores the hidden freeStorageAndNotify
 * call and never answers its observer. This shadow does the system's part: it frees the cache of
 * every package whose stats the run registered, then tells the observer. Like the system, it
 * answers a size query for a package it has no stats for with empty stats.
 */
package com.lantavia.tuneup.host;

import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Map;

@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowFreeStorage extends ShadowApplicationPackageManager {

    @Implementation
    protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
        // Every registered package's cache is emptied whatever freeStorageSize asks, whereas
        // Android deletes cache files only until that much storage is free.
        for (PackageStats stats : registeredStats().values()) {
            stats.cacheSize = 0;
            stats.externalCacheSize = 0;
        }
        try {
            if (observer != null) {
                observer.onRemoveCompleted(null, true);
            }
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
        if (registeredStats().containsKey(packageName)) {
            super.getPackageSizeInfoAsUser(packageName, userId, observer);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                ((IPackageStatsObserver) observer).onGetStatsCompleted(new PackageStats(packageName), false);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, PackageStats> registeredStats() {
        try {
            Field field = ShadowPackageManager.class.getDeclaredField("packageStatsMap");
            field.setAccessible(true);
            return (Map<String, PackageStats>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
