/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize.media.UMImage; no registry serves it): the picture of a share,
 * with its title and target URL.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	private final Bitmap bitmap;
	private String title;
	private String targetUrl;

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String url) {
		this.targetUrl = url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getTitle() {
		return title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
