package com.garvotro.lib.map.interfaces;

import android.graphics.Rect;
import android.graphics.RectF;

public interface OnMapChangedListener {

    void onVisibleAreaChanged(RectF mapVisibleArea, Rect screenUsedArea);

    void onZoomChanged(float level);

    void onFloorChanged(String buildingId, String floorId);
}
