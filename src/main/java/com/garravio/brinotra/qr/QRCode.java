/*
 * Renders text as a QR code bitmap. ZXing encodes the text into a bit matrix, and each set module
 * becomes a black pixel and each clear one a white pixel.
 */
package com.garravio.brinotra.qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.garravio.brinotra.util.Common;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class QRCode {

	/**
	 * 生成 w x h 的二维码，内容为空或生成失败返回 null
	 */
	public Bitmap create2DCode(String text, int w, int h) {
		// Empty text or a non-positive size returns null before any encoding, the same result as
		// an encoder failure.
		if (text == null || text.length() == 0 || w <= 0 || h <= 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// UTF-8 allows non-ASCII text, and a margin of one module keeps the blank border around
		// the code narrow.
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			// Pixels are stored row by row: a 200 by 200 matrix needs 40000 entries, and point (x,
			// y) sits at y * width + x.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			Common.println("create2DCode:" + e);
			return null;
		}
	}
}
