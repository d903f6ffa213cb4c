/*
 * Resolves an image URL to a Bitmap in three tiers: a map of soft references, then the file
 * recorded in ImagesDao, then an HTTP download. The public load methods check memory on the
 * caller's thread and hand misses to load, which runs readLocal and then download on a fixed
 * worker pool and posts the result back through a main-looper Handler. readLocal and download both
 * fill the memory cache, and download writes the bytes to a file and records its path so later
 * runs use the disk tier. getInstance hands out one shared object until shutdown drops it.
 */
package com.dalroro.android.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.dalroro.android.common.dao.ImagesDao;
import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.Result;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images by URL for the whole app. An image comes from the memory cache, else from the file
 * ImagesDao recorded for it, else from the network on a worker thread; a download is saved to a
 * file and recorded. Callbacks run on the UI thread and get the URL string they were asked for.
 */
public class AsyncImageLoader {

	/**
	 * T is Bitmap for the pool's results and Drawable for loadDrawable's callers; imageUrl is the
	 * string the caller passed, before baseUrl is applied.
	 */
	public static interface OnSetImageCallback<T> {
		void imageLoaded(T image, String imageUrl);
	}

	private static AsyncImageLoader instance;

	/**
	 * Keyed by the URL string as given, so a relative URL and its absolute form are cached apart.
	 * A ConcurrentHashMap is used because workers write while the UI thread reads; a cleared soft
	 * reference stays in the map and reads as a miss.
	 */
	private final Map<String, SoftReference<Bitmap>> cache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	/**
	 * Core and maximum are both 5 with an unbounded queue, so at most five loads run at once and
	 * the rest wait in order; core threads do not time out by default, so the 60 s idle time only
	 * affects threads beyond the core size.
	 */
	private final ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 5, 60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	/** Download folder under external storage; null: the app's cache folder. */
	private volatile String imagesDir;
	/**
	 * Prepended in download to URLs not starting with "http"; volatile because worker threads read
	 * what the UI thread sets.
	 */
	private volatile String baseUrl = "";

	public static synchronized AsyncImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	/**
	 * Downloads go to imagesDirRoot under external storage, and a URL that does not start with
	 * "http" is taken relative to baseUrl. confDataPath is not used: ImagesDao keeps the records.
	 */
	public void setImagesDir(String imagesDirRoot, String baseUrl, String confDataPath) {
		this.imagesDir = imagesDirRoot;
		this.baseUrl = baseUrl;
	}

	/** The number of downloads that run at once. */
	public void setMaximumPoolSize(int size) {
		// The order keeps core no larger than maximum at every step, since setMaximumPoolSize
		// throws IllegalArgumentException below the core size. E.g. 5 to 3 sets core 3 then max 3,
		// and 5 to 8 sets max 8 then core 8. A size below 1 throws from setMaximumPoolSize.
		if (size < pool.getCorePoolSize()) {
			pool.setCorePoolSize(size);
			pool.setMaximumPoolSize(size);
		} else {
			pool.setMaximumPoolSize(size);
			pool.setCorePoolSize(size);
		}
	}

	/**
	 * Returns the image at once when it is in memory, and then also hands it to the callback;
	 * otherwise returns null and the callback gets the image (null if it failed) later.
	 */
	public Drawable loadDrawable(final Context context, String imageUrl, final OnSetImageCallback<Drawable> callback) {
		Bitmap bitmap = cached(imageUrl);
		if (bitmap != null) {
			Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
			// On a hit the callback runs synchronously on the caller's thread before the drawable
			// is returned, so callers get the image twice.
			callback.imageLoaded(drawable, imageUrl);
			return drawable;
		}
		// The wrapper converts on the UI thread, because load posts through the main looper; a
		// failed load passes null through without wrapping.
		load(context, imageUrl, new OnSetImageCallback<Bitmap>() {
			@Override
			public void imageLoaded(Bitmap image, String url) {
				callback.imageLoaded(image == null ? null : new BitmapDrawable(context.getResources(), image), url);
			}
		});
		return null;
	}

	/**
	 * Returns the image when it is in memory; otherwise returns null and the callback, if any,
	 * gets the image (null if it failed) later. The int is not used.
	 */
	public Bitmap loadBitmap(Context context, String imageUrl, int n, OnSetImageCallback<Bitmap> callback) {
		Bitmap bitmap = cached(imageUrl);
		if (bitmap == null) {
			// Requests are not merged: each miss queues its own task, even for a URL already
			// queued.
			load(context, imageUrl, callback);
		}
		return bitmap;
	}

