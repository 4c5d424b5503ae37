/*
 * Holds the tuning values the Wi-Fi scan thread reads on every loop pass: signal-level bounds,
 * scan timing and count, how often a smoothed position is posted, whether scans are merged before
 * each request, and a simulator flag.
 */
package com.garvotro.lib.location;

public class LocationOption {

    private float mMinLevel;
    private float mMaxLevel;
    private long mScanAccuracy;
    private long mScanInterval;
    private int mScanMaxCount;
    private long mNotifyMillis;
    private boolean mIsActive;
    private boolean mUseSimulator;

    public LocationOption() {
        setDefaultOption();
    }

    /**
     * Scan accuracy is not set here and keeps its field default of 0.
     */
    public void setDefaultOption() {
        // Defaults match the fixed -80 to -20 dBm window that WifiScanThread.calculate applies.
        mMinLevel = -80f;
        mMaxLevel = -20f;
        mScanInterval = 200;
        // How many newest coordinates onFilter averages; with fewer stored, the latest one is
        // posted alone.
        mScanMaxCount = 10;
        // Delay in milliseconds before each next filter pass in WifiScanThread.
        mNotifyMillis = 1000;
        // When false, collectScans sends requests without merging scans first.
        mIsActive = false;
        mUseSimulator = false;
    }

    public void setMinLevel(float minLevel) {
        this.mMinLevel = minLevel;
    }

    public void setMaxLevel(float maxLevel) {
        this.mMaxLevel = maxLevel;
    }

    public void setScanAccuracy(long scanAccuracy) {
        this.mScanAccuracy = scanAccuracy;
    }

    public void setScanInterval(long scanInterval) {
        this.mScanInterval = scanInterval;
    }

    public void setScanMaxCount(int scanMaxCount) {
        this.mScanMaxCount = scanMaxCount;
    }

    public void setNotifyMillis(long notifyMillis) {
        this.mNotifyMillis = notifyMillis;
    }

    public void setActiveState(boolean isActive) {
        this.mIsActive = isActive;
    }

    public void setUseSimulatorState(boolean useSimulator) {
        this.mUseSimulator = useSimulator;
    }

    public boolean useSimulator() {
        return mUseSimulator;
    }

    public float getMinLevel() {
        return this.mMinLevel;
    }

    public float getMaxLevel() {
        return this.mMaxLevel;
    }

    public long getScanAccuracy() {
        return this.mScanAccuracy;
    }

    public long getScanInterval() {
        return this.mScanInterval;
    }

    public int getScanMaxCount() {
        return this.mScanMaxCount;
    }

    public boolean isActiveMode() {
        return this.mIsActive;
    }

    public long getNotifyMillis() {
        return this.mNotifyMillis;
    }
}
