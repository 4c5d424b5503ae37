/*
 * Finds the device position from Wi-Fi scans and smooths it. While enabled, the run loop scans
 * about every 200 ms and queues each result list; at five lists in location or follow mode it
 * merges them by BSSID if the active option is set, posts them to the location service through
 * ScanHttpClient, and empties the queue. Valid answers collect in a bounded list. A main-thread
 * Handler separately runs onFilter every notifyMillis and sends each smoothed coordinate as
 * MSG_NOTIFY, which publishes once and stops in location mode, or publishes every pass in follow
 * mode without inertial navigation. init must run before start.
 */
package com.garvotro.lib.location.wifiScan;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garvotro.lib.bean.Coordinate;
import com.garvotro.lib.helper.JsonHelper;
import com.garvotro.lib.http.HttpRequestFactory;
import com.garvotro.lib.http.response.RequestLocationResponse;
import com.garvotro.lib.httpBase.HttpTaskCallback;
import com.garvotro.lib.httpBase.HttpTaskRequest;
import com.garvotro.lib.httpBase.HttpTaskResponse;
import com.garvotro.lib.inertialNav.InertialNav;
import com.garvotro.lib.location.Filter;
import com.garvotro.lib.location.LocationMgr;
import com.garvotro.lib.location.LocationOption;
import com.garvotro.lib.location.LocationPublisher;
import com.garvotro.lib.location.interfaces.WifiScanCollectionListener;
import com.garvotro.lib.utils.CacheUtil;
import com.garvotro.lib.utils.LogMgr;
import com.garvotro.lib.utils.Utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WifiScanThread extends Thread {

    private static final String TAG = WifiScanThread.class.getSimpleName();

    /**
     * Example: with 51 stored, the trim in onHttpTaskSuccess polls once, leaving the newest 50.
     */
    private static final int KMaxLocationSize = 50;

    /**
     * Set by enableCollected and cleared by disableCollected; the run loop only scans while it is
     * true.
     */
    protected boolean mAvailable = false;
    protected LinkedList<List<ScanResult>> mScanResults = new LinkedList<List<ScanResult>>();

    /**
     * Lists queued before collectScans sends a request; at one per 200 ms pass, roughly one
     * request per second.
     */
    private static final int KMaxScan = 5;
    private static final long KDefaultScanInterval = 1000;
    /**
     * BSSID to merged result, filled by calculate and emptied after every request.
     */
    private HashMap<String, ScanResult> mWifiMap = new HashMap<String, ScanResult>();
    /**
     * Appended from the HTTP callback on this thread and read by onFilter on the main thread.
     */
    private LinkedList<Coordinate> mAllCoordinates = new LinkedList<Coordinate>();
    private Context mContext;
    private boolean mReady;
    private LocationMgr mLocationMgr;
    private Handler mHandler;
    public static final int MSG_COLLECT = 100;
    public static final int MSG_NOTIFY = 200;
    public static final int MSG_LOOP = 300;
    public static final int MSG_NOT_WIFI_OR_3G = 500;
    private ScanHttpCallback mScanHttpCallback;
    private ScanHttpClient mScanHttpClient;
    private WifiManager mWifiManager;
    /**
     * Once set, the run loop ends and the handler ignores every message, which also stops the
     * filter loop.
     */
    private volatile boolean mInterrupted;
    private LocationMgr.TLocationMode mMode;
    private WifiScanCollectionListener mCollectionListener;
    private LocationOption mOptions;
    private long mScanInterval = KDefaultScanInterval;
    private InertialNav mInertialNav;
    /**
     * When true, follow mode never publishes network coordinates from the handler.
     */
    private boolean mUseInertialNav;
    private Coordinate mCoordinateFromNet; // it is for debugging, only use the coordinate from network, no use IMU.

    public void init(LocationMgr manager, Context context) {

        // mInertialNav stays null without ready sensors; enableCollected and disableCollected
        // check mUseInertialNav before using it.
        boolean isReady = InertialNav.isSensorReady(context);
        if (isReady) {
            mInertialNav = new InertialNav(context, this);
            mUseInertialNav = true;
        } else {
            mUseInertialNav = false;
        }
        mLocationMgr = manager;
        mContext = context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Bound to the main looper, so filtering, publishing and the collection-end callback run
        // on the UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                if (!mInterrupted) {
                    switch (msg.what) {
                        case MSG_COLLECT:
                            if (mCollectionListener != null) {
                                mCollectionListener.onCollectWifiEnd();
                            }
                            break;
                        case MSG_NOTIFY:
                            // Stored before the mode check, so the debug getter sees each smoothed
                            // result, even in idle mode.
                            mCoordinateFromNet = (Coordinate) msg.obj;
                            LocationMgr.TLocationMode mode = mLocationMgr.getMode();
                            if (mode == LocationMgr.TLocationMode.location) {
                                LocationPublisher.getInstance().publish(mCoordinateFromNet);
                                // Location mode is one-shot: the first smoothed coordinate is
                                // published, then scanning is disabled and the mode becomes idle.
                                mLocationMgr.stopLocation();
                            } else if (mode == LocationMgr.TLocationMode.follow) {
                                if (!mUseInertialNav) {
                                    LocationPublisher.getInstance().publish(mCoordinateFromNet);
                                }
                            }

                            break;
                        case MSG_LOOP:
                            onFilter();
                            if (mOptions != null) {
                                mScanInterval = mOptions.getNotifyMillis();
                            }
                            // Rescheduling itself keeps the filter loop running from init onward
                            // in every mode.
                            sendDelayMessage(MSG_LOOP, mScanInterval);
                    }
                }
            }
        };
        sendDelayMessage(MSG_LOOP, mScanInterval);
        mScanHttpCallback = new ScanHttpCallback();
    }

    private class ScanHttpCallback implements HttpTaskCallback {

        @Override
        public void onHttpTaskPre(int what) {

        }

        @Override
        public void onHttpTaskResponseInBackground(int what, HttpTaskResponse baseResp) {

        }

        @Override
        public void onHttpTaskSuccess(int what, HttpTaskResponse baseResp) {

            // Failed and aborted requests are ignored, so they just add no coordinate.
            RequestLocationResponse resp = (RequestLocationResponse) baseResp;
            if (resp.isSucceed()) {
                Coordinate coordinate = JsonHelper.parseCoordinate(resp.getJsonObject());
                LogMgr.d(TAG, coordinate.toString());
                if (coordinate.isValid()) {
                    mAllCoordinates.add(coordinate);
                }

                while (mAllCoordinates.size() > KMaxLocationSize) {
                    mAllCoordinates.poll();
                }
            }
        }

        @Override
        public void onHttpTaskFailed(int what, int failedCode) {

        }

        @Override
        public void onHttpTaskAborted(int what) {

        }
    }

    public void getOptionSetting() {
        // Re-read on every pass, so setOptions takes effect within one iteration.
        mOptions = mLocationMgr.getOptions();
    }

    public void sendInnerSuccessMessage() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_COLLECT));
    }

    private void sendSuccessMessage(int what, Object obj) {
        Message msg = mHandler.obtainMessage(what);
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    private void sendDelayMessage(int what, long time) {
        Message msg = mHandler.obtainMessage(what);
        mHandler.sendMessageDelayed(msg, time);
    }

    @Override
    public void run() {

        // One pass over results the WifiManager already holds, before the loop starts its own
        // scans.
        combineScanResult();
        while (!mInterrupted) {
            try {
                getOptionSetting();
                if (mAvailable) {
                    collectScans();
                }

                try {
                    sleep(KDefaultScanInterval / 5);
                } catch (InterruptedException e) {
                    LogMgr.e(TAG, e);
                    // Interruption ends the loop for good; any other exception is logged and the
                    // loop continues.
                    mInterrupted = true;
                }
            } catch (Exception e) {
                LogMgr.e(TAG, e);
            }
        }
    }

    public boolean isReady() {
        return mReady;
    }

    public void enableCollected() {
        mAvailable = true;
        // Callers set the mode first. Follow mode with sensors starts inertial navigation;
        // location mode drops old coordinates so the one-shot result comes only from fresh
        // answers.
        if (mUseInertialNav && mLocationMgr.getMode() == LocationMgr.TLocationMode.follow) {
            mInertialNav.start();
        } else if (mLocationMgr.getMode() == LocationMgr.TLocationMode.location) {
            mAllCoordinates.clear();
        }
    }

    public void disableCollected() {
        mAvailable = false;
        if (mUseInertialNav) {
            mInertialNav.stop();
            if (LogMgr.isDevelopMode()) {
                saveDebugInfo();
            }
        }
    }

    public void setWifiScanCollectionListener(WifiScanCollectionListener listen) {
        this.mCollectionListener = listen;
    }

    public void startCollectionImp() {
        enableCollected();
        clearLinkData();
        if (mCollectionListener != null) {
            mCollectionListener.onCollectWifiStart();
        }
    }

    public void stopCollectionImp() {
        disableCollected();
        // The end callback goes through the handler, so onCollectWifiEnd runs on the main thread.
        sendInnerSuccessMessage();
    }

    private void combineScanResult() {

        List<ScanResult> scanResultList = mWifiManager.getScanResults();
        if (scanResultList != null) {
            // keep at most 3 wifi lists to calculate
            if (mScanResults.size() >= 3) {
                // With three or more lists queued, location and follow modes mark the thread ready
                // and drop the oldest; collection mode ends the collection and queues nothing.
                mMode = mLocationMgr.getMode();
                if (mMode == LocationMgr.TLocationMode.location
                        || mMode == LocationMgr.TLocationMode.follow) {
                    if (!mReady) {
                        mReady = true;
                    }

                    mScanResults.poll();
                } else if (mMode == LocationMgr.TLocationMode.collection) {
                    stopCollectionImp();
                    return;
                }
            }

            mScanResults.offer(scanResultList);
            // Three queued lists trigger a request, which then clears the queue.
            if (mScanResults.size() >= 3) {
                requestLocation();
            }
        }
    }

    private void collectScans() {
        // startScan only begins an asynchronous scan, so the results read next are from an earlier
        // scan.
        mWifiManager.startScan();
        List<ScanResult> scanResultList = mWifiManager.getScanResults();
        mScanResults.offer(scanResultList);

        // In collection mode nothing is sent here, so the queue keeps growing.
        if (mScanResults.size() >= KMaxScan) {
            if (mLocationMgr.getMode() == LocationMgr.TLocationMode.location
                    || mLocationMgr.getMode() == LocationMgr.TLocationMode.follow) {
                LogMgr.d(TAG, "start scan");
                requestLocation(mOptions.isActiveMode());
            }
        }
    }

    private void calculate() {

        for (List<ScanResult> rst : mScanResults) {
            for (ScanResult scanResult : rst) {
                // Strict bounds: -80 and -20 dBm themselves are skipped.
                if (scanResult.level > -80 && scanResult.level < -20) {
                    if (mWifiMap.containsKey(scanResult.BSSID)) {
                        // The first result per BSSID is kept and its level updated in place, so
                        // later scans weigh more: -70, -60, -50 give (-70 + -60) / 2 = -65, then
                        // (-65 + -50) / 2 = -57, since integer division truncates.
                        mWifiMap.get(scanResult.BSSID).level = (mWifiMap.get(scanResult.BSSID).level + scanResult.level) / 2;
                    } else {
                        mWifiMap.put(scanResult.BSSID, scanResult);
                    }
                }
            }
        }
    }

    public void requestLocation(boolean active) {
        LogMgr.d(TAG, "requestLocation");
        if (Utils.isNetworkConnected(mContext)) {
            LogMgr.d(TAG, "requestLocation has network");
            // With active false, the map stays empty from the last clearData, so the request
            // carries no access points.
            if (active) {
                calculate();
            }

            sendRequest();
        } else {
            // No network connection
            mHandler.sendEmptyMessage(MSG_NOT_WIFI_OR_3G);
        }

        // Cleared whether or not a request went out, so scans gathered without network are
        // discarded.
        clearData();
        clearLinkData();
    }

    public void requestLocation() {
        requestLocation(true);
    }

    private void clearLinkData() {
        mScanResults.clear();
    }

    private void clearData() {
        mWifiMap.clear();
    }

    public void requestSendCollect() {
    }

    /**
     * Smooths the most recent coordinates with a trimmed average, or falls back
     * to the latest coordinate when too few are available, and posts the result
     * to the handler.
     */
    private void onFilter() {

        try {
            // Used only until options are first read; after that scanMaxCount applies, 10 by
            // default.
            int maxCount = 7;
            if (mOptions != null) {
                maxCount = mOptions.getScanMaxCount();
            }

            Coordinate coordinate = null;
            int size = mAllCoordinates.size();
            // With a positive maxCount this means size > 0, so an empty list posts nothing.
            if (size >= maxCount || size < maxCount && size > 0) {
                if (size >= maxCount) {

                    LinkedList<Coordinate> coordinates = new LinkedList<Coordinate>();
                    for (int i = 0; i < maxCount; i++) {
                        // Copies the newest maxCount entries so Filter's sort leaves
                        // mAllCoordinates in order: with 12 stored and maxCount 10, indexes 2 to
                        // 11.
                        coordinates.add(mAllCoordinates.get(size - maxCount + i));
                    }

                    // With ten entries, the lowest and highest by value are dropped and the other
                    // eight averaged.
                    coordinate = Filter.medianAverage(coordinates);
                } else if (size < maxCount) {
                    coordinate = mAllCoordinates.getLast();
                }
            }

            if (coordinate != null) {
                sendSuccessMessage(MSG_NOTIFY, coordinate);
            }
        } catch (Exception e) {
            LogMgr.e(TAG, "onFliter", e);
        }
    }

    /**
     * Sends the collected scan results to the location service.
     */
    private void sendRequest() {
        // Runs synchronously, so any coordinate from the answer is already stored when this
        // returns.
        executeHttpTask(0, HttpRequestFactory.requestLocation(JsonHelper
                .getScanResults(mWifiMap.values(), mContext)), new RequestLocationResponse());
    }

    public void executeHttpTask(int what, HttpTaskRequest request, HttpTaskResponse resp) {

        if (mScanHttpClient == null) {
            mScanHttpClient = new ScanHttpClient();
        }

        mScanHttpClient.request(what, mContext, request, mScanHttpCallback);
    }

    public void saveDebugInfo() {
        // Needs mInertialNav, which exists only when sensors were ready at init.
        CacheUtil.saveDebugInertialNavFile(mInertialNav.getRecordContent());
        mInertialNav.resetContent();
    }

    public Coordinate getCoordinateFromNet() {
        return mCoordinateFromNet;
    }
}
