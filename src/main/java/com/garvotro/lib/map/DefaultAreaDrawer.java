/*
 * Draws individual map areas onto a Canvas: a semi-transparent grey fill for the focused area, a
 * small type icon taken from MapView's shared icon map, and the area name through MapUtil.
 */
package com.garvotro.lib.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garvotro.lib.config.Config;
import com.garvotro.lib.map.interfaces.IAreaDrawer;
import com.garvotro.lib.svg.Area;
import com.garvotro.lib.utils.StringUtil;

public class DefaultAreaDrawer implements IAreaDrawer {

    /**
     * The icon picture is drawn at 5% of its own size.
     */
    public static final float KCommenIconScale = 0.05F;

    private Paint mPaint = new Paint();

    public DefaultAreaDrawer() {
        this(Config.KMapViewHighlightBorderColor, 1.0F);
    }

    /**
     * Fills with grey at RGB 120 and alpha 200 of 255, so the map stays partly visible under a
     * focused area.
     */
    public DefaultAreaDrawer(int borderColor, float lineWidth) {
        int color = Color.argb(200, 120, 120, 120);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawCommenIcon(Canvas c, Area area) {
        String key = area.getType().toString();
        // Focused areas look up their highlighted icon under the type name plus "_h".
        if (area.isFocus()) {
            key += "_h";
        }
        if (MapView.getCommenIconMap().containsKey(key)) {
            Picture pic = MapView.getCommenIconMap().get(key);
            if (pic != null) {
                RectF textBox = area.getBounds();
                Matrix m = new Matrix();
                // Scale is applied before the translate so the offset is not scaled, which puts
                // the picture's origin, not its centre, at the centre of the area bounds.
                m.postScale(KCommenIconScale, KCommenIconScale);
                m.postTranslate(textBox.centerX(), textBox.centerY());
                c.save();
                c.concat(m);
                c.drawPicture(pic);
                c.restore();
            }
        }
    }

    @Override
    public void drawHighlight(Canvas canvas, Area area) {
    }

    @Override
    public void drawFocus(Canvas c, Area area) {
        c.drawPath(area.getPath(), mPaint);
    }

    @Override
    public void drawName(Canvas c, Area area, Point cxy) {
        MapUtil.drawText(c, area, cxy);
    }

    @Override
    public void drawNameOrLogo(Canvas c, Area area, Rect textBox) {
        if (!StringUtil.isEmpty(area.getName())) {
            MapUtil.drawText(c, area.getName(), textBox);
        }
    }
}
