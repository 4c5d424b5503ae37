/*
 * Wraps a bitmap in an Android Canvas, so that later drawing calls change that bitmap's pixels.
 */
package com.garvotro.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class UiUtil {

    /**
     * A canvas that draws into the bitmap.
     */
    public static Canvas createCanvas(Bitmap bitmap) {
        return new Canvas(bitmap);
    }
}
