/*
 * Stand-in for the small outside library class com.android.volley.cache.ImageCacheManager (not served by any
 * registry): one shared Volley ImageLoader whose bitmaps are kept in an in-memory LRU cache.
 * Called members only: getInstance(), init(Context, int), getImageLoader().
 */
package com.android.volley.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class ImageCacheManager {

	private static ImageCacheManager instance;

	private ImageLoader mImageLoader;

	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	/**
	 * Makes the shared loader: a Volley request queue for the context and a memory cache of at most
	 * cacheSize bytes of bitmaps (cacheSize <= 0: one eighth of the heap).
	 */
	public synchronized void init(Context context, int cacheSize) {
		if (cacheSize <= 0) {
			cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		}
		RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
		mImageLoader = new ImageLoader(queue, new BitmapLruCache(cacheSize));
	}

	/** The shared loader; null until init has been called. */
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		BitmapLruCache(int maxBytes) {
			super(maxBytes);
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
