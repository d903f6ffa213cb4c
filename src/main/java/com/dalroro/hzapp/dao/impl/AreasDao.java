/*
 * Keeps city rows in TB_CITY, each tagged with a user id, and lets callers refresh them from a
 * list, change or drop one user's row, and read them back. All writes go through createValue,
 * which turns an AreasBean into columns and fills a missing uid from the session. saveType and
 * updateCity both look the row up first and, when it exists, carry the stored isSel into the new
 * values, so a refresh does not reset a selection. Reads select through cols, whose aliases give
 * each column the name used on the bean side.
 */
package com.dalroro.hzapp.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.dalroro.android.common.dao.DaoException;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.PageResult;
import com.dalroro.hzapp.bean.AreasBean;
import com.dalroro.hzapp.dao.BaseDao;
import com.dalroro.hzapp.utils.SessionData;

import java.util.ArrayList;
import java.util.List;

public class AreasDao extends BaseDao {

    final static String TAG = "AreasDao";

    /**
     * Aliases rename result columns to the bean-side names, e.g. city_name comes back as CityName
     * and order_seq as typeOrder; isSel and uid keep their names.
     */
    private String[] cols = new String[]{"id as ID", "city_name as CityName", "city_code as CityCode",
            "num as ExbitionNum", "order_seq as typeOrder","isSel","uid"};

    public AreasDao(Context context) {
        super(context);
        // Kept so createValue can reach SessionData for the fallback uid.
        this.context = context;
    }

    private Context context;

    public String getTblName() {
        return "TB_CITY";
    }

    /**
     * Maps bean fields one to one onto columns, with order_seq taken from getOrder(); a null or
     * empty uid is replaced by the session's uid, so a bean without one is stored under the
     * current session user.
     */
    public ContentValues createValue(AreasBean  areasBean){
        ContentValues values = new ContentValues();
        values.put("id", areasBean.ID);
        values.put("city_name", areasBean.CityName);
        values.put("city_code", areasBean.CityCode);
        values.put("num", areasBean.ExbitionNum);
        values.put("order_seq", areasBean.getOrder());
        values.put("isSel", areasBean.isSel);


        String uid = null;
        if (TextUtils.isEmpty(areasBean.uid)) {
            uid = SessionData.getInstance(context).getUid();
        } else {
            uid = areasBean.uid;
        }
        values.put("uid", uid);
        return values;
    }

    /**
     * Upserts each bean keyed by id alone, whatever its uid. Returns 1 once the loop ends even if
     * no row was written, since count is only logged; returns 0 for a null or empty list or when
     * an exception stops the loop, and rows written before the failure stay.
     */
    public int saveType(List<AreasBean> areasBeans) {

        if (areasBeans == null || areasBeans.size() == 0) {
            return 0;
        }

        try {
            int count = 0;

            for (AreasBean areasBean : areasBeans) {

                String where = "id=?";
                String[] args = new String[]{String.valueOf(areasBean.ID)};
                AreasBean rbean = queryForObject(AreasBean.class, where, args, cols, null);

                if (rbean != null) {
                    // Copies the stored isSel onto the caller's bean before building values, so
                    // the update keeps the existing selection; the passed bean is changed as a
                    // side effect.
                    areasBean.isSel = rbean.isSel;
                    ContentValues values = createValue(areasBean);
                    boolean result = super.update(values, where, args);
                    if (result) {
                        count++;
                    }
                } else {

                    ContentValues values = createValue(areasBean);
                    if (super.insert(values)) {
                        count++;
                    }
                }
            }
            LogCat.i(TAG, "保存 " + count + " 条数据");
            return 1;
        } catch (DaoException de) {
            LogCat.e(TAG, "saveType", de);
        } catch (Exception e) {
            LogCat.e(TAG, "saveType", e);
        }

        return 0;
    }


    /**
     * Works on the row matching both id and uid; String.valueOf turns a null uid into the text
     * "null". isSel -1 deletes that row and any other value upserts it. The uid written comes from
     * the bean or the session via createValue, not from this argument. Returns 1 only when the
     * delete, update or insert reports success.
     */
    public int updateCity(AreasBean areasBean,String uid) {
        if (areasBean == null) {
            return 0;
        }
        try {
            boolean result;
                String where="id=? and uid=?";
                String[] args = new String[]{String.valueOf(areasBean.ID), String.valueOf(uid)};
                if (areasBean.isSel == -1) {
                    result = super.delete(where,args);
                    LogCat.i("updateTypes", "删除数据:" + result);
                }else{
                    AreasBean rbean = queryForObject(AreasBean.class,where,args,cols,null);
                    if (rbean != null) {
                        // As in saveType, an existing row keeps its stored isSel, so the isSel
                        // passed in only takes effect for a new row.
                        areasBean.isSel = rbean.isSel;
                        ContentValues values = createValue(areasBean);
                        result = super.update(values,where,args);
                    } else {
                        ContentValues values = createValue(areasBean);
                        result = super.insert(values);
                    }
                    LogCat.i("updateTypes", "更新数据:" + result);
                }
                return result ? 1 : 0;

        } catch (DaoException de) {
            LogCat.e(TAG, "updateTypes", de);
        } catch (Exception e) {
            LogCat.e(TAG, "updateTypes", e);
        }
        return 0;
    }

    /**
     * Reads every row of the table sorted by isSel descending, so the highest isSel values come
     * first. Code is 1 with the records set when at least one row comes back, and 0 for no rows or
     * any exception.
     */
    public PageResult<AreasBean> queryAll(String uid) {
        PageResult<AreasBean> result = new PageResult<AreasBean>(false);
        try {
            ArrayList<AreasBean> areasBeans = super.queryForList(AreasBean.class,
                    null, null, cols, null, " isSel desc");
            if (areasBeans == null || areasBeans.size() < 1) {
                result.setCode(0);
            } else {

                result.setCode(1);
                result.setRecords(areasBeans);
            }

        } catch (Exception e) {
            result.setCode(0);
            LogCat.e(TAG, "queryAll error", e);
        }
        return result;
    }

    public List<AreasBean> queryAllBySel(int isSel,String uid) {
        List<AreasBean> list = null;
        try {
            // isSel is an int, so concatenation adds only digits; uid is bound as an argument.
            // Returns null when the query throws.
            String whereClause = "isSel=" + isSel+" and uid=?";
            String[] args = new String[]{String.valueOf(uid)};
            list = super.queryForList(AreasBean.class, whereClause, args, cols, null, null);
        } catch (Exception e) {
            LogCat.e(TAG, "queryAllBySel error", e);
        }
        return list;
    }
}
