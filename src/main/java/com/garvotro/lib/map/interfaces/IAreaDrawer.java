package com.garvotro.lib.map.interfaces;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.garvotro.lib.svg.Area;

/**
 * Draws the library's layer over the floor picture. MapUtil.drawSVG calls drawHighlight for every
 * visible area, drawFocus for the focused ones and drawCommenIcon for the typed ones, on a canvas in
 * map units; then the names on a canvas in screen pixels: drawNameOrLogo with the area's screen box
 * for merchants, drawName at the area's screen centre for the others.
 */
public interface IAreaDrawer {

    void drawCommenIcon(Canvas c, Area area);

    void drawHighlight(Canvas c, Area area);

    void drawFocus(Canvas c, Area area);

    void drawName(Canvas c, Area area, Point cxy);

    void drawNameOrLogo(Canvas c, Area area, Rect textBox);
}
