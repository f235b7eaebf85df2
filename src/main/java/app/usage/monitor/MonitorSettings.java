/*
 * Holds one snapshot of battery-related settings. notifyChanges also reuses it as a comparison
 * result, where true or a value above 0 means a field stayed the same. probe keeps the monitor
 * that created the object.
 */
package app.usage.monitor;

class MonitorSettings
{
    boolean wifiEnabled;
    boolean bluetoothEnabled;
    boolean gpsEnabled;
    boolean syncEnabled;
    boolean nfcEnabled;
    boolean mobileDataEnabled;
    boolean screenOn;
    boolean airplaneMode;
    private int rank;
    private int level;
    final EnergyAppMonitor probe;

    MonitorSettings(EnergyAppMonitor probe)
    {
        this.probe = probe;
    }

    public void setWifiEnabled(boolean value)
    {
        wifiEnabled = value;
    }

    public void setBluetoothEnabled(boolean value)
    {
        bluetoothEnabled = value;
    }

    public void setGpsEnabled(boolean value)
    {
        gpsEnabled = value;
    }

    public void setSyncEnabled(boolean value)
    {
        syncEnabled = value;
    }

    public void setNfcEnabled(boolean value)
    {
        nfcEnabled = value;
    }

    public void setMobileDataEnabled(boolean value)
    {
        mobileDataEnabled = value;
    }

    public void setRank(int value)
    {
        rank = value;
    }

    public void setLevel(int value)
    {
        level = value;
    }

    public void setScreenOn(boolean value)
    {
        screenOn = value;
    }

    public void setAirplaneMode(boolean value)
    {
        airplaneMode = value;
    }

    public boolean isWifiEnabled()
    {
        return wifiEnabled;
    }

    public boolean isBluetoothEnabled()
    {
        return bluetoothEnabled;
    }

    public boolean isGpsEnabled()
    {
        return gpsEnabled;
    }

    public boolean isSyncEnabled()
    {
        return syncEnabled;
    }

    public boolean isNfcEnabled()
    {
        return nfcEnabled;
    }

    public boolean isMobileDataEnabled()
    {
        return mobileDataEnabled;
    }

    public int getRank()
    {
        return rank;
    }

    public int getLevel()
    {
        return level;
    }

    public boolean isScreenOn()
    {
        return screenOn;
    }

    public boolean isAirplaneMode()
    {
        return airplaneMode;
    }

    /**
     * Sets every boolean to false and rank and level to -1. In a comparison object, a reset
     * instance therefore reports every field as changed until it is filled in.
     */
    public void reset()
    {
        wifiEnabled = false;
        bluetoothEnabled = false;
        gpsEnabled = false;
        syncEnabled = false;
        nfcEnabled = false;
        mobileDataEnabled = false;
        rank = -1;
        level = -1;
        screenOn = false;
        airplaneMode = false;
    }
}
