/*
 * Stores each user's category records in TB_TYPE, keyed by the pair of id and uid. The save paths
 * first look up an existing row; if one is found they copy its stored isSel onto the incoming bean
 * and update, otherwise they insert. createValue maps a bean to columns and fills in a missing
 * type and uid. Queries read through the aliased cols list so rows land in TypesBean fields, and
 * they filter by type and uid, optionally also by isSel.
 */
package com.dalroro.hzapp.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.dalroro.android.common.dao.DaoException;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.PageResult;
import com.dalroro.hzapp.bean.TypesBean;
import com.dalroro.hzapp.dao.BaseDao;
import com.dalroro.hzapp.utils.SessionData;

import java.util.ArrayList;
import java.util.List;

public class TypeDao extends BaseDao
{
	
	final static String TAG="TypeDao";
	public TypeDao(Context context)
	{
		super(context);
		// Kept because createValue needs a Context to read the session uid.
		this.context=context;
	}

	private Context context;
	@Override
	public String getTblName() {
		return "TB_TYPE";
	}
	/**
	 * The aliases match TypesBean field names so queryForObject and queryForList can fill beans;
	 * every query in this class uses this list.
	 */
	private  String[] cols = new String[] {
			"id as ID", "trade_name as TradeName",
			"num as Num", "order_seq as typeOrder",
			"logo as Logo","type","isSel" ,"uid"
	};
	
	 public ContentValues createValue (TypesBean bean , int _type){
		ContentValues values =new ContentValues();
		values.put("id", bean.ID);
		values.put("trade_name", bean.getName());
		values.put("num", bean.Num);
		values.put("order_seq", bean.getOrder());
		values.put("logo", bean.Logo);
		// This changes the caller's bean: with bean.type 0 and _type 3, both the stored column and
		// bean.type become 3.
		if(bean.type<=0) bean.type= _type;
		values.put("type",bean.type);
		values.put("isSel",bean.isSel);
		String uid;
		
		// fall back to the logged-in user when the bean carries no uid
		if(TextUtils.isEmpty(bean.uid))
			uid =SessionData.getInstance(context).getUid();
		else
			uid=bean.uid;
		values.put("uid", uid);
		return values;
	}
	
	/**
	 * Upserts each bean, matched by its id and the given uid. An exception aborts the remaining
	 * items and returns 0; once the loop finishes it returns 1, and the success count is only
	 * logged.
	 */
	public int saveType(List<TypesBean> _list, int _type,String uid)
	{
		int count = 0;
		
		// A null or empty list returns 0 before touching the database.
		if (_list == null || _list.size() == 0) return 0;
		try
		{
			for (TypesBean types:_list)
			{
			    String where = "id=? and uid=?";
			    String[] whereArgs = new String[] { String.valueOf(types.ID), String.valueOf(uid) };
				TypesBean tmpType=queryForObject(TypesBean.class, where, whereArgs, cols, null);
				if(tmpType!=null){
					// keep the stored selection state
					types.isSel=tmpType.isSel;
					ContentValues values  =this.createValue(types, _type);
					boolean res = update(values, where, whereArgs);
					if (res) {
						count ++;
					}
				}else{
					
					ContentValues values  =this.createValue(types, _type);
					boolean res = insert(values);
					if (res) {
						count ++;
					}
				}
			}
			LogCat.i("TypeDao", "保存 " + count + " 条数据");
		}
		catch (DaoException de){
			LogCat.e("TypeDao", "saveType", de);
			return 0;
		}
		catch (Exception e) {
			LogCat.e("TypeDao", "saveType", e);
			return 0;
		}

		return 1;
	}
	
	/**
	 * isSel -1 deletes the row, and isSel 1 updates it or inserts it. The method returns 1 when
	 * that operation reports success; any other isSel value leaves the table untouched and returns
	 * 0.
	 */
	public int updateTypes(TypesBean _bean , int type,String uid){
		int count = 0;
		boolean res = false;
		if (_bean == null) return 0;
		try
		{
			String where = "id=? and uid=?";
			String[] whereArgs = new String[] { String.valueOf(_bean.ID), String.valueOf(uid) };
			if(_bean.isSel==-1)
			{
				res =delete(where, whereArgs);
				LogCat.i("updateTypes", "删除数据:" +res);
			}else if(_bean.isSel==1){
				TypesBean tmpType=queryForObject(TypesBean.class, where, whereArgs, cols, null);
				if(tmpType!=null){
					// For an existing row the stored selection replaces the incoming 1, so only
					// the other fields change.
					_bean.isSel=tmpType.isSel;
					ContentValues values  =this.createValue(_bean, type);
					res = update(values, where, whereArgs);
				}else{
					ContentValues values  =this.createValue(_bean, type);
					res = insert(values);
				}
				
				LogCat.i("updateTypes", "更新数据:" +res);
			}
			if (res) {
				count ++;
			}
			
			return count;
		}
		catch (DaoException de){
			LogCat.e("TypeDao", "updateTypes", de);
			return 0;
		}
		catch (Exception e) {
			LogCat.e("TypeDao", "updateTypes", e);
			return 0;
		}

	}
	
	
	/**
	 * Result code 1 carries the records, and code 0 covers both no rows and a failed query.
	 */
	public PageResult<TypesBean> queryAllByType(int _type,String uid) {
		PageResult<TypesBean> result = new PageResult<TypesBean>(false);
		String where = "type=" + _type +" and uid=?";
		String[] whereArgs = new String[] { String.valueOf(uid) };
		try {
			
			// Selected rows sort first, then higher num; with equal isSel, num 9 comes before num
			// 2.
			ArrayList<TypesBean> list = super.queryForList(TypesBean.class,where , whereArgs, cols, null, " isSel desc , num desc ");
			if (list != null && list.size() >=1) {
				result.setCode(1);
				result.setRecords(list);
			} else {
				result.setCode(0);
			}
		} 	catch (Exception e) {
			result.setCode(0);
			LogCat.e("TypeDao", "queryAllByType error", e);
		}
		return result;
	}
	
	/**
	 * Returns null if the query throws; otherwise it returns whatever queryForList produced.
	 */
	public List<TypesBean> queryAllBySel(int _type, int isSel,String uid) {
		List<TypesBean> list =null;
		try {
			
			String where = "isSel="+isSel+" and uid=? and type="+_type ;
			String[] whereArgs = new String[] { String.valueOf(uid) };
			list = super.queryForList(TypesBean.class,where , whereArgs, cols, null, null);
		} 	catch (Exception e) {
			LogCat.e("TypeDao", "queryAllBySel error", e);
		}
		return list;
	}

}