	/** As loadBitmap, but an image saved on disk is read at once too. */
	public Bitmap loadBitmapSyncLocal(Context context, String imageUrl, int n, OnSetImageCallback<Bitmap> callback) {
		Bitmap bitmap = cached(imageUrl);
		if (bitmap == null) {
			// readLocal runs on the calling thread here, so the database query and file decode
			// block the caller; a hit also fills the memory cache.
			bitmap = readLocal(context, imageUrl);
		}
		if (bitmap == null) {
			// Only when neither memory nor disk has the image does the work go to the pool, where
			// readLocal runs again before the download.
			load(context, imageUrl, callback);
		}
		return bitmap;
	}

	/** Empties the memory cache; the files stay. */
	public void clearCacheImage() {
		cache.clear();
	}

	/** Stops all downloads and drops this loader; the next getInstance makes a new one. */
	public void shutdown() {
		// Queued tasks are discarded without running, so their callbacks never fire; later cache
		// misses on this same object throw RejectedExecutionException from execute.
		pool.shutdownNow();
		cache.clear();
		// Uses the same lock as the static synchronized getInstance, so a concurrent getInstance
		// sees either the old instance or null.
		synchronized (AsyncImageLoader.class) {
			instance = null;
		}
	}

	private Bitmap cached(String imageUrl) {
		SoftReference<Bitmap> ref = cache.get(imageUrl);
		Bitmap bitmap = ref == null ? null : ref.get();
		// A recycled bitmap can no longer be drawn, so it counts as a miss and is loaded again;
		// the stale entry is overwritten when the new bitmap is cached.
		return bitmap == null || bitmap.isRecycled() ? null : bitmap;
	}

	private void load(final Context context, final String imageUrl, final OnSetImageCallback<Bitmap> callback) {
		// Created on the calling thread but bound to the main looper, so the callback always runs
		// on the UI thread wherever load is called from.
		final Handler handler = new Handler(Looper.getMainLooper());
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap local = readLocal(context, imageUrl);
				// Disk comes first; a download happens only when there is no record or the
				// recorded file does not decode, e.g. after the file was deleted.
				final Bitmap bitmap = local != null ? local : download(context, imageUrl);
				// With no callback the work still runs and fills both caches, so a null callback
				// acts as a prefetch.
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoaded(bitmap, imageUrl);
						}
					});
				}
			}
		});
	}

	private Bitmap readLocal(Context context, String imageUrl) {
		// Each call makes its own ImagesDao; they all share the one static Helper.
		Result<ImagesBean> res = new ImagesDao(context).getImage(imageUrl);
		// decodeFile gives null for a missing or undecodable file, which makes load download
		// again; saveImage then replaces the old record.
		Bitmap bitmap = res.isSuccess() ? BitmapFactory.decodeFile(res.getRecord().getPath()) : null;
		if (bitmap != null) {
			cache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	/** Downloads the image, keeps it in memory, saves it to a file and records that file. */
	private Bitmap download(Context context, String imageUrl) {
		Bitmap bitmap = null;
		try {
			// Joined by plain concatenation, so baseUrl must end with the separator, e.g.
			// ".../img/" with "a.png" gives ".../img/a.png".
			URL url = new URL(imageUrl.startsWith("http") ? imageUrl : baseUrl + imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// For an HTTP error status, getInputStream throws IOException, which the outer catch
			// logs, and null is returned.
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[8192];
				// The whole body is kept in memory because it is both decoded and written to the
				// file.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			byte[] data = out.toByteArray();
			// decodeByteArray gives null when the bytes are not an image, e.g. an HTML error page;
			// then nothing is cached, saved or recorded.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				cache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				String dir = imagesDir;
				// imagesDir is read once into dir so the null test and the path use the same
				// value; null selects an "images" folder in the app's cache directory.
				File folder = dir == null ? new File(context.getCacheDir(), "images")
						: new File(Environment.getExternalStorageDirectory(), dir);
				// If the folder cannot be made, FileOutputStream throws below and the error is
				// logged; the bitmap is still cached and returned.
				folder.mkdirs();
				// The last path segment with every character other than letters, digits,
				// underscore and dot turned into '_', e.g. "a b?.png" gives "a_b_.png"; a query
				// string stays part of the name.
				String name = imageUrl.substring(imageUrl.lastIndexOf('/') + 1).replaceAll("[^\\w.]", "_");
				// The hex hashCode prefix keeps same-named files from different URLs apart; one
				// URL always maps to the same file, so a re-download overwrites it.
				File file = new File(folder, Integer.toHexString(imageUrl.hashCode()) + "_" + name);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
				// Recorded only after the whole file is written; the time is the current time in
				// yyyy-MM-dd HH:mm:ss form.
				new ImagesDao(context).saveImage(imageUrl, file.getPath(), DateFormatUtils.formatDate(new Date()));
			}
		} catch (Exception e) {
			// Any failure, whether a bad URL, I/O or a DaoException, is only logged; bitmap keeps
			// whatever was decoded, so a failure after decoding still returns the image.
			LogCat.e("AsyncImageLoader", "download " + imageUrl, e);
		}
		return bitmap;
	}
}
