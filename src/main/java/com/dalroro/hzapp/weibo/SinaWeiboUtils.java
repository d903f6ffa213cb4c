/*
 * Wraps Weibo OAuth2 and REST calls for the app: building the login URL, trading an authorization
 * code for a token, posting, reposting, commenting, following, and reading users and timelines.
 * Every API call goes through request, which reads the stored token from the private "hyt"
 * preferences and hands the call to the shared Weibo singleton. Failures come back as integer
 * codes: parseError pulls the numeric prefix of the server's "error" field out of the exception
 * message. A revoked-token code wipes the stored credentials through saveWeiboAccess.
 * saveWeiboAccess must run after login so that request and hasFollowed find the token and the
 * "suid" value.
 */
package com.dalroro.hzapp.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.dalroro.android.common.utils.JSONOpUtils;
import com.dalroro.android.common.utils.Result;
import com.dalroro.android.common.weibo.ALDAccessToken;
import com.dalroro.android.common.weibo.bean.Paging;
import com.dalroro.android.common.weibo.bean.Status;
import com.dalroro.android.common.weibo.bean.User;
import com.weibo.net.AccessToken;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新浪微博相关操作
 */
public class SinaWeiboUtils {
	/**
	 * Log tag used by every Log call in the class.
	 */
	private final static String tag = "SinaWeiboUtils";
	public final static int AUTHORIZEDERROR = 401;// 返回码之授权失败错误码
	/**
	 * parseError compares parsed codes against this value; receiving it clears the stored token,
	 * secret and uid.
	 */
	public final static int ACCESSORREVOKED = 40072;// Access token or token revoked
	public final static String AUTHORIZEDERRORHEAD = "401"; // 401错误码开头的字符
	/**
	 * Returned by sendWeibo when the exception message is exactly "repeat content"; no parseError
	 * lookup happens then.
	 */
	public final static int SENDSAME_REPEAT_WEIBO = 20017;// 发布重复微博
	public final static int SENDSAMEWEIBO = 40025;// 发布重复微博错误代码,相同内容三分钟内不得重复发送微博
	public final static int ALREADYFOLLOWED = 40303;// 已经关注的用户错误代码
	/**
	 * Lower-case substring searched for in exception messages by addFriend; a match counts as
	 * success.
	 */
	private final static String ALREADY_FOLLOWED = "already followed";// 已经关注
	

	
	/**OAuth2的Authorize阶段，使用授权码获取OAuth2的Access Token  在webview的回调中得到授权码
	 * @param code 授权码
	 * */
	public static Result<ALDAccessToken> requestAccessTokenWithAuthorizeCode(Context context,String code,String CALLBACK_URL) throws WeiboException{
		// Starts as a failed result; early returns and caught exceptions leave success false, and
		// only the full token path sets it true.
		Result<ALDAccessToken> result = new Result<ALDAccessToken>(false);
		if(TextUtils.isEmpty(code)&&TextUtils.isEmpty(code)){
			// -2 marks missing input throughout the class, as distinct from -1 for failures that
			// cannot be parsed.
			result.setCode(-2);
			return result;
		}
		WeiboParameters bundle=new WeiboParameters(); 
		bundle.add("client_id", Weibo.getAppKey()); 
		bundle.add("client_secret", Weibo.getAppSecret()); 
		bundle.add("grant_type", "authorization_code"); 
		bundle.add("redirect_uri", CALLBACK_URL); 
		bundle.add("code", code); 
		try {
			String url=Weibo.URL_OAUTH2_ACCESS_TOKEN;
			// request also appends source and the currently stored access_token to this bundle
			// before the exchange.
			String rlt=request(context,url,bundle,"POST");
			JSONObject jObj=JSONOpUtils.getJSONObject(rlt);
			// Nothing is persisted here; the new token lives only in the returned Result until the
			// caller saves it.
			ALDAccessToken token=new ALDAccessToken(jObj);
			result.setCode(1);
			result.setSuccess(true);
			result.setRecord(token);
		} catch (WeiboException e) {
			Log.e(tag, "sendWeibo", e);
			// The numeric code from the server's error JSON, or -1 if the message cannot be
			// parsed; a revoked-token code also wipes stored credentials.
			int errorcode=parseError(context,e);
			result.setCode(errorcode);
		}catch (Exception e) {
			// Other failures, such as a malformed response, leave the code as the Result was
			// constructed.
			Log.e(tag, "sendWeibo", e);
		}
		return result;
	}
	
