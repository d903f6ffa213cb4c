/*
 * Abstract base for table DAOs: each instance builds a DBHelper, resolves its table name and takes
 * the write and read connections, which DBHelper keeps in static fields, so every DAO shares them.
 * Private reflection helpers copy cursor columns into objects by field name, converting by the
 * field's type. The static lock guards clearData, and close releases this instance's connection
 * references.
 */
package com.dalroro.hzapp.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalroro.android.common.dao.DBBaseDao;
import com.dalroro.android.common.dao.DaoException;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.TypeValidation;

import java.lang.reflect.Field;

/**
 * 基本Dao类实现
 */
public abstract class BaseDao extends DBBaseDao {

	protected Context context;
	protected SQLiteDatabase wdb;
	protected SQLiteDatabase rdb;
	private DBHelper dbHelper;
	protected String TBL_NAME;
	/**
	 * A single monitor shared by all DAO instances and subclasses; work that must not interleave
	 * with clearData should synchronize on it.
	 */
	public final static Object lock = new Object();

	public BaseDao(Context context) {
		this(context, null);
	}

	public BaseDao(Context context, String tblName) {
		super(context, tblName);
		this.dbHelper = new DBHelper(context);
		// getTblName() runs here, during construction and before subclass field initializers, so
		// overrides must not depend on subclass fields.
		this.TBL_NAME = (tblName == null) ? getTblName() : tblName;
		// Both calls return DBHelper's static connections, so every DAO's wdb and rdb refer to the
		// same shared objects.
		this.wdb = dbHelper.getWritableDatabase();
		this.rdb = dbHelper.getReadableDatabase();
	}

	@Override
	public SQLiteOpenHelper getDbHelper(Context context) {
		// Creates a helper only while dbHelper is still null, which is the case if this runs
		// before the constructor body has assigned it.
		if (this.dbHelper == null)
			this.dbHelper = new DBHelper(context);
		return dbHelper;
	}

	public void clearData() {
		synchronized (lock) {
			// Holds the shared lock and passes the write connection, so it must be called before
			// close() has nulled wdb.
			dbHelper.clearData(wdb);
		}
	}

	/**
	 * Reads column 0 of the current row as the requested type, boxing numbers; an unsupported type
	 * logs an error and returns null, and the unchecked cast defers any type mismatch to the
	 * caller.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private <T> T getPrimitiveValue(Cursor c, Class type) {

		T result = null;
		int columnIndex = 0;// Default index of column is First

		if (TypeValidation.isShort(type)) {
			short num = c.getShort(columnIndex);
			result = (T) Short.valueOf(num);
		} else if (TypeValidation.isInteger(type)) {
			int num = c.getInt(columnIndex);
			result = (T) Integer.valueOf(num);
		} else if (TypeValidation.isLong(type)) {
			long num = c.getLong(columnIndex);
			result = (T) Long.valueOf(num);
		} else if (TypeValidation.isFloat(type)) {
			float num = c.getFloat(columnIndex);
			result = (T) Float.valueOf(num);
		} else if (TypeValidation.isDouble(type)) {
			double num = c.getDouble(columnIndex);
			result = (T) Double.valueOf(num);
		} else if (TypeValidation.isBlob(type)) {
			byte[] num = c.getBlob(columnIndex);
			result = (T) num;
		} else if (TypeValidation.isString(type)) {
			String num = c.getString(columnIndex);
			result = (T) num;
		} else {
			LogCat.e("BaseDao getPrimitiveValue", "该数据类型不是基本的数据类型！");
		}

		return result;
	}

	/**
	 * 将游标中指定列的值设置到对象的同名属性
	 * 
	 * @param <T>
	 * @param c
	 * @param columnIndex
	 * @param fieldName
	 * @param obj
	 * @return 是否设置成功
	 * @throws DaoException
	 */
	private <T> boolean setFieldValue(Cursor c, int columnIndex,
			String fieldName, T obj) throws DaoException {
		boolean result = false;
		try {
			// getDeclaredField searches only the object's own class, so a name that matches an
			// inherited field raises NoSuchFieldException, which is rethrown as DaoException.
			Field field = obj.getClass().getDeclaredField(fieldName);

			if (field != null) {
				// Allows private fields, such as TypesBean's Name or Order, to be written.
				field.setAccessible(true);

				Class fieldType = field.getType();

				// The field's Java type, not the column's stored type, picks the Cursor getter;
				// e.g. an int field such as TypesBean.Num is read with getInt.
				if (TypeValidation.isShort(fieldType)) {
					short num = c.getShort(columnIndex);
					field.set(obj, num);
				} else if (TypeValidation.isInteger(fieldType)) {
					int num = c.getInt(columnIndex);
					field.set(obj, num);
				} else if (TypeValidation.isLong(fieldType)) {
					long num = c.getLong(columnIndex);
					field.set(obj, num);
				} else if (TypeValidation.isFloat(fieldType)) {
					float num = c.getFloat(columnIndex);
					field.set(obj, num);
				} else if (TypeValidation.isDouble(fieldType)) {
					double num = c.getDouble(columnIndex);
					field.set(obj, num);
				} else if (TypeValidation.isBlob(fieldType)) {
					byte[] num = c.getBlob(columnIndex);
					field.set(obj, num);
				} else if (TypeValidation.isString(fieldType)) {
					String i = c.getString(columnIndex);
					field.set(obj, i);
				} else {
					// An unsupported field type leaves the field unchanged and returns false
					// instead of throwing.
					LogCat.e("BaseDao setFieldValue", "属性：" + fieldName
							+ "的数据类型为数据库中不支持的类型！");
					return result;
				}

				result = true;
			}

		} catch (SecurityException e) {
			// Each reflection failure is wrapped in DaoException with the original as its cause.
			throw new DaoException("setFieldValue SecurityException", e);
		} catch (NoSuchFieldException e) {
			throw new DaoException("setFieldValue NoSuchFieldException", e);
		} catch (IllegalArgumentException e) {
			throw new DaoException("setFieldValue IllegalArgumentException", e);
		} catch (IllegalAccessException e) {
			throw new DaoException("setFieldValue IllegalAccessException", e);
		}
		return result;
	}

	public DBHelper getDbHelper() {
		return dbHelper;
	}

	public void close() {
		try {
			// These are DBHelper's shared connections, so closing them affects every DAO until a
			// DBHelper getter reopens them; this instance's wdb and rdb then stay null.
			wdb.close();
			rdb.close();
			wdb = null;
			rdb = null;
		} catch (Exception e) {
		}
	}

	/**
	 * 获取Dao相应的表名，由子类实现
	 */
	@Override
	public abstract String getTblName();
}
