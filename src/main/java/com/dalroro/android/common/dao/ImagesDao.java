/*
 * Stores and finds where downloaded images live on disk, one row per URL in table TB_IMAGES of
 * db_images.db. The inherited queryForObject, delete, insert and update do the SQL; this class
 * names the table, supplies the one static Helper and builds the values. saveImage deletes before
 * inserting so a URL keeps at most one row, and getImage reads that row back into an ImagesBean.
 */
package com.dalroro.android.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalroro.android.common.imageloader.ImagesBean;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.Result;

/**
 * The record of images that AsyncImageLoader has saved to disk, one row per URL, kept in the
 * loader's own database.
 */
public class ImagesDao extends DBBaseDao {
	private static final String TABLE = "TB_IMAGES";
	private static Helper helper;

	public ImagesDao(Context context) {
		super(context);
	}

	@Override
	public String getTblName() {
		return TABLE;
	}

	/** One helper per application, so every ImagesDao shares its connection. */
	@Override
	public SQLiteOpenHelper getDbHelper(Context context) {
		// The class lock keeps two threads, such as the loader's workers, from each building a
		// Helper at once.
		synchronized (ImagesDao.class) {
			Context app = context.getApplicationContext();
			// A helper made for a different application context is replaced, so the cached helper
			// always belongs to the context passed most recently.
			if (helper == null || helper.app != app) {
				helper = new Helper(app);
			}
			return helper;
		}
	}

	/** Finds the saved file of an image; success only when there is a record. */
	public Result<ImagesBean> getImage(String imageUrl) {
		// Starts as a failure, so a DaoException leaves success false and the record null; the
		// error is only logged, never rethrown.
		Result<ImagesBean> result = new Result<ImagesBean>(false);
		try {
			ImagesBean bean = queryForObject(ImagesBean.class, "url=?", new String[] { imageUrl }, null, null);
			result.setRecord(bean);
			// When no row matches, bean is null and success stays false.
			result.setSuccess(bean != null);
		} catch (DaoException e) {
			LogCat.e("ImagesDao", "getImage", e);
		}
		return result;
	}

	/** Records the file an image was saved to, in place of an earlier record of that URL. */
	public boolean saveImage(String imageUrl, String path, String time) throws DaoException {
		// Deleting first keeps one row per URL; without it, repeated downloads of one URL would
		// pile up rows with the same url.
		delete("url=?", new String[] { imageUrl });
		ContentValues values = new ContentValues();
		values.put("url", imageUrl);
		values.put("path", path);
		values.put("readTime", time);
		return insert(values);
	}

	/**
	 * Sets readTime on the row with that primary key; the id goes in as a string argument for the
	 * placeholder.
	 */
	public boolean updateReadTime(long id, String time) throws DaoException {
		ContentValues values = new ContentValues();
		values.put("readTime", time);
		return update(values, "id=?", new String[] { String.valueOf(id) });
	}

	private static class Helper extends SQLiteOpenHelper {
		final Context app;

		Helper(Context app) {
			// Version 1 of db_images.db; raising this number makes SQLiteOpenHelper call onUpgrade
			// on existing databases.
			super(app, "db_images.db", null, 1);
			this.app = app;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// id is the key updateReadTime matches; url is matched by getImage and saveImage;
			// readTime holds formatted text, not a number.
			db.execSQL("CREATE TABLE " + TABLE
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, path TEXT, readTime TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
