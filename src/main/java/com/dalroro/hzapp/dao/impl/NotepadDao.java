/*
 * Stores notes in TB_NOTEPAD, each attached to a target identified by sid and type, and lists,
 * counts and deletes them. Notes with no user are stored under uid "-1" by createValue, and
 * queryNote, countExhibitorByUid and queryNoteExhibitors apply the same substitution, so those
 * notes stay readable without a user; setUserForNoLogin then moves all "-1" rows to a real user.
 * addNote and updateNote write the generated nid back onto the bean, and later updates and
 * deleteNote use it as the key.
 */
package com.dalroro.hzapp.dao.impl;

import android.content.ContentValues;
import android.content.Context;

import com.dalroro.android.common.dao.DaoException;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.hzapp.bean.ExhibitorsInforBean;
import com.dalroro.hzapp.bean.NotepadBean;
import com.dalroro.hzapp.dao.BaseDao;

import java.util.HashMap;
import java.util.List;

public class NotepadDao extends BaseDao {

    final static String TAG = "NotepadDao";
    /**
     * The uid column is not read back.
     */
    private String[] cols = new String[]{"nid", "title", "type", "sid", "booth", "note", "crdate"};

    public NotepadDao(Context context) {
        super(context, "TB_NOTEPAD");
    }

    @Override
    public String getTblName() {
        return "TB_NOTEPAD";
    }

    /**
     * nid is not put, so an insert takes the id returned by insertBackId and an update never
     * changes nid. A null or empty uid becomes "-1".
     */
    public ContentValues createValue(NotepadBean bean, String uid) {
        ContentValues values = new ContentValues();
        if (uid == null || uid.equals("")) {
            uid = "-1";
        }

        values.put("title", bean.title);
        values.put("type", bean.type);
        values.put("sid", bean.sid);
        values.put("booth", bean.booth);
        values.put("note", bean.note);
        values.put("crdate", bean.crdate);
        values.put("uid", uid);
        return values;
    }

    /**
     * Rejects a null bean or an empty sid. When the insert returns an id above 0, it is stored on
     * the caller's bean; a DaoException gives false.
     */
    public boolean addNote(NotepadBean bean, String uid) {
        boolean result = false;
        if (bean == null || bean.sid == null || bean.sid.equals("")) {
            LogCat.e(TAG, "invalid addNote data");
            return result;
        }

        ContentValues values = createValue(bean, uid);
        try {
            long nid = super.insertBackId(values);
            if (nid > 0) {
                result = true;
                bean.nid = nid;
            }
        } catch (DaoException e) {
            LogCat.e(TAG, "addNote error", e);
        }
        return result;
    }

    /**
     * Keyed by nid alone, not by uid. If no row has that nid, e.g. a new note still at nid 0, the
     * note is inserted and the bean gets the new nid, so the call works as add-or-update.
     */
    public boolean updateNote(NotepadBean bean, String uid) {

        if (bean == null || bean.sid == null || bean.sid.equals("")) {
            LogCat.e(TAG, "invalid updateNote data");
            return false;
        }

        ContentValues values = createValue(bean, uid);
        String where = "nid=" + bean.nid;

        NotepadBean dbBean;
        try {
            dbBean = queryForObject(NotepadBean.class, where, null, cols, null);
            if (dbBean != null) {
                return super.update(values, where, null);
            } else {
                long nid = super.insertBackId(values);
                if (nid > 0) {
                    bean.nid = nid;
                    return true;
                }
            }
        } catch (Exception e) {
            LogCat.e(TAG, "updateNote", e);
        }
        return false;
    }

    /**
     * Touches every "-1" row, whatever its sid or type; an empty currentUser changes nothing and
     * returns false.
     */
    public boolean setUserForNoLogin(String currentUser) {
        boolean result = false;
        if (currentUser == null || currentUser.equals("")) {
            return result;
        }

        ContentValues values = new ContentValues();
        values.put("uid", currentUser);
        String where = "uid=?";
        String[] args = new String[]{"-1"};
        try {
            result = super.update(values, where, args);
        } catch (DaoException e) {
            LogCat.e(TAG, "setUserForNoLogin", e);
        }
        return result;
    }


    /**
     * Ids below 1 are refused without a query, matching addNote, which only accepts ids above 0.
     */
    public boolean deleteNote(long nid) {
        boolean result = false;
        if (nid < 1) {
            return result;
        }
        String where = "nid=" + nid;

        try {
            result = super.delete(where, null);
        } catch (DaoException e) {
            LogCat.e(TAG, "deleteNote", e);
        }
        return result;
    }

    /**
     * Binds type as text and lists one user's notes on one target, newest crdate first; returns
     * null on a DaoException.
     */
    public List<NotepadBean> queryNote(String uid, String targetID, int type) {
        if (uid == null || uid.equals("")) {
            uid = "-1";
        }
        String where = "type=? and sid=? and uid=?";

        String[] args = new String[]{type + "", targetID, uid};

        List<NotepadBean> bean = null;
        try {
            bean = super.queryForList(NotepadBean.class, where, args, cols, null, "crdate desc");
        } catch (DaoException e) {
            LogCat.e(TAG, "queryNote", e);
        }
        return bean;
    }

    public int countExhibitorByUid(String uid, int type) {
        int result = 0;
        if (uid == null || uid.equals("")) {
            uid = "-1";
        }
        // The subquery keeps one nid per (sid, type) group, so the outer count is the number of
        // distinct targets with notes, not the number of notes: three notes on sid A and one on
        // sid B count as 2.
        String where = "nid in (select nid from " + TBL_NAME + " where type=? and uid=? group by sid,type)";
        String[] args = new String[]{type + "", uid};

        Integer count = 0;
        try {
            // count(*) comes back as one Integer; a null result is treated as 0.
            count = super.queryForObject(Integer.class, where, args, new String[]{"count(*)"}, null);
            if (count == null) {
                count = 0;
            }
            result = count;
        } catch (DaoException e) {
            LogCat.e(TAG, "countExhibitorByUid", e);
        }
        return result;
    }


    /**
     * Uses the same one-per-target subquery to list each noted target once as an
     * ExhibitorsInforBean, newest crdate first.
     */
    public List<ExhibitorsInforBean> queryNoteExhibitors(String uid, int type) {
        if (uid == null || uid.equals("")) {
            uid = "-1";
        }
        String where = "nid in (select nid from " + TBL_NAME + " where type=? and uid=? group by sid,type)";

        String[] args = new String[]{type + "", uid};

        List<ExhibitorsInforBean> exhibitorses = null;
        try {
            String[] colsList = new String[]{"title", "sid", "booth"};

            // Renames title, sid and booth to the bean names Name, ID and Booth for this query
            // only.
            HashMap<String, String> colsNameList = new HashMap<String, String>();
            colsNameList.put("title", "Name");
            colsNameList.put("sid", "ID");
            colsNameList.put("booth", "Booth");

            exhibitorses = super.queryForList(ExhibitorsInforBean.class, where, args,
                    colsList, colsNameList, "crdate desc");
        } catch (DaoException e) {
            LogCat.e(TAG, "queryNoteExhibitors", e);
        }
        return exhibitorses;
    }
}
