/*
 * Loads bitmaps over HTTP or from local files and reshapes them with anti-aliased masks. The
 * download returns null on any failure, and every shaping method passes a null bitmap straight
 * back, so getRoundBitmapFromUrl needs no checks of its own. Network calls block, so they belong
 * off the UI thread.
 */
package com.garravio.brinotra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片：下载（在工作线程调用）、圆角、按尺寸读取本地图片
 */
public class ImageUtil {

	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * 下载图片，失败返回 null
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setDoInput(true);
			InputStream in = con.getInputStream();
			// decodeStream returns null for data it cannot decode, and callers receive that null
			// as it is.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Common.println("getBitmapFromUrl:" + url + " " + e);
			return null;
		} finally {
			// Runs on success and on failure, so the connection is released either way.
			if (con != null)
				con.disconnect();
		}
	}

	public static Drawable getDrawableFromUrl(String url) {
		Bitmap bitmap = getBitmapFromUrl(url);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	/**
	 * 下载并切圆角
	 */
	public static Bitmap getRoundBitmapFromUrl(String url, int radius) {
		return toRoundCorner(getBitmapFromUrl(url), radius);
	}

	/**
	 * 圆形图片（头像）
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Crops to the centre square of the shorter side. Example: a 200x100 image gives size 100,
		// left 50 and top 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps bitmap pixels only where the circle was drawn, so everything outside the
		// circle becomes transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 圆角图片，pixels 为圆角半径
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// Same masking as the circle: the rounded rectangle drawn first limits where the source
		// bitmap shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 读取本地图片，缩到不超过 maxW x maxH
	 */
	public static Bitmap createBitmapFromPath(String path, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample size while halving once more would still reach the bound. Example:
		// for 4000x3000 with a 800x800 bound, the sample goes 1 to 2 to 4, then stops because
		// 4000/8 = 500 and 3000/8 = 375 are both under 800; the decode is about 1000x750.
		while (opts.outWidth / (sample * 2) >= maxW || opts.outHeight / (sample * 2) >= maxH) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		// Finishes with an exact scale-down. Continuing the example, min(800/1000, 800/750) = 0.8
		// gives 800x600. The cap at 1 means small images are never enlarged.
		float scale = Math.min(1f, Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			// Recycles the original only when a separate scaled bitmap was produced.
			if (scaled != bitmap)
				bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}
}
