package com.garvotro.lib.map.interfaces;

/**
 * Two-finger zoom, with the positions of both fingers in screen pixels.
 */
public interface OnZoomChangedListener {

    void onZoomStarted(float x1, float y1, float x2, float y2);

    void onZooming(float x1, float y1, float x2, float y2);

    /** one finger was lifted; these are the last positions of both */
    void onZoomEnded(float x1, float y1, float x2, float y2);

    /** the last finger was lifted */
    void onZoomEnded();
}
