package com.dalroro.hzapp.weibo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dalroro.android.common.utils.PageResult;
import com.dalroro.android.common.utils.Result;
import com.dalroro.android.common.weibo.BindWeiboCallback;
import com.dalroro.android.common.weibo.bean.Paging;
import com.dalroro.android.common.weibo.bean.Status;
import com.dalroro.android.common.weibo.bean.User;
import com.weibo.net.WeiboDialogListener;

import java.util.ArrayList;
import java.util.List;

public class WeiboUtils {

	/**
	 * This is a single static slot. Each bindWeibo call replaces the previous callback, and
	 * WeiboBindView clears it after reporting a result.
	 */
	private static BindWeiboCallback mCallback;
	private static WeiboDialogListener weiboListener;
	public final static int WEIBO_NOT_EXIST=20101;//无微博信息
	public static final int TYPESINA = 1;// 新浪微博
	public static final int TYPETECENT = 2;// 腾讯微博

	/**
	 * 根据类型判断是否绑定微博
	 * @param weiboType 1=新浪微博,2=腾讯微博
	 */
	public static boolean hasBindWeibo(Context ctx,int weiboType){
		boolean flag=false;
		SharedPreferences sp=ctx.getSharedPreferences("hyt", Context.MODE_PRIVATE);
		Log.v("WeiboUtils", "weibotype="+weiboType);
		switch(weiboType){
		case TYPESINA:
			String token = sp.getString("oauth_token",
					null);
			long expiresIn = sp.getLong("expiresIn", 0);
			Log.v("WeiboUtils", "expiresIn="+expiresIn);
			long currTime=System.currentTimeMillis();
			System.out.println("expIn="+expiresIn+",currTime:"+currTime);
			// expiresIn is compared with currentTimeMillis, so it must be stored as an absolute
			// time in milliseconds. A missing token or the default 0 means not bound. With
			// expiresIn 5000, a currTime of 5000 still counts as bound, and 5001 does not.
			if(!TextUtils.isEmpty(token)&&currTime<=expiresIn){
				flag=true;
			}
			break;
		// Nothing is read for Tencent, so flag stays false for this type.
		case TYPETECENT:
			break;
		}
		return flag;
	}

	public static void bindWeibo(Context activity, int WEIBOTYPE, BindWeiboCallback callback) {
		// The callback does not travel with the Intent. It stays in mCallback for WeiboBindView to
		// read, and only the type goes in as an extra.
		mCallback=callback;
		Intent intent = new Intent(activity, WeiboBindView.class);
		intent.putExtra(WeiboBindView.WEIBOTYPEKEY, WEIBOTYPE);
		activity.startActivity(intent);
	}
	
	/**
	 * 根据用户ID加好友
	 * 
	 * @param ctx
	 *            本地Android上下文
	 * @param weiboType
	 *            微博类型 1=sina,2=tencent
	 * @param wid
	 *            要加好友的微博ID
	 */
	public static int addFriendByUid(Context ctx, int weiboType, String wid,
			String name) {
		// Returns -1 for any type other than Sina, or when the call throws.
		int status=-1;
		if (weiboType == TYPESINA) {
			try{
				status=SinaWeiboUtils.addFriendByUid(ctx, wid);
			}catch(Exception ex){
				Log.e("WeiboUtils", "addFriend", ex);
			}
		}
		return status;
	}

	/**
	 * 根据用户的昵称加好友
	 * 
	 * @param ctx
	 * @param weiboType
	 *            微博类型 1=sina,2=tencent
	 * @param name
	 *            要加好友的微博昵称
	 */
	public static int addFriendByName(Context ctx, int weiboType, String name) {
		int status=-1;
		if (weiboType == TYPESINA) {
			try{
				status=SinaWeiboUtils.addFriendByName(ctx, name);
			}catch(Exception ex){
				Log.e("WeiboUtils", "addFriend", ex);
			}
		}
		return status;
	}

	/**
	 * 发微博
	 * 
	 * @param ctx
	 * @param weiboType
	 *            微博类型 1=sina,2=tencent
	 * @param text
	 *            微博文本
	 * @param pic
	 *            配图绝对路径
	 */
	public static int sendWeibo(Context ctx, int weiboType, String text,
			String pic) {
		int code=-1;
		
		return code;
	}

	/**
	 * 转发微博
	 * 
	 * @param ctx
	 * @param weiboType
	 *            微博类型 1=sina,2=tencent
	 * @param wid
	 *            要转发的微博ID
	 * @param status
	 *            评论或转发内容
	 */
	public static int repostWeibo(Context ctx, int weiboType, long wid,
			String status) {
		int code=-1;

		return code;
	}
	
