package com.lantavia.tuneup.aur;

/**
 * This class holds details about the installed apps
 */
class InstalledApp implements NamedPackage {

    final DeviceInfo owner;

    private String packageName;
    private boolean hasBootReceiver;

    public InstalledApp(DeviceInfo owner, String packageName, boolean hasBootReceiver) {
        this.owner = owner;
        this.packageName = packageName;
        this.hasBootReceiver = hasBootReceiver;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }
}