	/**
	 * OAuth2的Authorize阶段,这里是直接获取隐式授权(Implicit Grant)得到access_token
	 */
	public static String getAuthenticationURL2(Context context, String CALLBACK_URL) throws WeiboException{
		// Installs the OAuth2 header style in Utility, which is static state seen by later
		// requests.
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		// The cookie sync instance must exist before the WebView that loads this URL syncs
		// cookies.
		CookieSyncManager.createInstance(context);
		Weibo weibo=Weibo.getInstance();
		// Configures the singleton that request also uses, so Weibo.getAppKey below returns the
		// key set here.
		weibo.setupConsumerConfig("YOUR_APP_KEY", "YOUR_APP_SECRET");
		weibo.setRedirectUrl(CALLBACK_URL);
		WeiboParameters parames = new WeiboParameters();
		parames.add("client_id", Weibo.getAppKey());
		// response_type token asks for the implicit grant: the access token comes back in the
		// redirect to CALLBACK_URL instead of a code.
		parames.add("response_type", "token");
		parames.add("redirect_uri", weibo.getRedirectUrl());
		parames.add("display", "mobile");
		// The result is the authorize endpoint, a question mark, then the four parameters
		// URL-encoded and joined.
		String url = Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?"
				+ Utility.encodeUrl(parames);
		return url;	
	}
	
	/**
	 * 通过用户UID加指定用户为其好友
	 * @param uid  用户uid
	 * @return 操作结果代码 1成功(含已经关注) -1未知错误 其他为错误码
	 */
	public static int addFriendByUid(Context context,String uid){
		return addFriend( context, uid, null);
	}
	
	/**
	 * 通过用户nickName加指定用户为其好友
	 * @param nickName  用户昵称
	 * @return 操作结果代码 1成功(含已经关注) -1未知错误 其他为错误码
	 */
	public static int addFriendByName(Context context,String nickName ){
		return addFriend( context, null, nickName);
	}
	
	/**
	 * 通过用户UID或nickName加指定用户为其好友
	 * @param uid  用户uid
	 * @param nickName  用户昵称
	 * @return 操作结果代码 1成功(含已经关注) -1未知错误 其他为错误码
	 */
	public static int addFriend(Context context,String uid,String nickName){
		// Returns -1 here, not the -2 the other methods use for missing input.
		if(TextUtils.isEmpty(uid)&&TextUtils.isEmpty(nickName)){
			return -1;
		}
		
		WeiboParameters bundle=new WeiboParameters(); 
		// When both are given, uid wins and nickName is ignored.
		if(!TextUtils.isEmpty(uid)){
			bundle.add("uid", uid);
		}else{
			// Only reached with a non-empty nickName, so trim never sees null.
			bundle.add("screen_name", nickName.trim());
		}
		try {
			String url=Weibo.SERVER+"friendships/create.json";
			String rlt=request(context,url,bundle,"POST");
			JSONObject jObj=JSONOpUtils.getJSONObject(rlt);
			// The response must map to a User for success; a null bean falls through to the final
			// -1.
			User user=JSONOpUtils.jsonToBean(jObj, User.class);
			if(user!=null){
				return 1;
			}
		}catch (WeiboException e) {
			// Following an already-followed user reports success (1) before any error parsing.
			if (e.getMessage().contains(ALREADY_FOLLOWED)) {//已经关注
				return 1;
			}
			Log.e(tag, "addFriend", e);
			return parseError(context, e);
		}catch (Exception e) {
			if (e.getMessage().contains(ALREADY_FOLLOWED)) {//已经关注
				return 1;
			}
			Log.e(tag, "addFriend", e);
			// parseError returns -1 unless the message has a second line holding JSON with an
			// error field.
			return parseError(context, e);
		}
		return -1;
	}
	
