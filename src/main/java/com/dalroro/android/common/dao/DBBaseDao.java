/*
 * Provides a reusable SQLite data-access base: a subclass supplies the SQLiteOpenHelper and the
 * default table name, and inherits insert, delete, update, count and query methods that run
 * against that table or against one passed by name. Queries turn each cursor row either into a
 * single value read from column 0, or into a new instance of the given class whose declared fields
 * are filled by reflection, column by column, with an optional column-to-field name map. Each data
 * operation except delectAll holds the static lock while it uses the database and wraps failures
 * in DaoException.
 */
package com.dalroro.android.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.TypeValidation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * 基本Dao操作类
 */
public abstract class DBBaseDao {
	/** Context 上下文 */
	protected Context context;
	
	/** 数据库操作 */
	private final SQLiteOpenHelper dbHelper;
	/**
	 * Opened once in the constructor for subclasses to use; the methods below do not use these
	 * fields and instead ask dbHelper for a database on every call.
	 */
	protected SQLiteDatabase rdb;
	protected SQLiteDatabase wdb;
	
	/** 数据库锁 */
	public static final Object lock = new Object();
	
	/** 表名 */
	protected String TBL_NAME;
	
	/**
	 * Passing null makes the two-argument constructor fall back to getTblName() for the table
	 * name.
	 */
	public DBBaseDao(Context context) {
		this(context, null);
	}
	
	/**
	 * getDbHelper and getTblName are called here, before any subclass constructor body or field
	 * initializer has run, so their implementations must not depend on subclass fields.
	 */
	public DBBaseDao(Context context, String tblName) {
		this.context = context;
		this.dbHelper = getDbHelper(context);
		TBL_NAME = tblName == null ? getTblName() : tblName;
		// Opening both databases here makes construction fail early if the helper cannot open or
		// create the database file.
		this.wdb = dbHelper.getWritableDatabase();
		this.rdb = dbHelper.getReadableDatabase();
		
	}
	/**
	 * 
	 * Description: 获取当前表的名称
	 *
	 * @return
	 */
	public abstract String getTblName();
	
