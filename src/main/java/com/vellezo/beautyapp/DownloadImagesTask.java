package com.vellezo.beautyapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the picture whose URL is the ImageView's tag, caches it in ImagesCache, and shows it
 * only if the view (rows are recycled) is still tagged with that URL.
 */
public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {
	private ImageView imageView;
	private String url;

	@Override
	protected Bitmap doInBackground(ImageView... views) {
		imageView = views[0];
		url = (String) imageView.getTag();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			Bitmap bp = BitmapFactory.decodeStream(in);
			in.close();
			ImagesCache.getInstance().addImageToWarehouse(url, bp);
			return bp;
		} catch (Throwable t) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bp) {
		if (bp != null && url.equals(imageView.getTag())) {
			imageView.setImageBitmap(bp);
		}
	}
}
