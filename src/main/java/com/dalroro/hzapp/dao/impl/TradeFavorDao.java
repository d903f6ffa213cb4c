/*
 * Keeps a per-user list of trade types in TB_TRADE_FAVOR with two flags: is_favor (1 followed, 0
 * unfollowed) and has_async (0 not yet sent, 1 sent). Local changes go through addTradeType,
 * updateTradeType and cancelTradeFavor, which all leave has_async at 0. queryNoAsyncTrades lists
 * those rows for upload, updateAsyncState sets has_async to 1 once they are sent, and
 * deleteNoFavor then clears unfollowed rows that were sent. asyncTradeTypes loads a server list
 * while keeping unsent unfollows, and queryFavorTrades lists the followed rows.
 */
package com.dalroro.hzapp.dao.impl;

import android.content.ContentValues;
import android.content.Context;

import com.dalroro.android.common.dao.DaoException;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.hzapp.bean.TypesBean;
import com.dalroro.hzapp.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class TradeFavorDao extends BaseDao {

    final static String TAG = "TradeFavorDao";

    /**
     * rid keeps its name while the rest are aliased, e.g. is_favor comes back as hasFollow and
     * note as ExpoName.
     */
    private String[] cols = new String[]{"rid", "type_id as ID", "name as Name", "num as Num",
            "torder as typeOrder","is_favor as hasFollow","note as ExpoName"};

    public TradeFavorDao(Context context) {
        super(context);
    }

    @Override
    public String getTblName() {
        return "TB_TRADE_FAVOR";
    }
    /**
     * has_async is always 0 here, so any add or update marks the row as not yet sent; the uid
     * argument is written as given.
     */
    public ContentValues createValue(TypesBean typesBean,String uid){
        ContentValues values = new ContentValues();
        values.put("type_id", typesBean.ID);
        values.put("name", typesBean.getName());
        values.put("num", typesBean.Num);
        values.put("torder", typesBean.getOrder());
        values.put("note", typesBean.ExpoName);

        values.put("uid", uid);
        values.put("is_favor", typesBean.hasFollow);
        values.put("has_async", 0);
        return values;
    }

    /**
     * Rejects an empty uid or an empty ID with false. Upserts keyed by type_id and uid and returns
     * what update or insert reports; any exception gives false.
     */
    public boolean addTradeType(TypesBean tradeType, String uid) {
        boolean result=false;
        if(uid==null||uid.equals("")){
            LogCat.e(TAG, "invalid user");
            return result;
        }
        if(tradeType==null||tradeType.ID==null||tradeType.ID.equals("")){
            LogCat.e(TAG,"invalid TradeType data");
            return result;
        }

        ContentValues values=createValue(tradeType, uid);
        String where="type_id=? and uid=?";
        String args[]=new String[]{tradeType.ID,uid};
        try {
            TypesBean dbBean = queryForObject(TypesBean.class,where,args,cols,null);
            if(dbBean!=null){
                return super.update(values,where,args);
            }else{
                return super.insert(values);
            }
        } catch (Exception e) {
            LogCat.e(TAG, "addTradeType", e);
        }

        return result;
    }

    /**
     * First removes the user's rows already marked as synced, then writes each given trade as
     * followed, except one with an unfollow not yet sent. Rows with has_async 0 survive, so local
     * changes not yet sent are kept. Returns the number of trades written.
     */
    public int asyncTradeTypes(List<TypesBean> trades,String uid){
        int result=0;

        //删除已同步的记录
        String where="uid=? and has_async=1";
        try {
            super.delete(where,new String[]{uid});
        } catch (DaoException e) {
            LogCat.e(TAG,"deleteNoFavor",e);
        }

        boolean haveTrades=(trades!=null&&trades.size()!=0);
        if(!haveTrades){
            return result;
        }
        for(TypesBean trade:trades){
            // An unfollow not yet sent keeps its row.
            try {
                // A failed lookup is only logged, and the trade is then written as followed.
                if(queryForObject(TypesBean.class,"type_id=? and uid=? and is_favor=0 and has_async=0",new String[]{trade.ID,uid},cols,null)!=null){
                    continue;
                }
            } catch (DaoException e) {
                LogCat.e(TAG, "asyncTradeTypes", e);
            }
            // Sets hasFollow on the caller's bean so the row is stored with is_favor 1.
            trade.hasFollow=1;
            boolean afect=addTradeType(trade,uid);
            if(afect){
                result++;
            }
        }
        LogCat.i(TAG,"保存 "+result+" 条数据");
        return result;
    }

    /**
     * Same as addTradeType, with the same checks and return value.
     */
    public boolean updateTradeType(TypesBean tradeType,String uid){
        return  addTradeType(tradeType,uid);
    }

    /**
     * 更新同步记录,同步成功后,记录状态
     */
    public boolean updateAsyncState(String uid){
        // Marks every row of the user as sent, whatever its is_favor; returns false for an empty
        // uid or on a DaoException.
        boolean result=false;
        if(uid==null||uid.equals("")){
            LogCat.e("updateAsyncState","invalid user");
            return result;
        }



        ContentValues values=new ContentValues();
        values.put("has_async",1);//已经同步上去

        String where="uid=?";
        String[] args=new String[]{uid};
        try {
            return super.update(values,where,args);
        } catch (DaoException e) {
            LogCat.e(TAG,"updateAsyncState",e);
        }
        return result;
    }

    /**
     * A null typeID marks all of the user's rows, like the one-argument form; otherwise only that
     * type's row changes. An empty typeID is not null, so it matches rows whose type_id is empty.
     */
    public boolean updateAsyncState(String uid,String typeID){
        boolean result=false;
        if(uid==null||uid.equals("")){
            LogCat.e("updateAsyncState","invalid user");
            return result;
        }

        ContentValues values=new ContentValues();
        values.put("has_async",1);//已经同步上去
        String where="uid=?";
        String[] args=new String[]{uid};
        if(typeID!=null){
            where="type_id=? and uid=?";
            args=new String[]{typeID,uid};
        }
        try {
            return super.update(values,where,args);
        } catch (DaoException e) {
            LogCat.e(TAG,"updateAsyncState",e);
        }
        return result;
    }


    /**
     * Keeps the row with is_favor 0 and has_async 0 instead of deleting it, so queryNoAsyncTrades
     * still returns it and asyncTradeTypes will not follow it again. Both ids must be non-empty.
     */
    public boolean cancelTradeFavor(String typeID,String uid){
        boolean result=false;
        if(uid==null||uid.equals("")||typeID==null||typeID.equals("")){
            LogCat.e("cancelTradeFavor","invalid user");
            return result;
        }

        ContentValues values=new ContentValues();
        values.put("has_async",0);//未同步
        values.put("is_favor",0);
        String where="type_id=? and uid=?";
        String[] args=new String[]{typeID,uid};
        try {
            return super.update(values,where,args);
        } catch (DaoException e) {
            LogCat.e(TAG,"cancelTradeFavor",e);
        }
        return result;
    }

    public boolean deleteNoFavor(String uid){
        boolean result=false;
        if(uid==null||uid.equals("")){
            LogCat.e("deleteNoFavor","invalid user");
            return result;
        }

        // Only rows that are both unfollowed and already sent are removed; unsent unfollows stay
        // until updateAsyncState marks them.
        String where="uid=? and is_favor=0 and has_async=1";
        String[] args=new String[]{uid};
        try {
            return super.delete(where,args);
        } catch (DaoException e) {
            LogCat.e(TAG,"deleteNoFavor",e);
        }
        return result;
    }

    /**
     * 查询所有需要同步的行业信息
     */
    public ArrayList<TypesBean> queryNoAsyncTrades(String uid){
        // Returns null for an empty uid or on a DaoException.
        ArrayList<TypesBean> result=null;
        if(uid==null||uid.equals("")){
            return result;
        }

        String[] args=new String[]{uid};
        String where="uid=? and has_async=0";
        try {
            result = super.queryForList(TypesBean.class, where, args, cols, null, null);
        } catch (DaoException e) {
            LogCat.e(TAG, "queryNoAsyncTrades", e);
        }
        return result;
    }

    /**
     * 查询当前对应的关注行业信息
     */
    public ArrayList<TypesBean> queryFavorTrades(String uid){
        ArrayList<TypesBean> result=null;
        if(uid==null||uid.equals("")){
             // An empty uid gives an empty list rather than null, though a DaoException still
             // leaves the result null.
             result=new ArrayList<TypesBean>();
            return result;
        }

        String[] args=new String[]{uid};
        String where="uid=? and is_favor=1";
        try {
            result = super.queryForList(TypesBean.class, where, args, cols, null, null);
        } catch (DaoException e) {
            LogCat.e(TAG, "queryFavorTrades", e);
        }
        return result;
    }
}