	/**
	 * 调用微博服务器接口
	 * @param context
	 * @param bundle 需要传递的参数
	 * @param url 微博服务器提供的URL
	 * @param method 请求的方法,如GET或POST
	 * @return json格式数据
	 * @throws WeiboException
	 */
	public static String request(Context context,String url,WeiboParameters bundle,String method) throws WeiboException{
		// Checked first; a null bundle throws with code -2 instead of sending a request without
		// credentials.
		if (bundle==null) {
			throw new WeiboException("-1:Error: params error!", -2);
		}
		// Credentials come from the private "hyt" preferences written by saveWeiboAccess; after a
		// revoke they are empty strings.
		SharedPreferences sp = context.getSharedPreferences("hyt", Context.MODE_PRIVATE);
		String access_token = sp.getString("oauth_token", "");
		String access_token_secret = sp.getString("oauth_token_secret", null);
		AccessToken token = new AccessToken(access_token, access_token_secret);
		if (bundle != null) {
			// Both parameters are added to the caller's bundle itself, so reusing one bundle
			// across calls adds them again.
			bundle.add("source", "YOUR_APP_KEY");
			bundle.add("access_token", access_token);
		}
		Weibo weibo=Weibo.getInstance();
		// The token is set on the shared singleton before each call; concurrent callers share that
		// state.
		weibo.setAccessToken(token);
		return weibo.request(context, url, bundle, method, weibo.getAccessToken());
	}

	/**发送微博
	 * @param content  微博的内容
	 * @param picPath 微博图片路径 格式(/mnt/sdcard/1.JPG)
	 * @return 发送成功，返回代码1;若出错，则返回相应的数字代码;发送重复内容的微博时，返回SENDSAME_REPEAT_WEIBO=20017
	 * @see #ACCESSORREVOKED 返回码之采用过期的认证
	 * @see #SENDSAME_REPEAT_WEIBO 发布重复微博
	 * */
	public static Result<Status> sendWeibo(Context context,String content,String picPath){
		
		Result<Status> result = new Result<Status>(false);
		
		// Either text or an image path is enough; only both empty yields -2.
		if(TextUtils.isEmpty(content)&&TextUtils.isEmpty(picPath)){
			result.setCode(-2);
			return result;
		}
		WeiboParameters bundle=new WeiboParameters(); 
		// A picture-only post still sends an empty status field.
		bundle.add("status", content==null?"":content);
		
		String lon="",lat="";
		
		if(!TextUtils.isEmpty(lon)){
			bundle.add("lon", lon);
		}
		if(!TextUtils.isEmpty(lat)){
			bundle.add("lat", lat);
		}
		//发带图微博
		if(!TextUtils.isEmpty(picPath)){
			// The value is the local file path, in the format shown in the method's doc.
			bundle.add("pic", picPath);
		}
	    try {
			String url=Weibo.SERVER+"statuses/update.json";
			String rlt=request(context,url,bundle,"POST");
			JSONObject jObj=JSONOpUtils.getJSONObject(rlt);
			Status status=JSONOpUtils.jsonToBean(jObj, Status.class);
			result.setCode(1);
			result.setSuccess(true);
			result.setRecord(status);
		}catch (WeiboException e) {
			Log.e(tag, "sendWeibo", e);
			//重复发布相同内容的微博
			if(e.getMessage().equals("repeat content")){
				result.setCode(SENDSAME_REPEAT_WEIBO);
				return result;
			}
			int custom_error = parseError(context, e);
			result.setCode(custom_error);
		} catch (Exception e) {
			// Non-Weibo failures leave the code as the Result was constructed.
			Log.e(tag, "sendWeibo", e);
		}
		return result ;
	}
	
	/**
	 * 通过微博id发起转发微博
	 * @param context
	 * @param wid 微博id
	 * @param status 转发微博的内容
	 * @return
	 */
	public static Result<Status> repostWeibo(Context context,String wid,String status ){
		// isComment 0 reposts without also commenting.
		return repostWeibo(context, wid, status, 0);
	}
	
