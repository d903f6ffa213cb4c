/*
 * Keeps one history row per user, srcId and type in TB_HITORY and reads them back as HistoryBean
 * lists or counts. save looks the row up by those three keys and updates or inserts it, while
 * updateBrow only updates. Both build values with createValue, which fills a missing uid from the
 * session and stamps createTime on every write, so saving the same keys again refreshes the
 * existing row instead of adding a second one.
 */
package com.dalroro.hzapp.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.dalroro.android.common.dao.DaoException;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.hzapp.bean.HistoryBean;
import com.dalroro.hzapp.dao.BaseDao;
import com.dalroro.hzapp.utils.SessionData;

import java.util.List;

public class HistoryDao extends BaseDao {

    final static String TAG = "HistoryDao";

    private Context contxt;

    /**
     * Column names are used as they are, the same names createValue writes, so no aliases are
     * needed.
     */
    private String[] cols = new String[]{"id", "uid", "exhId", "srcId","name", "dateStart", "dateEnd", "address",
            "isCooperation", "isRecommendation", "type","createTime"};

    public HistoryDao(Context context) {
        super(context, "TB_HITORY");
        this.context = context;
    }

    public String getTblName() {
        return "TB_HITORY";
    }

    public ContentValues createValue(HistoryBean historyBean) {
        ContentValues values = new ContentValues();


        String uid = null;
        if (TextUtils.isEmpty(historyBean.uid)) {
            uid = SessionData.getInstance(context).getUid();
        } else {
            uid = historyBean.uid;
        }

        values.put("uid", uid);
        values.put("exhId", historyBean.exhId);
        values.put("srcId", historyBean.srcId);
        values.put("name", historyBean.name);
        values.put("dateStart", historyBean.dateStart);
        values.put("dateEnd", historyBean.dateEnd);
        values.put("address", historyBean.address);
        values.put("isCooperation", historyBean.isCooperation);
        values.put("isRecommendation", historyBean.isRecommendation);
        values.put("type", historyBean.type);

        // Milliseconds since the epoch at the moment the values are built, so every update
        // overwrites the earlier time.
        values.put("createTime", System.currentTimeMillis());

        return values;
    }

    /**
     * Upsert keyed by uid, srcId and type, with type concatenated as an int and the two strings
     * bound. Returns 1 whenever no exception is thrown, even if update or insert reports false;
     * returns 0 for a null bean or on an exception.
     */
    public int save(HistoryBean historyBean) {

        if (historyBean == null) {
            return 0;
        }


        try {
            String where = "uid=? and srcId=? and type=" + historyBean.type;
            // The lookup binds the bean's own uid; String.valueOf turns a null uid into the text
            // "null".
            String[] args = new String[]{String.valueOf(historyBean.uid), String.valueOf(historyBean.srcId)};
            HistoryBean rbean = queryForObject(HistoryBean.class, where, args, cols, null);
            ContentValues values = createValue(historyBean);
            if (rbean != null) {
                super.update(values, where, args);
            } else {
                super.insert(values);
            }
            LogCat.i(TAG, "保存浏览数据");
            return 1;
        } catch (DaoException de) {
            LogCat.e(TAG, "saveType", de);
        } catch (Exception e) {
            LogCat.e(TAG, "saveType", e);
        }

        return 0;
    }


    /**
     * Same key as save but never inserts: a missing row leaves the table unchanged and gives 0.
     * Returns 1 only when update reports success, and also moves createTime to now.
     */
    public int updateBrow(HistoryBean historyBean) {
        if (historyBean == null) {
            return 0;
        }
        try {
            boolean result;
            String where = "uid=? and srcId=? and type=" + historyBean.type;
            String[] args = new String[]{String.valueOf(historyBean.uid), String.valueOf(historyBean.srcId)};
            ContentValues values = createValue(historyBean);
            result = update(values, where, args);
            LogCat.i("updateTypes", "更新数据:" + result);
            return result ? 1 : 0;
        } catch (DaoException de) {
            LogCat.e(TAG, "updateTypes", de);
        } catch (Exception e) {
            LogCat.e(TAG, "updateTypes", e);
        }
        return 0;
    }


    /**
     * Lists one user's rows of one type; no orderBy is passed, so order is not set here. Returns
     * null on an error.
     */
    public List<HistoryBean> queryAll(String uid, int type) {

        String where = "uid=? and type=" + type;
        String[] args = new String[]{String.valueOf(uid)};
        List<HistoryBean> result = null;
        try {
            result = super.queryForList(HistoryBean.class, where, args, cols, null, null);
        } catch (Exception e) {
            LogCat.e(TAG, "queryAll error", e);
        }
        return result;
    }

    /**
     * A type below 1 counts all of the user's rows, e.g. type 0 gives "uid=?" and type 2 gives
     * "uid=? and type=2". A DaoException is printed and 0 returned.
     */
    public long querCount(String uid, int type) {
        String where = "uid=?";
        if (type >= 1) {
            where = where + " and type=" + type;
        }

        long count = 0;
        try {
            count = queryCount(where, new String[]{String.valueOf(uid)});
        } catch (DaoException e) {
            e.printStackTrace();
        }
        return count;
    }
}
