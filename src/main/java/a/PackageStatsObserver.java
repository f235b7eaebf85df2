package a;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

/**
 * Binder observer of the hidden PackageManager.getPackageSizeInfo call.
 */
public abstract class PackageStatsObserver extends IPackageStatsObserver.Stub {

	public abstract void onGetStatsCompleted(PackageStats stats, boolean succeeded);
}
