/*
 * SQLite helper for the app database that keeps one write and one read connection in static fields
 * shared by every DBHelper instance. Each getter opens its connection lazily under a lock on
 * DB_NAME and then runs createTables, whose CREATE TABLE IF NOT EXISTS statements can be repeated
 * safely, so missing tables are created whenever a connection is opened, not only in onCreate.
 * close shuts both shared connections, and tabbleIsExist checks sqlite_master for a table name.
 */
package com.dalroro.hzapp.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalroro.android.common.utils.LogCat;

/**
 * 数据库帮助类，持有单例的读写连接并负责建表
 */
public class DBHelper extends SQLiteOpenHelper {
	//数据库文件
	public static final String DB_NAME = "db_hz.db";
	//数据库版本号
	public static final int DB_VERSION = 10;
	
	/**
	 * createTables writes these table names as literals rather than using the constants, so
	 * renaming a table means changing both places; TBNAME_HISTORY's value is TB_HITORY, the actual
	 * table name.
	 */
	public static final String TBNAME_USER = "TB_USER";
	public static final String TBNAME_TYPE = "TB_TYPE";
	public static final String TBNAME_CITY = "TB_CITY";
	public static final String TBNAME_TIME = "TB_TIME";
	public static final String TBNAME_HISTORY = "TB_HITORY";
	public static final String TBNAME_TRADE_FAVOR = "TB_TRADE_FAVOR";
	public static final String TBNAME_NOTEPAD = "TB_NOTEPAD";

	//单例数据库读写连接
	private static SQLiteDatabase mReadableDB;
	/**
	 * Static so every DBHelper, and therefore every DAO, shares these connections; each assignment
	 * to them happens while synchronized on DB_NAME.
	 */
	private static SQLiteDatabase mWriteableDB;

	private final Context context;
	