	/**
	 * 
	 * Description: 获取当前表的DbHelper
	 *
	 * @param context
	 * @return
	 */
	public abstract SQLiteOpenHelper getDbHelper(Context context);
	
	
	/**
	 * 
	 * 添加一条数据, 并且返回该插入数据的ID
	 *
	 * @param values
	 * @return
	 * @throws DaoException
	 */
	public long insertBackId(ContentValues values) throws DaoException {
		// The lock is static, so inserts, updates and queries are serialized across every DAO
		// instance and every table, not just this one.
		synchronized (lock) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// Returns the new row id as SQLiteDatabase.insert gives it; the platform reports a
				// failed insert as -1 rather than by throwing.
				return db.insert(TBL_NAME, null, values);
			} catch (Exception e) {
				throw new DaoException("insert DaoEception", e);
			}
		}
	}
	
	/**
	 * 
	 * 添加一条数据
	 *
	 * @param values
	 * @return
	 * @throws DaoException
	 */
	public boolean insert(ContentValues values) throws DaoException {
		synchronized (lock) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// The row id is discarded; callers that need it use insertBackId.
				db.insert(TBL_NAME, null, values);
				return true;
			} catch (Exception e) {
				throw new DaoException("insert DaoEception", e);
			}
		}
	}
	
	/**
	 * 删除一行记录
	 * @param whereClause 条件 ： 类似于 id = ? And age = ?
	 * @param whereArgs
	 * @return
	 */
	public boolean delete(String whereClause, String[] whereArgs) throws DaoException {
		int delNum = 0;
		synchronized (lock) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// A null whereClause makes SQLiteDatabase.delete remove every row of the table.
				delNum = db.delete(TBL_NAME, whereClause, whereArgs);
			} catch (Exception e) {
				throw new DaoException("delete DaoEception", e);
			}
			// True only if at least one row was removed; a clause matching nothing gives false
			// without an exception.
			return delNum > 0 ? true : false;
		}
	}
	
	/**
	 * 修改数据
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 * @throws DaoException
	 */
	public boolean update(ContentValues values, String whereClause, String[] whereArgs) throws DaoException {
		int upNum = 0;
		synchronized (lock) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				upNum = db.update(TBL_NAME, values, whereClause, whereArgs);
			} catch (Exception e) {
				throw new DaoException("update DaoEception", e);
			}
			// As with delete, zero affected rows gives false, so false does not always mean an
			// error.
			return upNum > 0 ? true : false;
		}
	}
	
	/**
	 * 查询当前表的当个对象
	 * @param clazz
	 * @param whereClause
	 * @param whereArgs
	 * @param columns
	 * @param cloToFiedl
	 * @return
	 * @throws DaoException
	 */
	public <T> T queryForObject(Class<T> clazz, String whereClause, String[] whereArgs, String[] columns, Map<String, String> cloToFiedl) throws DaoException {
		Cursor c = null;
		T res = null;
		// The database handle is fetched outside the lock; only the query and cursor reading are
		// serialized.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		synchronized (lock) {
			try {
				// The first argument true makes this a DISTINCT query, so duplicate rows are
				// collapsed before the first one is taken.
				c = db.query(true, TBL_NAME, columns, whereClause, whereArgs, null, null, null, null);
				// An empty result leaves res null, so callers must treat null as "not found".
				if (c.getCount() > 0) {
					c.moveToFirst();
					// Scalar types such as Long or String are read straight from column 0 of the
					// first row, for example a single max(id) column; any other class is built as
					// a bean.
					if (clazz.isPrimitive() || TypeValidation.isNumber(clazz) || TypeValidation.isString(clazz)) {
						res = getPrimitiveValue(c, clazz);
					} else {
						// Needs an accessible no-argument constructor; otherwise the reflection
						// exception is wrapped in DaoException below.
						res = clazz.newInstance();
						int columnCount = c.getColumnCount();
						for(int i = 0; i < columnCount; i++) {
							String cloName = c.getColumnName(i);
							if (cloToFiedl != null) {
								String fieldName = cloToFiedl.get(cloName);
								// Columns without an entry in the map keep their own name, so with
								// {"user_id" -> "userId"} column user_id fills field userId while
								// column name fills field name.
								cloName = fieldName == null ? cloName : fieldName;
							}
							// A column with no matching declared field makes setFieldValue throw,
							// which aborts the whole query, so columns should be limited or mapped
							// to existing fields.
							setFieldValue(c, i, cloName, res);
						}
					}
				}
			} catch (Exception e) {
				throw new DaoException("queryForObject DaoEception", e);
			} finally {
				if (c != null) {
					c.close(); // 关闭游标
				}
			}
			return res;
		}
	}
	
	/**
	 * 查询一个方法
	 * @param clazz
	 * @param tblName
	 * @param whereClause
	 * @param whereArgs
	 * @param columns
	 * @param cloToFiedl
	 * @return
	 * @throws DaoException
	 */
	public <T> T queryForObject(Class<T> clazz, String tblName, String whereClause, String[] whereArgs, String[] columns, Map<String, String> cloToFiedl) throws DaoException {
		Cursor c = null;
		T res = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		synchronized (lock) {
			try {
				// Same as the previous overload except that the table is chosen by the caller
				// instead of TBL_NAME.
				c = db.query(true, tblName, columns, whereClause, whereArgs, null, null, null, null);
				if (c.getCount() > 0) {
					c.moveToFirst();
					if (clazz.isPrimitive() || TypeValidation.isNumber(clazz) || TypeValidation.isString(clazz)) {
						res = getPrimitiveValue(c, clazz);
					} else {
						res = clazz.newInstance();
						int columnCount = c.getColumnCount();
						for(int i = 0; i < columnCount; i++) {
							String cloName = c.getColumnName(i);
							if (cloToFiedl != null) {
								String fieldName = cloToFiedl.get(cloName);
								cloName = fieldName == null ? cloName : fieldName;
							}
							setFieldValue(c, i, cloName, res);
						}
					}
				}
			} catch (Exception e) {
				throw new DaoException("queryForObject DaoEception", e);
			} finally {
				if (c != null) {
					c.close(); // 关闭游标
				}
			}
			return res;
		}
	}
	
	/**
	 * 查询到的数据结果封装为对象的集合
	 * @param clazz 
	 * @param whereClause 
	 * @param whereArgs
	 * @param columns
	 * @param cloToFiedl
	 * @return
	 */
	public <T> ArrayList<T> queryForList(Class<T> clazz, String whereClause, String[] whereArgs, String[] columns, Map<String, String> cloToFiedl, String orderBy) throws DaoException {
		// Returns an empty list, never null, when nothing matches.
		ArrayList<T> res = new ArrayList<T>();
		Cursor c = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		synchronized (lock) {
			try {
				c = db.query(true, TBL_NAME, columns, whereClause, whereArgs, null, null, orderBy, null);
				if (c.getCount() > 0) {
					c.moveToFirst();
					if (clazz.isPrimitive() || TypeValidation.isNumber(clazz) || TypeValidation.isString(clazz)) {
						// do-while is safe because moveToFirst already placed the cursor on a row,
						// as the count check guaranteed.
						do {
							T obj = getPrimitiveValue(c, clazz);
							res.add(obj);
						} while (c.moveToNext());
					} else {
						do {
							// A fresh instance is made for each row, so list elements never share
							// state.
							T obj = clazz.newInstance();
							int columnCount = c.getColumnCount();
							for(int i = 0; i < columnCount; i++) {
								String cloName = c.getColumnName(i);
								if (cloToFiedl != null) {
									String fieldName = cloToFiedl.get(cloName);
									cloName = fieldName == null ? cloName : fieldName;
								}
								setFieldValue(c, i, cloName, obj);
							}
							res.add(obj);
						} while (c.moveToNext());
					}
				}
			} catch (Exception e) {
				throw new DaoException("queryForList DaoException", e);
			} finally {
				if (c != null) {
					c.close(); // 关闭游标
				}
			}
			return res;
		}
	}
	
	/**
	 * 查询出的数据封装到Bean对象中的集合
	 * @param clazz  要传入需要封装的Bean类
	 * @param tblName  表名
	 * @param whereClause	  where条件语句
	 * @param whereArgs	  where条件语句的条件值
	 * @param columns	  查询的列名
	 * @param cloToFiedl  列名和Bean类成员的特殊映射关系，需要用户自己添加
	 * @return
	 */
	public <T> ArrayList<T> queryForList(Class<T> clazz, String tblName, String whereClause, String[] whereArgs, String[] columns, Map<String, String> cloToFiedl, String orderBy) throws DaoException {
		ArrayList<T> res = new ArrayList<T>();
		Cursor c = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		synchronized (lock) {
			try {
				// Same row mapping as the previous overload, but against the named table.
				c = db.query(true, tblName, columns, whereClause, whereArgs, null, null, orderBy, null);
				if (c.getCount() > 0) {
					c.moveToFirst();
					if (clazz.isPrimitive() || TypeValidation.isNumber(clazz) || TypeValidation.isString(clazz)) {
						do {
							T obj = getPrimitiveValue(c, clazz);
							res.add(obj);
						} while (c.moveToNext());
					} else {
						do {
							T obj = clazz.newInstance();
							int columnCount = c.getColumnCount();
							for(int i = 0; i < columnCount; i++) {
								String cloName = c.getColumnName(i);
								if (cloToFiedl != null) {
									String fieldName = cloToFiedl.get(cloName);
									cloName = fieldName == null ? cloName : fieldName;
								}
								setFieldValue(c, i, cloName, obj);
							}
							res.add(obj);
						} while (c.moveToNext());
					}
				}
			} catch (Exception e) {
				throw new DaoException("queryForList DaoException", e);
			} finally {
				if (c != null) {
					c.close(); // 关闭游标
				}
			}
			return res;
		}
	}
	
	/**
	 * 根据特定需求，查询数据封装到bean对象的集合
	 * @param clazz 要封装的bean类
	 * @param whereClause where条件语句
	 * @param whereArgs where条件语句的条件值
	 * @param columns 查询的列名
	 * @param cloToFiedl 列名和Bean类成员的特殊映射关系，需要用户自己添加
	 * @param groupBy sql语句分组项
	 * @param orderBy sql语句排序项
	 * @param firstIdx 分页查询起始值
	 * @param maxResult 分页查询每页记录数
	 * @return
	 */
	public <T> ArrayList<T> queryForList(Class<T> clazz, String whereClause, String[] whereArgs, String[] columns, Map<String, String> cloToFiedl, String groupBy, String orderBy, int firstIdx, int maxResult) throws DaoException {
		ArrayList<T> res = new ArrayList<T>();
		Cursor c = null;
		String limit = null;
		// SQLite reads "offset,count", so firstIdx 20 and maxResult 10 give "20,10": skip 20 rows
		// and return the next 10. A negative firstIdx or a maxResult of zero or less leaves limit
		// null, which means no paging.
		if (firstIdx >= 0 && maxResult > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(firstIdx).append(",").append(maxResult);
			limit = sb.toString();
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		synchronized (lock) {
			try {
				// groupBy is applied but no HAVING clause can be given.
				c = db.query(true, TBL_NAME, columns, whereClause, whereArgs, groupBy, null, orderBy, limit);
				if (c.getCount() > 0) {
					c.moveToFirst();
					if (clazz.isPrimitive() || TypeValidation.isNumber(clazz) || TypeValidation.isString(clazz)) {
						do {
							T obj = getPrimitiveValue(c, clazz);
							res.add(obj);
						} while (c.moveToNext());
					} else {
						do {
							T obj = clazz.newInstance();
							int columnCount = c.getColumnCount();
							for(int i = 0; i < columnCount; i++) {
								String cloName = c.getColumnName(i);
								if (cloToFiedl != null) {
									String fieldName = cloToFiedl.get(cloName);
									cloName = fieldName == null ? cloName : fieldName;
								}
								setFieldValue(c, i, cloName, obj);
							}
							res.add(obj);
						} while (c.moveToNext());
					}
				}
			} catch (Exception e) {
				throw new DaoException("queryForList DaoException", e);
			} finally {
				if (c != null) {
					c.close(); // 关闭游标
				}
			}
			return res;
		}
	}
	
	/**
	 * 数据查询统计
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public long queryCount(String whereClause, String[] whereArgs) throws DaoException {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		// The aggregate is passed as the single column, so the cursor has one row whose column 0
		// holds the count.
		String sql = "count(*)";
		long count = 0;
		synchronized (lock) {
			try {
				// Unlike the list queries this one is not DISTINCT, so every matching row is
				// counted.
				c = db.query(TBL_NAME, new String[] {sql}, whereClause, whereArgs, null, null, null);
				if (c.getCount() > 0) {
					c.moveToFirst();
					count = c.getLong(0);
				}
			} catch (Exception e) {
				throw new DaoException("queryCount DaoException", e);
			} finally {
				if (c != null) {
					c.close(); // 关闭游标
				}
			}
			return count;
		}
	}
	
	/**
	 * 根据Java的基本数据类型，从游标中获取对应的数据
	 * @param c
	 * @param clazz java的基本数据类型
	 * @return
	 */
	private <T> T getPrimitiveValue(Cursor c, Class clazz) {
		// Every branch reads column 0 only; other selected columns are ignored.
		T res = null;
		int idx = 0;
		// 强制转换结果
		if (TypeValidation.isShort(clazz)) {
			res = (T) (Short) c.getShort(idx);
		} else if (TypeValidation.isInteger(clazz)) {
			res = (T) (Integer) c.getInt(idx);
		} else if (TypeValidation.isLong(clazz)) {
			res = (T) (Long) c.getLong(idx);
		} else if (TypeValidation.isFloat(clazz)) {
			res = (T) (Float) c.getFloat(idx);
		} else if (TypeValidation.isDouble(clazz)) {
			res = (T) (Double) c.getDouble(idx);
		} else if (TypeValidation.isBlob(clazz)) {
			res = (T) c.getBlob(idx);
		} else if (TypeValidation.isString(clazz)) {
			res = (T) c.getString(idx);
		} else {
			// An unsupported class is only logged, so the caller receives null in place of a
			// value.
			LogCat.e("BaseDao getPrimitiveValue", "该数据类型不是基本的数据类型！");
		}
		
		return res;
	}
	
	/**
	 * 设置对象对应属性的值
	 * @param c
	 * @param obj 需要设置的对象
	 * @param fieldName 设置属性名称
	 */
	private <T> boolean setFieldValue(Cursor c, int idx, String fieldName, T obj) throws DaoException {
		try {
			// getDeclaredField only sees fields declared on the object's own class, not inherited
			// ones, and throws NoSuchFieldException when the name is absent.
			Field field = obj.getClass().getDeclaredField(fieldName);
			if (field != null) {
				// Needed so private bean fields can be written.
				field.setAccessible(true);
				Class<?> type = field.getType();
				// 强制转换结果
				if (TypeValidation.isShort(type)) {
					// Each read uses the cursor getter matching the field type and relies on
					// autoboxing to pass the value to Field.set, which unboxes it for primitive
					// fields.
					short tmp = c.getShort(idx);
					field.set(obj, tmp);
				} else if (TypeValidation.isInteger(type)) {
					int tmp = c.getInt(idx);
					field.set(obj, tmp);
				} else if (TypeValidation.isLong(type)) {
					long tmp = c.getLong(idx);
					field.set(obj, tmp);
				} else if (TypeValidation.isFloat(type)) {
					float tmp = c.getFloat(idx);
					field.set(obj, tmp);
				} else if (TypeValidation.isDouble(type)) {
					double tmp = c.getDouble(idx);
					field.set(obj, tmp);
				} else if (TypeValidation.isBlob(type)) {
					byte[] tmp = c.getBlob(idx);
					field.set(obj, tmp);
				} else if (TypeValidation.isString(type)) {
					String tmp = c.getString(idx);
					field.set(obj, tmp);
				} else {
					// A field of an unsupported type is skipped with a log entry and false, and
					// the remaining columns are still processed.
					LogCat.e("BaseDao setFieldValue", "属性：" + fieldName + "的数据类型为数据库中不支持的类型！");
					return false;
				}
			} else {
				return false;
			}
		} catch (SecurityException e) {
			throw new DaoException("setFieldValue SecurityException", e);
		} catch (NoSuchFieldException e) {
			throw new DaoException("setFieldValue NoSuchFieldException", e);
		} catch (IllegalArgumentException e) {
			throw new DaoException("setFieldValue IllegalArgumentException", e);
		} catch (IllegalAccessException e) {
			throw new DaoException("setFieldValue IllegalAccessException", e);
		}
		return true;
	}
	
	/**
	 * 
	 * 清空表并重置表的自增主键为1开始
	 *
	 * @param tableName
	 * @return
	 * @throws Exception
	 */
	public int delectAll(String tableName) throws Exception{
		// Runs without taking the lock, unlike the other operations.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int delCount = 0;
		try{
			// The table name is concatenated into SQL, so it must be a real table name rather than
			// user input.
			String delete="delete from "+tableName;
			db.execSQL(delete);
			// If the database has no sqlite_sequence table, which exists only once an
			// AUTOINCREMENT table does, this throws and the method returns 0 although the rows are
			// already deleted.
			db.rawQuery("select * from sqlite_sequence", null).close();
			// Setting seq to 0 makes the next AUTOINCREMENT id 1.
			String sq="update sqlite_sequence set seq=0 where name=?";
			db.execSQL(sq, new Object[] {tableName});
			delCount = 1;
		} catch(Exception ex){
			// Errors are logged rather than rethrown despite the throws clause; the return value
			// of 1 or 0 is the only success signal.
			LogCat.e("BaseDao delectAll", "delectAll", ex);
		}
		return delCount;
	}
}
