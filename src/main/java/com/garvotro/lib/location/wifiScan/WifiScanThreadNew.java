/*
 * Collects Wi-Fi scan snapshots from the platform WifiManager, merges them into one averaged
 * reading per BSSID, and sends that reading as an HTTP location request whose parsed answer is
 * kept in mCoordinateFromNet. init must run first, because it creates the WifiManager, the timeout
 * handler and the shared HTTP callback. startScan and isReady fill the snapshot buffer until at
 * least three lists are held or five seconds pass. startLocation then merges and sends only when
 * the buffer is full and the network is connected, and it empties both buffers afterwards whether
 * or not a request went out.
 */
package com.garvotro.lib.location.wifiScan;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.garvotro.lib.bean.Coordinate;
import com.garvotro.lib.helper.JsonHelper;
import com.garvotro.lib.http.HttpRequestFactory;
import com.garvotro.lib.http.response.RequestLocationResponse;
import com.garvotro.lib.httpBase.HttpTaskCallback;
import com.garvotro.lib.httpBase.HttpTaskRequest;
import com.garvotro.lib.httpBase.HttpTaskResponse;
import com.garvotro.lib.inertialNav.InertialNav;
import com.garvotro.lib.location.LocationMgr;
import com.garvotro.lib.location.LocationOption;
import com.garvotro.lib.location.interfaces.WifiScanCollectionListener;
import com.garvotro.lib.utils.LogMgr;
import com.garvotro.lib.utils.Utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WifiScanThreadNew extends Thread {
    private static final String TAG = WifiScanThreadNew.class.getSimpleName();

    public enum TScanState {
        ECollect, // 收集WiFi样本时
        Elocation, // 定位时
        EFollow    // 跟踪时
    }

    /**
     * Buffer of raw snapshots, one list per getScanResults call; mWifiMap below holds the merged
     * result per BSSID built from it.
     */
    protected LinkedList<List<ScanResult>> mScanResults = new LinkedList<List<ScanResult>>();
    private HashMap<String, ScanResult> mWifiMap = new HashMap<String, ScanResult>();
    private LinkedList<Coordinate> mAllCoordinates = new LinkedList<Coordinate>();

    /**
     * The default interval is 1000 ms; three snapshots are needed before a request is sent.
     */
    private static final long KDefaultScanInterval = 1000;
    private static final int KMiniScanCount = 3;
    private static final int KMaxLocationSize = 50;

    private Context mContext;
    private WifiManager mWifiManager;
    private Handler mHandler;
    private LocationOption mOptions;

    private InertialNav mInertialNav;
    private boolean mUseInertialNav;

    private boolean mInterrupted;
    private ScanHttpClient mScanHttpClient;
    private ScanHttpCallback mScanHttpCallback;
    private WifiScanCollectionListener mCollectionListener;
    private LocationMgr mLocationMgr;
    private LocationMgr.TLocationMode mMode;
    private long mScanInterval = KDefaultScanInterval;
    private Coordinate mCoordinateFromNet;
    private Handler mHandlerOverTime;
    /**
     * Volatile because the handler sets it on the looper thread that called init while the scan
     * loop reads it on whichever thread runs startScan.
     */
    private volatile boolean mOverTime = false;

    private boolean mIsRun = true;
    private boolean mPause = false;
    private boolean mReady;

    /**
     * Must be called before start or startLocation, and on a thread that has a Looper, since the
     * no-argument Handler constructor binds to the caller's looper and throws without one.
     * Inertial navigation is marked usable only when its sensors report ready.
     */
    public void init(LocationMgr locationMgr, Context context) {
        if (InertialNav.isSensorReady(context)) {
            mUseInertialNav = true;
        } else {
            mUseInertialNav = false;
        }
        mLocationMgr = locationMgr;
        mContext = context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mScanHttpCallback = new ScanHttpCallback();
        // The handler only raises the timeout flag; message code 0 is the one startScan posts and
        // removes.
        mHandlerOverTime = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mOverTime = true;
            }
        };
    }

    @Override
    public void run() {
        startScan();
        // Keeps the thread alive until mIsRun turns false, sleeping in 500 ms slices only while
        // paused.
        while (mIsRun) {
            if (mPause) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    LogMgr.d(TAG, e);
                }
            }
        }
    }

    private boolean startScan() {
        boolean ret = false;
        // Post the 5 s timeout before clearing mOverTime. The loop polls getScanResults until
        // KMiniScanCount non-null lists are buffered, returning true, or the timeout flag or the
        // 5 s deadline ends it with false. The handler posts to the looper of the thread that
        // called init.
        mHandlerOverTime.sendEmptyMessageDelayed(0, 5 * 1000);
        long deadline = System.currentTimeMillis() + 5 * 1000;
        mOverTime = false;
        while (!mOverTime && System.currentTimeMillis() < deadline) {
            List<ScanResult> scanResultList = mWifiManager.getScanResults();
            if (scanResultList != null) {
                mScanResults.add(scanResultList);
            }
            if (mScanResults.size() >= KMiniScanCount) {
                // Cancels the pending timeout at once so a late message cannot set mOverTime
                // during a later scan.
                mHandlerOverTime.removeMessages(0);
                ret = true;
                break;
            }
        }
        // Also covers the timeout and deadline exits, where the message may still be queued.
        mHandlerOverTime.removeMessages(0);
        return ret;
    }

    /**
     * Keeps only levels strictly between -80 and -20 dBm. The first ScanResult seen for a BSSID is
     * stored, and its level is then replaced by the pairwise average with each later sample, so
     * later samples weigh more. For example, -60 then -70 gives -65, then -50 gives (-65 + -50) /
     * 2 = -57, with integer division truncating toward zero.
     */
    private void mixScanResult() {
        for (List<ScanResult> rst : mScanResults) {
            for (ScanResult scanResult : rst) {
                if (scanResult.level > -80 && scanResult.level < -20) {
                    if (mWifiMap.containsKey(scanResult.BSSID)) {
                        mWifiMap.get(scanResult.BSSID).level = (mWifiMap.get(scanResult.BSSID).level + scanResult.level) / 2;
                    } else {
                        mWifiMap.put(scanResult.BSSID, scanResult);
                    }
                }
            }
        }
    }

    /**
     * Uses the buffer as is when it already holds three snapshots; otherwise it polls again, which
     * can block for up to five seconds.
     */
    private boolean isReady() {
        boolean ret = false;
        if (mScanResults.size() >= KMiniScanCount) {
            ret = true;
        } else {
            ret = startScan();
        }
        return ret;
    }

    public void startLocation() {
        if (isReady() && Utils.isNetworkConnected(mContext)) {
            mixScanResult();
            sendRequest();
        }

        clear();
    }

    private void clear() {
        mScanResults.clear();
        mWifiMap.clear();
    }

    private void sendRequest() {
        // The request body is built from the merged per-BSSID results, so mixScanResult must run
        // first.
        HttpTaskRequest request = HttpRequestFactory.requestLocation(JsonHelper.getScanResults(mWifiMap.values(), mContext));
        HttpTaskResponse response = new RequestLocationResponse();
        executeHttpTask(0, request, response);
    }

    private void executeHttpTask(int requestFlag, HttpTaskRequest request, HttpTaskResponse responseEntry) {
        if (mScanHttpClient == null) {
            mScanHttpClient = new ScanHttpClient();
        }
        // The client is created lazily and reused, and every request shares one callback and the
        // flag 0.
        mScanHttpClient.request(requestFlag, mContext, request, mScanHttpCallback);
    }

    private class ScanHttpCallback implements HttpTaskCallback {

        @Override
        public void onHttpTaskResponseInBackground(int flag, HttpTaskResponse baseResp) {
        }

        @Override
        public void onHttpTaskPre(int flag) {
        }

        @Override
        public void onHttpTaskSuccess(int flag, HttpTaskResponse baseResp) {
            // The response is cast to the type built in sendRequest. Only a successful result
            // replaces mCoordinateFromNet; a failure is just logged and the previous coordinate
            // stays.
            RequestLocationResponse resp = (RequestLocationResponse) baseResp;
            if (resp.isSucceed()) {
                mCoordinateFromNet = JsonHelper.parseCoordinate(resp.getJsonObject());
                LogMgr.d(TAG, mCoordinateFromNet.toString());
            }
        }

        @Override
        public void onHttpTaskFailed(int flag, int failedCode) {
            LogMgr.d(TAG, "onHttpTaskFailed = " + failedCode);
        }

        @Override
        public void onHttpTaskAborted(int flag) {
        }
    }
}
