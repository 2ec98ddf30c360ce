/*
 * DisplayImage answers from a process-wide map of url to bitmap when the url is already there.
 * Otherwise it queues a job on a two-thread pool that fetches through load, stores the result
 * (null for a failure) and posts it to the UI thread through the activity. The UI step compares
 * the ImageView's tag with the url, which ties a finished load to the view that still wants it.
 */
package com.weldenia.govt.oib.tasks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oib.iobtablet.OIBConstants;
import com.weldenia.govt.oib.utils.OIB;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images (the sender logos) off the UI thread and keeps them in memory, shared by all
 * loaders. A loaded image is set on its ImageView only while the view's tag still equals the
 * image's url, so a row reused for another sender never shows the wrong logo.
 */
public class ImageLoader {

	private static String TAG = ImageLoader.class.getSimpleName();

	/**
	 * Loaded images by url. A url whose load failed maps to null, so it is not fetched again on
	 * every bind.
	 */
	private static final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());

	/**
	 * Two threads cap how many images are fetched at once; further jobs wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "ImageLoader");
					// Idle loaders must not keep the process alive.
					thread.setDaemon(true);
					return thread;
				}
			});

	/**
	 * The images are held in memory only, so the context is not needed.
	 */
	public ImageLoader(Context context) {
	}

	/**
	 * Shows the image of url in imageView: at once when it is in memory, else after loading it
	 * in the background. Until then (and when the load fails) the view keeps its current image.
	 * The caller sets url as the view's tag first.
	 */
	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		// This uses containsKey rather than checking get for null, so a failed url, stored as
		// null, is recognised and not fetched again.
		if (cache.containsKey(url)) {
			Bitmap bitmap = cache.get(url);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Checked again on the worker: two requests for one url can both be queued before
				// the first finishes, and the second then reuses the stored result.
				if (!cache.containsKey(url)) {
					cache.put(url, load(url));
				}
				final Bitmap bitmap = cache.get(url);
				if (bitmap == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The view may have been rebound to another url while the load ran; the
						// bitmap then stays in the map but is not shown.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Fetches and decodes the image of url; null when that fails. An image url on the letters
	 * server (one holding OIBConstants.IMAGE_PATH) is fetched from the server root the app is set
	 * to, whatever host the url names.
	 */
	private static Bitmap load(String url) {
		String address = url;
		int pathIndex = url.indexOf(OIBConstants.IMAGE_PATH);
		if (pathIndex != -1) {
			// Keeps the url from IMAGE_PATH onward and puts the server root before it, so only the
			// part before IMAGE_PATH is replaced.
			address = OIBClients.getServerRoot() + url.substring(pathIndex);
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// A non-200 answer gives null, which the caller stores so the url is not tried again.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				OIB.showLog(TAG, "No image at " + address + ": " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, and that null is stored
				// like any other failure.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			OIB.showLog(TAG, "Exception::" + e);
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, including the early return for a non-200 code, after the
				// stream is closed.
				connection.disconnect();
			}
		}
	}
}
