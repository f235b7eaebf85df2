package a;

import android.content.pm.IPackageDataObserver;

/**
 * Binder observer of the hidden PackageManager.freeStorageAndNotify call: hands the completion on
 * to onPackageDeleted.
 */
public abstract class IPackageDeleteObserver extends IPackageDataObserver.Stub {

	@Override
	public void onRemoveCompleted(String packageName, boolean succeeded) {
		onPackageDeleted(packageName, succeeded);
	}

	public abstract void onPackageDeleted(String packageName, boolean succeeded);
}
