package com.garvotro.lib.map.interfaces;

import android.graphics.Point;

import com.garvotro.lib.bean.Poi;

public interface OnPoiChangedListener {

    /**
     * @param poi           the tapped POI, or null when nothing was hit
     * @param ptScreen      the tapped screen point
     * @param isHighlighted whether the POI is among the highlighted ones of the floor
     */
    void onPoiChanged(Poi poi, Point ptScreen, boolean isHighlighted);
}