	/**
	 * 通过微博id发起转发微博
	 * @param context
	 * @param wid 微博id
	 * @param status 转发微博的内容
	 * @param isComment 是否同时评论
	 * @return
	 */
	public static Result<Status> repostWeibo(Context context,String wid,
			String status, int isComment) {
	
		Result<Status> result = new Result<Status>(false);
		
		if(TextUtils.isEmpty(wid)){
			result.setCode(-2);
			return result;
		}
			
		WeiboParameters bundle=new WeiboParameters(); 
		bundle.add("status", status==null?"":status);
		bundle.add("id", wid);
		// Sent as decimal text, e.g. 1 becomes "1".
		bundle.add("is_comment", String.valueOf(isComment));

		try {
			String url=Weibo.SERVER+"statuses/repost.json";
			String rlt=request(context,url,bundle,"POST");
			JSONObject jObj=JSONOpUtils.getJSONObject(rlt);
			Status statusOut=JSONOpUtils.jsonToBean(jObj, Status.class);
			result.setCode(1);
			result.setSuccess(true);
			result.setRecord(statusOut);
		}catch (WeiboException e) {
			Log.e(tag, "repostWeibo", e);
			int code = parseError(context, e);
			String msg=e.getMessage();
			// These message fragments replace the parsed code with WEIBO_NOT_EXIST, though
			// parseError has already run and may have cleared credentials.
			if (msg.contains("target weibo does not exist") ||msg.contains("User does not exists")) {
				code=WeiboUtils.WEIBO_NOT_EXIST;
			}
			result.setCode(code);
		} catch (Exception e) {
			Log.e(tag, "repostWeibo", e);
		}
		return result;
		
	}
	
	
	
	/**
	 * 通过微博id给微博发表评论
	 * @param wid 微博id
	 * @param content 发表评论的内容
	 * @return 如果操作成功，返回1。如果出错，则返回错误代码。
	 */
	public static int updateComment(Context context, String wid,
			int comment_ori, String content) {
		
		if(TextUtils.isEmpty(wid)){
			return -2;
		}
		
		WeiboParameters bundle=new WeiboParameters(); 
		bundle.add("source","YOUR_APP_KEY");
		bundle.add("comment", content);
		bundle.add("id", wid);
		bundle.add("comment_ori", String.valueOf(comment_ori));
		SharedPreferences sp = context.getSharedPreferences("hyt", Context.MODE_PRIVATE);
		String access_token = sp.getString("oauth_token", "");
		bundle.add("access_token", access_token);
		
	    try {
	    	String url=Weibo.SERVER+"comments/create.json";
			String resultStr = request(context, url, bundle, "POST");
			// Success is judged on the raw text: any body without the substring error_code counts,
			// with no JSON parsing.
			if (!resultStr.contains("error_code")) {
				return 1;
			}
		}catch (WeiboException e) {
			Log.e(tag, "updateComment", e);
			int code = parseError(context, e);
			String msg=e.getMessage();
			if (msg.contains("target weibo does not exist") ||msg.contains("User does not exists")) {
				code=WeiboUtils.WEIBO_NOT_EXIST;
			}
			return code;
		} catch (Exception e) {
			Log.e(tag, "updateComment", e);
		}
		
		// Reached when the body contains error_code or a non-Weibo exception is caught.
		return -1;
		
	}
	
