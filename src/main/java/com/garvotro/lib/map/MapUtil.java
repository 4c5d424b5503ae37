package com.garvotro.lib.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garvotro.lib.bean.Poi;
import com.garvotro.lib.config.Config;
import com.garvotro.lib.map.interfaces.IAreaDrawer;
import com.garvotro.lib.svg.Area;
import com.garvotro.lib.svg.SVG;
import com.garvotro.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry between the map (SVG units) and the screen, and the drawing of a floor.
 * The visible map area is shown, keeping its proportions, in the "used" screen rect centred in the view.
 */
public class MapUtil {

    /**
     * Screen pixels per map unit when the visible map fits into the screen.
     */
    public static float calcMapRate(float visibleWidth, float visibleHeight, int screenWidth, int screenHeight) {
        if (visibleWidth <= 0 || visibleHeight <= 0 || screenWidth <= 0 || screenHeight <= 0) {
            return 0;
        }
        return Math.min(screenWidth / visibleWidth, screenHeight / visibleHeight);
    }

    /**
     * The screen rect, centred in the screen, that the visible map takes at the rate.
     */
    public static Rect calcUsedScreenArea(RectF visible, float rate, int screenWidth, int screenHeight) {
        int w = Math.round(visible.width() * rate);
        int h = Math.round(visible.height() * rate);
        int left = (screenWidth - w) / 2;
        int top = (screenHeight - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    public static PointF screenPointToMap(RectF visible, Rect used, Point pt) {
        float x = visible.left + (pt.x - used.left) * visible.width() / used.width();
        float y = visible.top + (pt.y - used.top) * visible.height() / used.height();
        return new PointF(x, y);
    }

    public static Point mapPointToScreen(RectF visible, Rect used, PointF pt) {
        int x = Math.round(used.left + (pt.x - visible.left) * used.width() / visible.width());
        int y = Math.round(used.top + (pt.y - visible.top) * used.height() / visible.height());
        return new Point(x, y);
    }

    /**
     * A screen offset in map units.
     */
    public static PointF screenOffset2Map(RectF visible, Rect used, Point offset) {
        return new PointF(offset.x * visible.width() / used.width(), offset.y * visible.height() / used.height());
    }

    /**
     * The visible map area at a zoom level (map width / visible width), with the map point pinMap
     * under the screen point pinScreen. When zoomed in, the area grows towards the screen's proportions
     * as far as the map allows. Null for an empty map or screen.
     */
    public static RectF calcVisibleArea(RectF mapRect, Rect screenRect, float zoom, PointF pinMap, Point pinScreen) {
        if (mapRect == null || screenRect == null || mapRect.isEmpty() || screenRect.isEmpty() || zoom <= 0) {
            return null;
        }
        float w = mapRect.width() / zoom;
        // never less than the map's own proportions (mapH / zoom), so the scale changes smoothly
        float h = Math.min(mapRect.height(),
                Math.max(w * screenRect.height() / screenRect.width(), mapRect.height() / zoom));
        float rate = calcMapRate(w, h, screenRect.width(), screenRect.height());
        Rect used = calcUsedScreenArea(new RectF(0, 0, w, h), rate, screenRect.width(), screenRect.height());
        used.offset(screenRect.left, screenRect.top);
        float left = pinMap.x - (pinScreen.x - used.left) / rate;
        float top = pinMap.y - (pinScreen.y - used.top) / rate;
        RectF area = new RectF(left, top, left + w, top + h);
        makesureAreaInsideBounds(mapRect, area);
        return area;
    }

    /**
     * Moves the area back inside the bounds; an area wider (higher) than the bounds is centred.
     */
    public static void makesureAreaInsideBounds(RectF bounds, RectF area) {
        float dx = 0, dy = 0;
        if (area.width() >= bounds.width()) {
            dx = bounds.centerX() - area.centerX();
        } else if (area.left < bounds.left) {
            dx = bounds.left - area.left;
        } else if (area.right > bounds.right) {
            dx = bounds.right - area.right;
        }
        if (area.height() >= bounds.height()) {
            dy = bounds.centerY() - area.centerY();
        } else if (area.top < bounds.top) {
            dy = bounds.top - area.top;
        } else if (area.bottom > bounds.bottom) {
            dy = bounds.bottom - area.bottom;
        }
        area.offset(dx, dy);
    }

    /**
     * Where a map rect lands on the screen.
     */
    public static Rect mapRect2Screen(RectF visible, Rect used, RectF mapRect) {
        float rx = used.width() / visible.width();
        float ry = used.height() / visible.height();
        return new Rect(Math.round(used.left + (mapRect.left - visible.left) * rx),
                Math.round(used.top + (mapRect.top - visible.top) * ry),
                Math.round(used.left + (mapRect.right - visible.left) * rx),
                Math.round(used.top + (mapRect.bottom - visible.top) * ry));
    }

    public static void fillBG(Canvas canvas, Rect rect, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
    }

    /**
     * Draws the bitmap centred on (cx, cy), turned by rotation degrees.
     */
    public static void drawImageCenter(Bitmap bmp, Canvas canvas, int cx, int cy, float rotation) {
        if (bmp == null) {
            return;
        }
        canvas.save();
        if (rotation != 0) {
            canvas.rotate(rotation, cx, cy);
        }
        canvas.drawBitmap(bmp, cx - bmp.getWidth() / 2f, cy - bmp.getHeight() / 2f, null);
        canvas.restore();
    }

    /**
     * Draws the visible part of the floor into the used screen rect, then the drawer's layer: highlight,
     * focus and type icons in map units, then the names in screen pixels.
     */
    public static void drawSVG(SVG svg, Canvas canvas, RectF mapBounds, RectF visible, Rect viewBounds, Rect used,
                               IAreaDrawer drawer) {
        if (svg == null || visible == null || used == null || used.isEmpty() || visible.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.clipRect(used);
        canvas.drawPicture(svg.getPicture(), mapRect2Screen(visible, used, mapBounds));
        if (drawer != null) {
            List<Area> areas = new ArrayList<Area>();
            for (Area area : svg.getAreas()) {
                if (RectF.intersects(visible, area.getBounds())) {
                    areas.add(area);
                }
            }
            canvas.save();
            canvas.translate(used.left, used.top);
            canvas.scale(used.width() / visible.width(), used.height() / visible.height());
            canvas.translate(-visible.left, -visible.top);
            for (Area area : areas) {
                drawer.drawHighlight(canvas, area);
                if (area.isFocus()) {
                    drawer.drawFocus(canvas, area);
                }
            }
            for (Area area : areas) {
                if (area.getType() != Poi.TPoiType.none) {
                    drawer.drawCommenIcon(canvas, area);
                }
            }
            canvas.restore();
            for (Area area : areas) {
                if (StringUtil.isEmpty(area.getName())) {
                    continue;
                }
                Rect box = mapRect2Screen(visible, used, area.getBounds());
                if (box.width() < Config.MapViewMinWidth2ShowName) {
                    continue;
                }
                if (area.getType() == Poi.TPoiType.merchant) {
                    drawer.drawNameOrLogo(canvas, area, box);
                } else {
                    drawer.drawName(canvas, area, new Point(box.centerX(), box.centerY()));
                }
            }
        }
        canvas.restore();
    }

    /**
     * The area's name in one line centred on cxy.
     */
    public static void drawText(Canvas canvas, Area area, Point cxy) {
        if (StringUtil.isEmpty(area.getName())) {
            return;
        }
        Paint paint = textPaint(Config.KMapViewTextSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(area.getName(), cxy.x, cxy.y - (fm.ascent + fm.descent) / 2, paint);
    }

    /**
     * The text fitted into the box: the largest font size from MapViewMaxFontSize2ShowName down to
     * MapViewMinFontSize2ShowName at which it fits in at most MapViewMaxLines2ShowName lines. Text
     * that fits at no size is not drawn.
     */
    public static void drawText(Canvas canvas, String text, Rect box) {
        if (StringUtil.isEmpty(text) || box == null || box.isEmpty()) {
            return;
        }
        for (int size = Config.MapViewMaxFontSize2ShowName; size >= Config.MapViewMinFontSize2ShowName; size--) {
            Paint paint = textPaint(size);
            List<String> lines = breakLines(text, paint, box.width());
            Paint.FontMetrics fm = paint.getFontMetrics();
            float lineHeight = fm.descent - fm.ascent;
            if (lines.size() > Config.MapViewMaxLines2ShowName || lineHeight * lines.size() > box.height()) {
                continue;
            }
            float y = box.centerY() - lineHeight * lines.size() / 2 - fm.ascent;
            for (String line : lines) {
                canvas.drawText(line, box.centerX(), y, paint);
                y += lineHeight;
            }
            return;
        }
    }

    private static Paint textPaint(float size) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Config.KMapViewPoiNameColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size);
        return paint;
    }

    /**
     * Breaks the text, character by character, into lines no wider than width.
     */
    private static List<String> breakLines(String text, Paint paint, int width) {
        List<String> lines = new ArrayList<String>();
        int start = 0;
        while (start < text.length()) {
            int n = paint.breakText(text, start, text.length(), true, width, null);
            if (n <= 0) {
                n = 1;
            }
            lines.add(text.substring(start, start + n));
            start += n;
        }
        return lines;
    }
}