	/**
	 * 评论微博
	 * 
	 * @param ctx
	 * @param weiboType
	 *            微博类型 1=sina,2=tencent
	 * @param content
	 *            评论内容
	 * @param wid
	 *            要评论的微博ID
	 */
	public static int updateComment(Context ctx, int weiboType, String content,long wid,String cid) {
		int code=-1;
		if (weiboType == TYPESINA) {
			try{
				// The status ID is sent as its decimal string.
				code=SinaWeiboUtils.updateComment(ctx, wid+"", 0, content);
			}catch(Exception ex){
				Log.e("WeiboUtils", "updateComment", ex);
			}
		}
		return code;
	}

	/**
	 * 转发微博
	 * 
	 * @param ctx
	 * @param wid
	 *            要转发的微博ID
	 * @param status
	 *            评论或转发内容
	 * @param isComent
	 *            是否同时评处原微博
	 */
	public static int repostWeibo(Context ctx, long wid, String status,
			int isComent) {
		int code=-1;

		return code;
	}

	/**
	 * 查看用户最近的最近微博列表
	 * 
	 * @param ctx
	 *            本地Android上下文
	 * @param page
	 *            页号
	 * @param minWid
	 *            最小的微博ID, 若要最新的微博，可忽略此值
	 */
	public static PageResult<Status> viewUserWeibo(Context ctx, String uid,
			String name, int page, int count, long minWid) {
		PageResult<Status> result=new PageResult<Status>(true,count,page);
		Paging paging=new Paging(page,count);
		// A zero or negative minWid leaves sinceId unset, so the request asks for the newest
		// statuses.
		if(minWid>0){
			paging.setSinceId(minWid);
		}
		try{
		Result<List<Status>> res=SinaWeiboUtils.viewUserTimeline(ctx, uid, name, paging,false);
		int code=res.getCode();
		result.setCode(code);
		// The result carries the call's own code, 0 for a null or empty list on success, or -500
		// for any exception. hasNext is set only when a full page arrived: with count 20, 20
		// statuses set it and 19 leave it unset.
		if(code==1){
			ArrayList<Status> list=(ArrayList<Status>)res.getRecord();
			if(list==null){
				result.setCode(0);
			}
			else {
				int len=list.size();
				if(len<1){
					result.setCode(0);
				}
				else if(len>=count){
					result.setHasNext(true);
				}
				result.setRecords(list);
			}
		}
		}catch(Exception ex){
			result.setCode(-500);
			Log.e("WeiboUtils", "viewUserWeibo", ex);
		}
		return result;
	}

	/**
	 * 查看用户最近的最近微博列表
	 * 
	 * @param ctx
	 *            本地Android上下文
	 * @param uid
	 *            微博用户ID
	 * @param name
	 *            微博用户昵称
	 * @param paging
	 *            分页参数
	 */
	public static PageResult<Status> viewUserWeibo(Context ctx, String uid,
			String name, Paging paging) {
		PageResult<Status> result=new PageResult<Status>(true);
		try{
		Result<List<Status>> res=SinaWeiboUtils.viewUserTimeline(ctx, uid, name, paging,false);
		int code=res.getCode();
		result.setCode(code);
		if(code==1){
			ArrayList<Status> list=(ArrayList<Status>)res.getRecord();
			if(list==null){
				result.setCode(0);
			}
			else {
				int len=list.size();
				if(len<1){
					result.setCode(0);
				}
				else if(len>=paging.getCount()){
					result.setHasNext(true);
				}
				result.setRecords(list);
			}
		}
		}catch(Exception ex){
			result.setCode(-500);
			Log.e("WeiboUtils", "viewUserWeibo", ex);
		}
		return result;
	}

	/**
	 * 查看用户基本信息
	 * 
	 * @param ctx
	 *            本地Android上下文
	 * @param uid
	 *            微博用户ID
	 * @param name
	 *            微博用户昵称
	 */
	public static Result<User> viewUserInfo(
			Context ctx, String uid, String name) {
		Result<User> t = new Result<User>(false);

		return t;
	}

	/**
	 * 是否已关注该用户
	 * 
	 * @param ctx
	 *            本地Android上下文
	 * @param uid
	 *            微博用户ID
	 * @param name
	 *            微博用户昵称
	 * @return -1
	 */
	public static int hasFollowed(Context ctx, String uid, String name) {
		int flag = -1;
		
		return flag;
	}

	public static BindWeiboCallback getCallback() {
		return mCallback;
	}

	public static void setCallback(BindWeiboCallback callback) {
		WeiboUtils.mCallback = callback;
	}

	/**
	 * @return the weiboListener
	 */
	public static WeiboDialogListener getWeiboListener() {
		return weiboListener;
	}

	/**
	 * @param weiboListener the weiboListener to set
	 */
	public static void setWeiboListener(WeiboDialogListener weiboListener) {
		WeiboUtils.weiboListener = weiboListener;
	}
	

}