	/**
	 * 获取微博用户的发表的微博列表
	 * @param context
	 * @param userId：用户ID
	 * @param screenName：用户昵称
	 * @param paging：分页信息，成功后其maxId更新为next_cursor
	 * @param trimser：是否只返回用户ID
	 * @return 如果操作成功，则返回微博列表；如果操作失败，则返回错误代码。
	 */
	public static Result<List<Status>> viewUserTimeline(Context context, 
			String userId, String screenName,
			Paging paging,boolean trimser) {
		
		Result<List<Status>> result = new Result<List<Status>>(false);
		
		if(TextUtils.isEmpty(userId) && TextUtils.isEmpty(screenName)){
			result.setCode(-2);
			return result;
		}
		
		WeiboParameters bundle = new WeiboParameters();
		// uid is preferred; screen_name is sent only when userId is empty.
		if(TextUtils.isEmpty(userId)){
			bundle.add("screen_name", screenName);
		}else{
			bundle.add("uid", userId);
		}

		// paging is read outside the try block, so it must be non-null. Cursor ids of zero or less
		// are left out, so the server applies its default range.
		if (paging.getSinceId()>0) {
			bundle.add("since_id", String.valueOf(paging.getSinceId()));
		}
		if(paging.getMaxId()>0){
			bundle.add("max_id", String.valueOf(paging.getMaxId()));
		}
		
		// count and page are always sent, even when zero.
		bundle.add("count", String.valueOf(paging.getCount()));
		bundle.add("page", String.valueOf(paging.getPage()));
		if(trimser){
			bundle.add("trim_user", "1");
		}
		
		try {
			
			String url=Weibo.SERVER+"statuses/user_timeline.json";
			String rlt=request(context,url,bundle,"GET");
			JSONObject jObj=JSONOpUtils.getJSONObject(rlt);
			// -500 marks a body that does not parse into a JSON object.
			if (jObj==null) {
				result.setCode(-500);
				return result;
			}
			JSONArray statuses=JSONOpUtils.getJSONArray(jObj, "statuses");
			List<Status> statusList=JSONOpUtils.jsonToList(statuses, Status.class);
			if (statusList!=null&&statusList.size()>=1) {
				// Paging is updated in place so the same object fetches the next page. For
				// example, next_cursor 5000 makes the next call send max_id=5000, while a cursor
				// of 0 makes it send none.
				paging.setMaxId(JSONOpUtils.getLongData(jObj, "next_cursor"));
				result.setCode(1);
				result.setRecord(statusList);
			}else{
				// Code 0 still reports success: the call worked but the page was empty, and paging
				// is left unchanged.
				result.setCode(0);
			}
			result.setSuccess(true);
		}catch (WeiboException e) {
			Log.e(tag, "viewUserTimeline", e);
			int code = parseError(context, e);
			result.setCode(code);
		} catch (Exception e) {
			Log.e(tag, "viewUserTimeline", e);
		}
		return result;
	}
	
	/**
	 * 获取用户信息
	 * @param context
	 * @param userId
	 * @param screenName
	 * @return
	 */
	public static Result<User> viewUserInfo(Context context, String userId, String screenName) throws WeiboException {
		
		Result<User> result = new Result<User>(false);
		
		if(TextUtils.isEmpty(userId) && TextUtils.isEmpty(screenName)){
			result.setCode(-2);
			return result;
		}
		
		WeiboParameters bundle = new WeiboParameters();
		// Same uid-over-screen_name rule as viewUserTimeline.
		if(TextUtils.isEmpty(userId)){
			bundle.add("screen_name", screenName);
		}else{
			bundle.add("uid", userId);
		}
		
		try {
			String url=Weibo.SERVER+"users/show.json";
			String rlt=request(context,url,bundle,"GET");
			JSONObject jObj=JSONOpUtils.getJSONObject(rlt);
			User user =JSONOpUtils.jsonToBean(jObj, User.class);
			result.setCode(1);
			result.setSuccess(true);
			// saveWeiboAccess reads the screen name and name from this record when the code is 1.
			result.setRecord(user);
		}catch (WeiboException e) {
			Log.e(tag, "viewUserInfo", e);
			int code = parseError(context, e);
			result.setCode(code);
		} catch (Exception e) {
			Log.e(tag, "viewUserInfo", e);
		}
		return result;
	}
	
	/**
	 * 查看目标用户与自己的关注关系（返回目标的followed_by字段）
	 * @param context
	 * @param targetId
	 * @param targetSName
	 * @return
	 */
	public static Result<Boolean> hasFollowed(Context context, String targetId, String targetSName) throws WeiboException {
		
		Result<Boolean> result = new Result<Boolean>(false);
		
		if(TextUtils.isEmpty(targetId) && TextUtils.isEmpty(targetSName)){
			result.setCode(-2);
			return result;
		}
		
		WeiboParameters bundle = new WeiboParameters();
		SharedPreferences sp = context.getSharedPreferences("hyt", Context.MODE_PRIVATE);
		// suid is written by saveWeiboAccess; if it is absent, source_id is sent empty.
		String sourceId = sp.getString("suid", "");
		bundle.add("source_id", sourceId);
		if(TextUtils.isEmpty(targetId)){
			bundle.add("target_screen_name", targetSName);
		}else{
			bundle.add("target_id", targetId);
		}
		
		try {
			String url=Weibo.SERVER+"friendships/show.json";
			String rlt=request(context,url,bundle,"GET");
			JSONObject jobj = JSONOpUtils.getJSONObject(rlt);
			JSONObject target = JSONOpUtils.getJSONObject(jobj, "target");
			
			result.setSuccess(true);
			result.setCode(1);
			// The record is the followed_by flag of the target object in the response.
			result.setRecord(JSONOpUtils.getBoleanData(target, "followed_by"));
		}catch (WeiboException e) {
			Log.e(tag, e.getMessage());
			int code = parseError(context, e);
			result.setCode(code);
		} catch (Exception e) {
			Log.e(tag, "hasFollowed", e);
			// Unlike the other methods, non-Weibo failures here also go through parseError.
			int code = parseError(context, e);
			result.setCode(code);
		}
		return result;
	}
	
