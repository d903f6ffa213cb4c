/*
 * Persists user profiles in TB_USER keyed by id. saveUser checks whether a row with the bean's id
 * exists, then updates it or inserts a new one, using values built by createValue. queryAll reads
 * one row back through aliased columns into a UserBean. Failures are logged and reported as 0 or
 * null instead of being thrown.
 */
package com.dalroro.hzapp.dao.impl;

import android.content.ContentValues;
import android.content.Context;

import com.dalroro.android.common.dao.DaoException;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.hzapp.bean.UserBean;
import com.dalroro.hzapp.dao.BaseDao;

/**
 * User 数据库操作实现
 *
 */
public class UserDao extends BaseDao
{
	String TAG="UserDao";
	public UserDao(Context context)
	{
		super(context, "TB_USER");
	}
	
	@Override
	public String getTblName() {
		return "TB_USER";
	}

	/**
	 * Each alias maps a column onto a UserBean field name, for example phone is read into MP and
	 * qr_url into qr.
	 */
	private  String[] cols = new String[] {
		"id as ID", "email as Email", "pass as Pass", "name as Name", "sex as UserSex", "companyName as CompanyName", "companyTitle as CompanyTitle",  "qr_url as qr", "phone as MP", "photo"
	};
	
	 /**
	  * Static, so it needs no instance; it writes all ten columns, including pass.
	  */
	 public  static ContentValues createValue (UserBean bean){
			ContentValues values =new ContentValues();
			values.put("id", bean.ID);
			values.put("email", bean.Email);
			values.put("pass", bean.Pass);
			values.put("name", bean.Name);
			values.put("sex", bean.UserSex);
			values.put("companyName", bean.CompanyName);
			values.put("companyTitle", bean.CompanyTitle);
			values.put("qr_url", bean.qr);
			values.put("phone", bean.MP);
			values.put("photo", bean.photo);
			return values;
		}
	/**
	 * Returns 1 only when the write reports success; null input, a failed write or any exception
	 * gives 0.
	 */
	public int saveUser(UserBean _user)
	{
		if (_user == null) return 0;
		try
		{
			String where = "id=?";
			String[] whereArgs = new String[] { String.valueOf(_user.ID) };
			UserBean user = queryForObject(UserBean.class, where, whereArgs, cols, null);
			ContentValues values  =createValue(_user);
			boolean res;
			// An existing row with this id is overwritten in full, because createValue supplies
			// every column.
			if(user != null){
				res=update(values, where, whereArgs);
			}
			else
			{
					res = insert(values);
			}
			if(res){
				LogCat.i(TAG, "保存用户信息成功!");
				return 1;
			}else{
				LogCat.i(TAG, "保存用户信息失败!");
				return 0;
			}
		}
		catch (DaoException de){
			LogCat.e(TAG, "saveUser", de);
			return 0;
		}
		catch (Exception e) {
			LogCat.e(TAG, "saveUser", e);
			return 0;
		}
	}
	
	/**
	 * Looks up the one row whose id equals uid; the result is null when no row matches or the
	 * query throws.
	 */
	public UserBean queryAll(String uid) {
		UserBean user= null;
		String where = "id=?";
		String[] whereArgs = new String[] { String.valueOf(uid) };
		try {
			user= super.queryForObject(UserBean.class, where, whereArgs, cols, null);
		} 	catch (Exception e) {
			LogCat.e(TAG, "queryAll error", e);
		}
		return user;
	}

}
