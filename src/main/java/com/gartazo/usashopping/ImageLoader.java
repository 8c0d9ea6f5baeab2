/*
 * DisplayImage records the wanted URL per view, then answers from memoryCache or queues getBitmap
 * on the pool. The worker caches the result and posts to the main looper, which sets the bitmap
 * only if the view still wants that URL.
 */
package com.gartazo.usashopping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows list images: the placeholder at once, then the downloaded image, kept in a memory cache.
 * Downloads run off the main thread; a failed one keeps the placeholder.
 */
public class ImageLoader {

	final int stub_id = R.drawable.ic_launcher;
	Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	// The URL each (possibly recycled) view wants now.
	Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most five downloads run at once; further ones wait in the pool's queue.
	 */
	ExecutorService executorService = Executors.newFixedThreadPool(5);
	Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the cache check, so a download still running for this view's previous
		// URL loses the check in the posted task.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(stub_id);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				if (loaded == null) {
					return;
				}
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Example: a recycled view asks for A, then B; if A finishes last,
						// imageViews holds B and A is dropped.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			// Each timeout is 10 s; a timeout, like a 404, throws an IOException and yields null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try (InputStream is = conn.getInputStream()) {
				return BitmapFactory.decodeStream(is);
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