	public DBHelper(Context context) {
		// The framework uses DB_NAME and DB_VERSION to call onCreate for a new file and onUpgrade
		// when the stored version is below DB_VERSION.
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * 第一次使用数据库时调用
	 */
	@Override
	public void onCreate(SQLiteDatabase sdb) {
		// A failure is logged rather than thrown; the getters run createTables again on every
		// connection they open.
		try {
			createTables(sdb);
		} catch (SQLException e) {
			LogCat.e("DBHelper","create database error",e);
		}
	}
	
	/**
	 * Because createTables uses IF NOT EXISTS, changing the columns of an existing table affects
	 * only new databases; this is where an upgrade runs after DB_VERSION is raised.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase(){
		// Double-checked: the outer test avoids locking once a connection is open, and the inner
		// test stops two threads from both opening one. The isOpen test also reopens a connection
		// closed elsewhere, e.g. by BaseDao.close.
		if (mWriteableDB == null || !mWriteableDB.isOpen()) {
			// DB_NAME is a compile-time string constant and therefore interned, so every instance
			// locks the same object.
			synchronized (DB_NAME) {
				if (mWriteableDB == null || !mWriteableDB.isOpen()) {
					// createTables runs right after opening so that all tables exist even when the
					// file was created without some of them.
					mWriteableDB = super.getWritableDatabase();
					
					//检测表是否已创建 如未创建则创建
					createTables(mWriteableDB);
				}
			}
		}
		return mWriteableDB;
	}

	@Override
	public SQLiteDatabase getReadableDatabase(){
		// Same double-checked pattern as getWritableDatabase, applied to the read connection.
		if (mReadableDB == null || !mReadableDB.isOpen()) {
			synchronized (DB_NAME) {
				if (mReadableDB == null || !mReadableDB.isOpen()) {
					mReadableDB = super.getReadableDatabase();
					
					//检测表是否已创建 如未创建则创建
					createTables(mReadableDB);
				}
			}
		}
		return mReadableDB;
	}
	
	@Override
	public void close() {
		// Closes the shared connections for every DBHelper, not just this one; the getters reopen
		// them on the next call.
		synchronized (DB_NAME) {
			if (mWriteableDB != null && mWriteableDB.isOpen()) {
				mWriteableDB.close();
				mWriteableDB = null;
			}
			
			if (mReadableDB != null && mReadableDB.isOpen()) {
				mReadableDB.close();
				mReadableDB = null;
			}
		}
	}

	public void clearData(SQLiteDatabase db) {
	}
	
	/**
	 * True only if sqlite_master lists a table of that name; a null name returns false without a
	 * query, and a query error is logged and also gives false.
	 */
	public boolean tabbleIsExist(SQLiteDatabase db, String tableName) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        Cursor cursor = null;
        try {

            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
            // The name is trimmed and bound as a parameter, so "TB_USER " is looked up as TB_USER.
            cursor = db.rawQuery(sql, new String[] { tableName.trim() });
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            LogCat.e("drug tabbleIsExist", "drug tabbleIsExist error", e);
        } finally {
            // Closed in finally so the cursor is released whether the query succeeded or failed;
            // errors while closing are ignored.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }
  
  //创建表
  public boolean createTables(SQLiteDatabase db) {

      // Every statement uses IF NOT EXISTS, so running this each time a connection opens is
      // harmless; it returns true whenever it completes, and a failing execSQL throws
      // SQLException, which only onCreate catches.
      String create_tblsql;
      
      // TB_TYPE is keyed by the string id and stores per-user selection in isSel and uid; its
      // column names, such as trade_name and order_seq, differ from TypesBean's field names.
      create_tblsql = " CREATE TABLE IF NOT EXISTS TB_TYPE ( "
              + "id VARCHAR(100) PRIMARY KEY , "
              + "trade_name VARCHAR(100), "
              + "num INTEGER , "
              + "order_seq INTEGER , "
              + "logo VARCHAR(100),"
              + "type INTEGER,"
              + "isSel INTEGER, "
              + "uid VARCHAR(100) )";
      db.execSQL(create_tblsql);
      // TB_CITY has the same layout as TB_TYPE, plus a city code and without logo and type.
      create_tblsql = " CREATE TABLE IF NOT EXISTS TB_CITY ( "
              + "id VARCHAR(100) PRIMARY KEY , "
              + "city_name VARCHAR(100), "
              + "city_code VARCHAR(100), "
              + "num INTEGER , "
              + "order_seq INTEGER ,"
              + "isSel INTEGER ,"
              + "uid VARCHAR(100))";
      db.execSQL(create_tblsql);
      create_tblsql = " CREATE TABLE IF NOT EXISTS TB_TIME ( "
              + "id VARCHAR(100) PRIMARY KEY , "
              + "name VARCHAR(100), "
              + "num INTEGER , "
              + "order_seq INTEGER "
 			  + " )";
      db.execSQL(create_tblsql);

      //添加用户表
      create_tblsql = " CREATE TABLE IF NOT EXISTS TB_USER ( "
              + "id VARCHAR(100) PRIMARY KEY , "
              + "email VARCHAR(100), "
              + "pass VARCHAR(100) , "
              + "name VARCHAR(100), "
              + "sex INTEGER ,"
              + "companyName VARCHAR(100), "
              + "companyTitle VARCHAR(100),"
              + "qr_url VARCHAR(100),"
              + "phone VARCHAR(100), "
              + "photo VARCHAR(100)"
              + ")";
      db.execSQL(create_tblsql);
      
    //添加行业展会 参观日志
      create_tblsql = " CREATE TABLE IF NOT EXISTS TB_HITORY ( "
              + "id INTEGER PRIMARY KEY AUTOINCREMENT ," 
              + "uid VARCHAR(100),"
              + "exhId VARCHAR(100), "
              + "srcId VARCHAR(100), "
              + "name VARCHAR(100),"
              + "dateStart VARCHAR(100),"
              + "dateEnd VARCHAR(100),"
              + "address VARCHAR(100) ,"
              + "isCooperation INTEGER ,"
              + "isRecommendation INTEGER,"
              + "type INTEGER ,"
              + "createTime INTEGER "
              + ")";
      db.execSQL(create_tblsql);
                
      // type_id and name are NOT NULL, so every insert must supply both; is_favor defaults to 1
      // and has_async to 0 when they are omitted.
      create_tblsql =
                " create table IF NOT EXISTS TB_TRADE_FAVOR (" +
                        "rid Integer PRIMARY KEY AUTOINCREMENT," +
                        "type_id Varchar(60) Not Null," +
                        "name Varchar(60) Not Null," +
                        "torder Integer," +
                        "num Integer," +
                        "uid VARCHAR(60)," +
                        "note Varchar(200)," +
                        "is_favor Integer Default 1," +
                        "has_async Integer Default 0)";

        db.execSQL(create_tblsql);
        //note
        create_tblsql = " create table IF NOT EXISTS TB_NOTEPAD (" +
                "nid Integer PRIMARY KEY AUTOINCREMENT," +
                "title Varchar(100)," +
                "type Integer," +
                "sid VARCHAR(100)," +
                "booth VARCHAR(60)," +
                "note Text,"+
                "crdate VARCHAR(20),"+
                "uid VARCHAR(60)" +
                ")";
        // TB_NOTEPAD's uid column has no counterpart field in NotepadBean, and its nid key is
        // AUTOINCREMENT.
        db.execSQL(create_tblsql);
        return true;
  }


}
