package com.garvotro.lib.map.gesture;

import android.view.MotionEvent;

import com.garvotro.lib.map.interfaces.OnZoomChangedListener;

/**
 * Follows the first two fingers on the view. Multi-touch mode starts when a second finger goes down
 * and lasts until the last finger is lifted, so the remaining finger does not scroll the map.
 */
public class MultiTouchDetector {

    private final OnZoomChangedListener mListener;
    private boolean mMultiTouch = false;
    private boolean mZooming = false;

    public MultiTouchDetector(OnZoomChangedListener listener) {
        mListener = listener;
    }

    public boolean isInMultiTouchMode() {
        return mMultiTouch;
    }

    /**
     * @return true when the event was used for zooming
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMultiTouch = false;
                mZooming = false;
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    mMultiTouch = true;
                    mZooming = true;
                    mListener.onZoomStarted(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    return true;
                }
                return mMultiTouch;
            case MotionEvent.ACTION_MOVE:
                if (mZooming && event.getPointerCount() >= 2) {
                    mListener.onZooming(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    return true;
                }
                return mMultiTouch;
            case MotionEvent.ACTION_POINTER_UP:
                if (mZooming && event.getPointerCount() >= 2) {
                    mZooming = false;
                    mListener.onZoomEnded(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    return true;
                }
                return mMultiTouch;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMultiTouch) {
                    mMultiTouch = false;
                    mZooming = false;
                    mListener.onZoomEnded();
                    return true;
                }
                return false;
            default:
                return mMultiTouch;
        }
    }
}
