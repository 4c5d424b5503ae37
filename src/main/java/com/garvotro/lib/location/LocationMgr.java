/*
 * Holds process-wide Wi-Fi location state: the first getInstance call creates the manager, which
 * builds and starts a WifiScanThread, and that thread reads back the mode and options kept here.
 * startLocation and startFollowing set the mode and enable scanning; each stop method, and
 * onDestroy, disables scanning and returns to idle. Listener methods pass straight through to the
 * LocationPublisher singleton.
 */
package com.garvotro.lib.location;

import android.content.Context;

import com.garvotro.lib.bean.Coordinate;
import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.location.interfaces.OnLocationChangedListener;
import com.garvotro.lib.location.wifiScan.WifiScanThread;

public class LocationMgr {

    private static final String TAG = LocationMgr.class.getSimpleName();

    public static LocationMgr mSelf = null;

    protected WifiScanThread mScanThread;
    /**
     * The scan thread and its handler read this to decide whether to publish once, keep publishing
     * or stop.
     */
    private TLocationMode mMode;
    private LocationOption mOptions;
    private boolean mIsLocationStart = false;
    private boolean mIsNavigationStart = false;
    protected OnLocationChangedListener mListener;

    public enum TLocationMode {
        collection, location, follow, idle
    }

    private LocationMgr(Context context) {
        init(context);
    }

    public static LocationMgr getInstance() {
        if (mSelf == null) {
            mSelf = new LocationMgr(AppContext.getContext());
        }
        return mSelf;
    }

    /**
     * The thread starts looping at once, but it only scans after enable() sets its available flag.
     */
    public void init(Context context) {
        mMode = TLocationMode.location;
        mScanThread = new WifiScanThread();
        mScanThread.init(this, context);
        mScanThread.start();
        mOptions = new LocationOption();
    }

    public void changeMode(TLocationMode mode) {
        mMode = mode;
    }

    public TLocationMode getMode() {
        return mMode;
    }

    public void setOptions(LocationOption ops) {
        mOptions = ops;
    }

    public LocationOption getOptions() {
        return mOptions;
    }

    private void enable() {
        mScanThread.enableCollected();
    }

    private void disable() {
        mScanThread.disableCollected();
    }

    public void startLocation() {
        // The flag makes repeated calls no-ops until a stop; the mode is set before enable()
        // because the thread picks its start-up work by mode.
        if (!mIsLocationStart) {
            mIsLocationStart = true;
            changeMode(TLocationMode.location);
            enable();
        }
    }

    public void stopLocation() {
        // Disables scanning even if location was never started, which also stops an active follow
        // session.
        mIsLocationStart = false;
        disable();
        changeMode(TLocationMode.idle);
    }

    public void startFollowing() {
        if (!mIsNavigationStart) {
            mIsNavigationStart = true;
            changeMode(TLocationMode.follow);
            enable();
        }
    }

    public void stopFollowing() {
        mIsNavigationStart = false;
        disable();
        changeMode(TLocationMode.idle);
    }

    public void addLocationChangedListener(OnLocationChangedListener listener) {
        LocationPublisher.getInstance().subscribe(listener);
    }

    public void removeLocationChangedListener(OnLocationChangedListener listener) {
        LocationPublisher.getInstance().unSubscribe(listener);
    }

    public void clearLocationChangedListener() {
        LocationPublisher.getInstance().clear();
    }


    public void onDestroy() {
        mIsLocationStart = false;
        mIsNavigationStart = false;
        disable();
        changeMode(TLocationMode.idle);
    }

    /**
     * Null until the scan thread's handler receives its first smoothed coordinate.
     */
    public Coordinate getDebugCoordinate() {
        return mScanThread.getCoordinateFromNet();
    }
}
