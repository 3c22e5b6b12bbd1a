/*
 * Holds one lazily created, process-wide LRU cache of bitmaps keyed by URL. It is sized to an
 * eighth of the VM's maximum memory and counts each entry by its byte count, so the least recently
 * used bitmaps are dropped once the total passes that budget.
 */
package com.vellezo.beautyapp;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * The app's one memory cache of downloaded bitmaps, keyed by URL.
 */
public class ImagesCache {
	private static ImagesCache instance;
	private final LruCache<String, Bitmap> imagesWarehouse;

	private ImagesCache() {
		imagesWarehouse = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImagesCache getInstance() {
		if (instance == null) {
			instance = new ImagesCache();
		}
		return instance;
	}

	public Bitmap getImageFromWarehouse(String url) {
		// A null url yields null instead of reaching LruCache, which rejects null keys.
		return url == null ? null : imagesWarehouse.get(url);
	}

	public void addImageToWarehouse(String url, Bitmap bp) {
		if (url != null && bp != null) {
			imagesWarehouse.put(url, bp);
		}
	}
}
