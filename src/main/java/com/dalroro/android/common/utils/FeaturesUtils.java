/*
 * Groups unrelated static helpers: walking an activity's parent chain, scanning running services,
 * and Java serialization or byte copying of files. The file helpers create missing parent folders
 * before writing, report failure through their return value instead of throwing, and close their
 * streams in finally blocks.
 */
package com.dalroro.android.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Helpers the screens share: the outermost activity, whether a service runs, and the file caches.
 */
public class FeaturesUtils {

	/** The outermost parent of activity (a screen inside a tab has the tab host as its parent). */
	public static Activity getTopActivity(Activity activity) {
		// E.g. for a screen inside a tab inside another host, the loop climbs two parents and
		// returns the host.
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		return activity;
	}

	/** Whether the service of that class name is running in this app. */
	public static boolean isRunning(Context context, String serviceClassName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every entry. The match is on the full class name, so a short
		// name never matches. Newer platform versions return only this app's own services.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(serviceClassName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The object kept in the file at path, or null when it is missing or cannot be read. The flag
	 * is not used; the callers pass false.
	 */
	public static Object readSerializable(String path, boolean flag) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(path));
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
	}

	/** Keeps obj in the file at path, creating its folders; false when it cannot be written. */
	public static boolean saveSerializable(String path, Serializable obj) {
		ObjectOutputStream out = null;
		try {
			File file = new File(path);
			// A bare file name has no parent, hence the null test; a failed mkdirs shows up as the
			// exception from FileOutputStream.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// Opening the stream truncates any existing file first, so a write that fails leaves
			// the file empty or partial.
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(obj);
			return true;
		} catch (Exception e) {
			LogCat.e("FeaturesUtils", "saveSerializable " + path, e);
			return false;
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	/** Copies src to dst, creating dst's folders; true on success. */
	public static boolean copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			if (dst.getParentFile() != null) {
				dst.getParentFile().mkdirs();
			}
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			// Reads until end of stream (-1); an existing dst is replaced byte for byte.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			LogCat.e("FeaturesUtils", "copyFile " + src, e);
			return false;
		} finally {
			try {
				// Errors on close are swallowed and do not change the result already decided.
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}
}
