package com.garvotro.lib.map;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.garvotro.lib.utils.LogMgr;

/**
 * Draws the map view on its surface about 25 times a second while running.
 */
public class MapDrawThread extends Thread {
    private static final String TAG = MapDrawThread.class.getSimpleName();

    private static final long KFrameMillis = 40;

    private final SurfaceHolder mHolder;
    private final MapView mMapView;
    private volatile boolean mRunning = true;

    public MapDrawThread(SurfaceHolder holder, MapView mapView) {
        super("MapDrawThread");
        mHolder = holder;
        mMapView = mapView;
    }

    /**
     * false ends the loop after the frame being drawn.
     */
    public void setRunState(boolean running) {
        mRunning = running;
    }

    @Override
    public void run() {
        while (mRunning) {
            Canvas canvas = null;
            try {
                canvas = mHolder.lockCanvas();
                if (canvas != null) {
                    synchronized (mHolder) {
                        mMapView.draw(canvas);
                    }
                }
            } catch (Exception e) {
                LogMgr.e(TAG, e);
            } finally {
                if (canvas != null) {
                    try {
                        mHolder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        LogMgr.e(TAG, e);
                    }
                }
            }
            try {
                Thread.sleep(KFrameMillis);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
