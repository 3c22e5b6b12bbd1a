/*
 * Loads image files into ImageViews at a reduced size and checks an optional memory ImageCache
 * first. loadImage shows a cached bitmap at once. Otherwise an AsyncTask decodes the file with
 * decodeSampledBitmapFromFile, then caches and shows it on the main thread. Bitmaps are cached
 * only once addImageCache has been called.
 */
package com.vellezo.beautyapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

/**
 * Shows photo files decoded down to about the given size, through an ImageCache.
 */
public class ImageResizer {
	private final int mImageWidth;
	private final int mImageHeight;
	private ImageCache mImageCache;

	public ImageResizer(Context context, int imageWidth, int imageHeight) {
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	/** Shows the photo file at data (a path) in imageView, decoding it off the main thread. */
	public void loadImage(Object data, final ImageView imageView) {
		final String path = String.valueOf(data);
		Bitmap cached = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return decodeSampledBitmapFromFile(path, mImageWidth, mImageHeight);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					if (mImageCache != null) {
						mImageCache.addBitmapToCache(path, bitmap);
					}
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}

	static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		int inSampleSize = 1;
		// Doubles the sample size while the halved image still covers the request in both
		// dimensions. Example: a 4000x3000 file asked at 1000x750 goes to 2 and then 4, since
		// 3000/4 is 750 and 4000/4 is 1000. It stops there because 3000/8 is below 750, so the
		// decode is 1000x750.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight
				&& options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}
}