	public static int parseError(Context context, Throwable err) {

		// The error JSON is expected on the second line of the message. For example, a second line
		// of {"error":"40072:token revoked"} yields 40072 and wipes the stored credentials.
		String[] msg = err.getMessage().split("\n");
		
		if (msg.length < 2) {
			return -1;
		}
		
		String json = msg[1].trim();
		
		JSONObject jobj = JSONOpUtils.getJSONObject(json);
		
		if (jobj == null) {
			return -1;
		}
		
		String error = JSONOpUtils.getString(jobj, "error");
		if (error != null) {
			String[] ss = error.split(":");
			try {
				// Text before the first colon must be an integer; anything else falls to -1.
				int code = Integer.parseInt(ss[0]);
				if (code == ACCESSORREVOKED) {
					//如果返回此码，说明已经过期
					saveWeiboAccess(context, "", "", "", 0);

				}
				return code;
			} catch (Exception ex) {
				return -1;
			}
		} else {
			return -1;
		}
	
	}
	
	
	/**
	 * Persists the token, secret and uid into the "hyt" preferences read by request and
	 * hasFollowed, then looks up the user to store names. expiresIn is in seconds and is stored as
	 * an absolute time in milliseconds.
	 */
	public static void saveWeiboAccess(final Context context, String token, 
			String tokenSecret, final String uid, long expiresIn) {
		
		final SharedPreferences sp = context.getSharedPreferences("hyt" , Context.MODE_PRIVATE);
		String oauth_appid = sp.getString("appid", null);
		
		final SharedPreferences.Editor edit = sp.edit();
		edit.putString("oauth_token", token);
		edit.putString("oauth_token_secret", tokenSecret);
		edit.putString("suid", uid);
		
		// For example, expiresIn 7200 stores now plus 7,200,000 ms, while expiresIn 0, used when
		// clearing, stores the current time.
		long expiresTime = System.currentTimeMillis() + expiresIn * 1000 ;
		edit.putLong("expiresIn", expiresTime);
		edit.putString("uid", uid);
		// Committed before the lookup below so the new token is already in place when request
		// reads it.
		edit.commit();
		
		try {
			Log.v(tag, "uid=" + uid);
			// Makes a network request on the caller's thread. If it fails, only the screen names
			// and the binding time are left unset.
			Result<User> userRes = viewUserInfo(context, uid, "");
			// Only code 1 writes names; on failure, earlier stored names stay in place.
			if (userRes.getCode() == 1) {
				User user = userRes.getRecord();
				String screenName = user.getScreen_name();
				edit.putString("screen_name", screenName);
				// The bound account's name and its binding time, in minutes since the epoch, as
				// ProfileAct reads them.
				edit.putString("screen_name_" + uid, screenName);
				edit.putLong("weibo_shouquan_time", System.currentTimeMillis() / (1000 * 60));
				edit.commit();
			}
		} catch (Exception e) {
			// 拿不到微博用户昵称，不作处理
			Log.e(tag, " Get  weibo screen_name Failure", e);
		}
		// A second lookup on a background thread reuses the same editor to store names and commits
		// independently of the caller.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Result<User> res = viewUserInfo(context, uid, "");
					if(res.getCode() == 1){
						User user = res.getRecord();
						// The user's name field is stored under the user_email key.
						edit.putString("user_email", user.getName());
						edit.putString("user_name", user.getScreen_name());
						edit.commit();
					}
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
}
