/*
 * Caches time options in TB_TIME and reads them back as TimesBean values. saveType upserts a list
 * keyed by id, using values from the static createValue, and queryAll returns every row wrapped in
 * a PageResult.
 */
package com.dalroro.hzapp.dao.impl;

import android.content.ContentValues;
import android.content.Context;

import com.dalroro.android.common.dao.DaoException;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.PageResult;
import com.dalroro.hzapp.bean.TimesBean;
import com.dalroro.hzapp.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class TimeDao extends BaseDao {

    final static String TAG = "TimeDao";

    /**
     * Aliases map id to Value, name to Name and num to Num on the bean side; order_seq keeps its
     * name.
     */
    private String[] cols = new String[]{"id as Value", "name as Name", "num as Num", "order_seq"};

    public TimeDao(Context context) {
        super(context);
    }

    public String getTblName() {
        return "TB_TIME";
    }

    /**
     * Static because it uses no instance state. order_seq is always written as 0, so an update
     * resets any stored order.
     */
    public static ContentValues createValue(TimesBean timesBean){
        ContentValues values = new ContentValues();
        values.put("id", timesBean.Value);
        values.put("name", timesBean.Name);
        values.put("num", timesBean.Num);
        values.put("order_seq", 0);
        return values;
    }

    /**
     * Upserts each bean by id. Returns 1 once the loop finishes even if no row was written, since
     * count is only logged; returns 0 for a null or empty list or when an exception stops the
     * loop, leaving earlier rows in place.
     */
    public int saveType(List<TimesBean> timesBeans) {

        if (timesBeans == null || timesBeans.size() == 0) {
            return 0;
        }

        try {
            int count = 0;

            for (TimesBean timesBean : timesBeans) {

                String where = "id=?";
                String[] args = new String[]{String.valueOf(timesBean.Value)};
                TimesBean rbean = queryForObject(TimesBean.class, where, args, cols, null);

                ContentValues values = createValue(timesBean);
                if (rbean != null) {
                    boolean result = super.update(values, where, args);

                    if (result) {
                        count++;
                    }
                } else {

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
     * No orderBy is passed, so rows come back in the database's own order. Code is 1 with records
     * for a non-empty result, and 0 for none or any exception.
     */
    public PageResult<TimesBean> queryAll() {
        PageResult<TimesBean> result = new PageResult<TimesBean>(false);
        try {
            ArrayList<TimesBean> timesBeans = super.queryForList(TimesBean.class,
                    null, null, cols, null, null);
            if (timesBeans == null || timesBeans.size() < 1) {
                result.setCode(0);
            } else {
                result.setCode(1);
                result.setRecords(timesBeans);
            }

        } catch (Exception e) {
            result.setCode(0);
            LogCat.e(TAG, "queryAll error", e);
        }
        return result;
    }
}
