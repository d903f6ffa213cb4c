/*
 * Wraps the app's server API. Each public method builds a URL and parameters for one endpoint,
 * sends them through the shared ALDHttpRequest, and turns the reply into a Result or PageResult
 * that carries a numeric code, a success flag and parsed beans. Most methods go through execute,
 * which maps the HTTP status and body text to code 1 (data or a plain ok), 0 (empty array), -500
 * (empty, failure or unparsable body) or the raw HTTP status. Callers pass any code other than 1
 * straight through and use -2 for a missing argument. initApp, viewHtmlInfo, checkJoinState and
 * submitSuggestion read the raw body themselves. Two static unzip helpers extract a zip stream
 * into a directory or into app-private files while reporting a running byte count.
 */
package com.dalroro.hzapp.net;

import android.content.Context;

import com.dalroro.android.common.net.DownloadProgressListener;
import com.dalroro.android.common.net.ResponseInfo;
import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.android.common.utils.JSONOpUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.PageResult;
import com.dalroro.android.common.utils.Result;
import com.dalroro.hzapp.bean.AppInfoBean;
import com.dalroro.hzapp.bean.AreasBean;
import com.dalroro.hzapp.bean.CellBean;
import com.dalroro.hzapp.bean.EventBean;
import com.dalroro.hzapp.bean.ExhibitHotBean;
import com.dalroro.hzapp.bean.ExhibitionBean;
import com.dalroro.hzapp.bean.ExhibitorRecordsBean;
import com.dalroro.hzapp.bean.ExhibitorsInforBean;
import com.dalroro.hzapp.bean.FilesBean;
import com.dalroro.hzapp.bean.GuestsBean;
import com.dalroro.hzapp.bean.ImageContentBean;
import com.dalroro.hzapp.bean.MessageBean;
import com.dalroro.hzapp.bean.NotifyBean;
import com.dalroro.hzapp.bean.TimesBean;
import com.dalroro.hzapp.bean.TypesBean;
import com.dalroro.hzapp.bean.UserBean;
import com.dalroro.hzapp.utils.SessionData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpClient {
	/**
	 * The single request object used by every call on this client. It is built once in the
	 * constructor, and stop() cancels through it.
	 */
	private ALDHttpRequest request;
	/**
	 * Read only by initApp and startApp, which hand it to SessionData to store or read the app id.
	 * It stays null when a constructor gets null, and setContext can supply it later; the request
	 * object keeps the context it was built with.
	 */
	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * A null context leaves the field unset but is still passed on to ALDHttpRequest.
	 */
	public HttpClient(Context context) {
		if(context!=null) this.context=context;
		request = new ALDHttpRequest(context);
	}

	/**
	 * Same as the one-argument constructor, but also passes the connect and socket timeouts, in
	 * milliseconds, to the request object.
	 */
	public HttpClient(Context context, int conTimeOutMs, int soTimeOutMs) {
		if(context!=null) this.context=context;
		request = new ALDHttpRequest(context, conTimeOutMs, soTimeOutMs);
	}

	/**
	 * Registers the device with the signing service. The app info goes out as one JSON body via
	 * httpPost rather than through execute, so this method reads the reply itself. On HTTP 200 the
	 * result code becomes the JSON code field, or -500 when the body is blank, is not JSON, or has
	 * code 1 without an appid. A non-200 status stays as the code with success false, and an
	 * exception gives -400.
	 */
	public Result<AppInfoBean> initApp(AppInfoBean appinfo) {
		Result<AppInfoBean> result = new Result<AppInfoBean>(false);
		String url = "http://sign.example:8080/hyt/appidSign.do";
		JSONObject jdata = new JSONObject();
		JSONOpUtils.addObjToJSONObject(jdata, "softwareName",
				appinfo.getSoftwareName());
		JSONOpUtils.addObjToJSONObject(jdata, "softwareVersion",
				appinfo.getSoftwareVersion());
		JSONOpUtils.addObjToJSONObject(jdata, "publishChannel",
				appinfo.getPublishChannel());
		JSONOpUtils.addObjToJSONObject(jdata, "mobileResolution",
				appinfo.getMobileResolution());
		JSONOpUtils.addObjToJSONObject(jdata, "isTouch", appinfo.getIsTouch());
		JSONOpUtils.addObjToJSONObject(jdata, "mobileBrandModel",
				appinfo.getMobileBrandModel());
		JSONOpUtils.addObjToJSONObject(jdata, "androidVersion",
				appinfo.getAndroidVersion());
		JSONOpUtils.addObjToJSONObject(jdata, "kernelVersion",
				appinfo.getKernelVersion());
		JSONOpUtils.addObjToJSONObject(jdata, "builderNumber",
				appinfo.getBuilderNumber());
		JSONOpUtils.addObjToJSONObject(jdata, "firmwareConfiguationVersion",
				appinfo.getFirmwareConfiguationVersion());
		JSONOpUtils.addObjToJSONObject(jdata, "supportNetwork",
				appinfo.getSupportNetwork());
		JSONOpUtils.addObjToJSONObject(jdata, "browserKernel",
				appinfo.getBrowserKernel());
		JSONOpUtils.addObjToJSONObject(jdata, "appSn",
				appinfo.getApp_sn());
		
		ResponseInfo responseInfo = new ResponseInfo();
		String res = request.httpPost(url, jdata.toString(), responseInfo);

		try {
			int code = responseInfo.code;
			result.setCode(code);
			// A 401, like any non-200 status, keeps the HTTP status as the code with success
			// false; only HTTP 200 goes on to parse the body.
			if (code == 401) {// 未授权
				
			} else if (code == 200) {
				if (res == null || (res = res.trim()).equals("")) {
					result.setCode(-500);
					return result;
				}

				JSONObject jObject = JSONOpUtils.getJSONObject(res);
				if (jObject != null) {
					code = JSONOpUtils.getIntData(jObject, "code");
					// Only code 1 with a non-empty appid updates the bean and the session. Any
					// other server code is returned as is with success still true; for example,
					// code 0 gives code 0, success true and no record.
					if (code==1) {//成功
						String appid = JSONOpUtils.getString(jObject, "appid");
						if (appid == null || appid.equals("")) {
							code = -500;
						} else {
							appinfo.setAppid(appid);
							result.setRecord(appinfo);
							// Stores the new id in the shared session so that it outlives this
							// call.
							SessionData.getInstance(context).setDalroroAppid(appid);
						}
					}
				} else {
					code = -500;
				}

				result.setCode(code);
				result.setSuccess(true);
			}
		} catch (Exception e) {
			result.setCode(-400);
			LogCat.e("HttpClient", "initApp", e);
		}

		return result;
	}

	/**
	 * Reports an app start with the stored app id, or "*" when none is saved, plus the name and
	 * version as form parameters.
	 */
	public Result<AppInfoBean> startApp(AppInfoBean appinfo) {
		HashMap<String, String> params = new HashMap<String, String>();
		String appid = SessionData.getInstance(context).getAppid();
		if (appid == null || appid.equals("")) {			
			appid = "*";
		}
		params.put("AppID", appid);
		params.put("Name", appinfo.getSoftwareName());
		params.put("Version", appinfo.getSoftwareVersion());

		String url = "http://app.example/api/start";

		ResponseInfo responseInfo = new ResponseInfo();
		Result<AppInfoBean> result = new Result<AppInfoBean>(false);
		Result<Object> res = execute(url, "POST", params,
				null, responseInfo);

		int code = res.getCode();
		if (code != 1) {
			result.setCode(code);
		} else {
			Object object = res.getRecord();
			// A JSON object reply supplies the AppID to keep. A plain ok or 1 reply has no record,
			// so the id that was sent, possibly "*", is kept instead.
			if (object != null && object instanceof JSONObject) {
				String newAppid = JSONOpUtils.getString(
						(JSONObject) res.getRecord(), "AppID");
				appinfo.setAppid(newAppid);
			} else {
				appinfo.setAppid(appid);
			}
			result.setCode(code);
			result.setSuccess(true);
			result.setRecord(appinfo);
		}
		return result;
	}

	/**
	 * Asks for the latest app build for this appid, name and version, with osType fixed to 1. A
	 * null or empty appid returns -2 without sending a request.
	 */
	public Result<JSONObject> checkUpdate(String appid, String softwareName,
			String softwareVersion) {
		Result<JSONObject> result = new Result<JSONObject>(false);

		if (appid != null && !appid.equals("")) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appid", appid);
			params.put("softwareName", softwareName);
			params.put("softVersion", softwareVersion);
			params.put("osType", "1");

			String url = "http://app.example/api/getLatestApp";
			ResponseInfo responseInfo = new ResponseInfo();

			Result<Object> res = execute(url, "POST", params,
					null, responseInfo);

			int code = res.getCode();
			if (code != 1) {
				result.setCode(code);
			} else {
				result.setCode(code);
				result.setSuccess(true);
				Object object = res.getRecord();
				// Code 1 without a JSON object, for example a bare ok reply, is reported as code 0
				// with success true, meaning there is no update record.
				if (object != null && object instanceof JSONObject) {
					result.setRecord((JSONObject) res.getRecord());
				}else{
					result.setCode(0);
				}
			}
		} else {
			result.setCode(-2);// 参数无效
		}
		return result;
	}

	/**
	 * Posts the credentials as the Email and Pass form fields. On code 1 a JSON object reply
	 * becomes a UserBean; any other reply shape gives code 0 with success true and no record.
	 */
	public Result<UserBean> login(String userName, String pwd) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Email", userName);
		params.put("Pass", pwd);

		String url = "http://app.example/api/login";
		ResponseInfo responseInfo = new ResponseInfo();
		Result<UserBean> result = new Result<UserBean>(false);
		Result<Object> res = execute(url, "POST", params,
				null, responseInfo);

		int code = res.getCode();
		if (code != 1) {
			result.setCode(code);
		} else {
			result.setCode(code);
			result.setSuccess(true);
			Object object = res.getRecord();
			if (object != null && object instanceof JSONObject) {
				JSONObject jobj = (JSONObject) object;
				try {
					UserBean userBean = JSONOpUtils.jsonToBean(jobj,
							UserBean.class);
					result.setRecord(userBean);
					result.setCode(code);
				} catch (Exception e) {
					LogCat.e("HttpClient", "login error", e);
					result.setCode(-500);// jsonToBean或put userbean到result时出错
				}
			}else{
				result.setCode(0);
			}
		}
		return result;
	}

	/**
	 * Fetches one user, with the id placed in the URL path. Result rules are the same as login; a
	 * null or empty uid gives -2 without a request.
	 */
	public Result<UserBean> viewUserInfo(String uid) {
		Result<UserBean> result = new Result<UserBean>(false);
		if(uid!=null && !uid.equals("")){
			String url = "http://app.example/api/getUser/"+uid;
			ResponseInfo responseInfo = new ResponseInfo();
			Result<Object> res = execute(url, "GET", null,
					null, responseInfo);
			
			int code = res.getCode();
			if (code != 1) {
				result.setCode(code);
			} else {
				result.setCode(code);
				result.setSuccess(true);
				Object object = res.getRecord();
				if (object != null && object instanceof JSONObject) {
					JSONObject jobj = (JSONObject) object;
					try {
						UserBean userBean = JSONOpUtils.jsonToBean(jobj,
								UserBean.class);
						result.setRecord(userBean);
						result.setCode(code);
					} catch (Exception e) {
						LogCat.e("HttpClient", "viewUserInfo error", e);
						result.setCode(-500);// jsonToBean或put userbean到result时出错
					}
				}else{
					result.setCode(0);
				}
			}
		}else{
			result.setCode(-2);
		}
		return result;
	}
	
	/**
	 * Returns execute's result directly with success forced true, so even -500 or an HTTP status
	 * such as 404 reports success. Callers must decide from the code, which is 1 only for an ok, 1
	 * or JSON reply.
	 */
	public Result<Object> userIsExist(String userName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Email", userName);
		
		String url = "http://app.example/api/userIsExist";
		ResponseInfo responseInfo = new ResponseInfo();
		Result<Object> res = execute(url, "POST", params,
				null, responseInfo);
		res.setSuccess(true);
		return res;
	}

	/**
	 * Email and Pass are required and are checked before any request; -2 is returned if either is
	 * null or empty.
	 */
	public Result<UserBean> register(UserBean userBean) {
		Result<UserBean> result = new Result<UserBean>(false);
		String userName = userBean.Email;
		String pass = userBean.Pass;
		if (userName == null || userName.equals("")
				|| pass == null || pass.equals("")) {
			result.setCode(-2);
			return result;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Email", userName);
		params.put("Pass", pass);
		
		if(userBean.Name!=null) params.put("Name", userBean.Name);
		// UserSex is always sent, turned into text by concatenation. Name, CompanyName and
		// CompanyTitle are sent only when non-null.
		params.put("UserSex", userBean.UserSex+"");
		if(userBean.CompanyName!=null) params.put("CompanyName", userBean.CompanyName);
		if(userBean.CompanyTitle!=null) params.put("CompanyTitle", userBean.CompanyTitle);
		
		String url = "http://app.example/api/register";
		ResponseInfo responseInfo = new ResponseInfo();
		Result<Object> res = execute(url, "POST", params,
				null, responseInfo);
		
		int code = res.getCode();
		if (code != 1) {
			result.setCode(code);
		} else {
			result.setCode(code);
			result.setSuccess(true);
			Object object = res.getRecord();
			if (object != null && object instanceof JSONObject) {
				JSONObject jobj = (JSONObject) object;
				try {
					UserBean user = JSONOpUtils.jsonToBean(jobj,
							UserBean.class);
					result.setRecord(user);
					result.setCode(code);
				} catch (Exception e) {
					LogCat.e("HttpClient", "login error", e);
					result.setCode(-500);// jsonToBean或put userbean到result时出错
				}
			}else{
				result.setCode(0);
			}
		}
		return result;
	}

	/**
	 * Loads the home-page recommendations. The reply may be a bare JSON array, whose length
	 * becomes the total, or an object whose data, pagesize and total fields fill the page result.
	 * Every list method below handles the same two shapes.
	 */
	public PageResult<ExhibitHotBean> queryHotExhib() {
		String url = "http://app.example/api/getIndexRecommend";

		PageResult<ExhibitHotBean> result = new PageResult<ExhibitHotBean>(false);

		ResponseInfo responseInfo = new ResponseInfo();
		Result<Object> res = execute(url, "GET", null, null,
				responseInfo);

		int code = res.getCode();
		if (code != 1) {
			result.setCode(code);
		} else {
			result.setCode(code);
			JSONArray dataArray = null;
			Object object = res.getRecord();
			if (object instanceof JSONArray) {
				dataArray = (JSONArray) object;
				result.setTotalrecord(dataArray.length());
			} else {
				JSONObject jobj = (JSONObject) object;
				dataArray = JSONOpUtils.getJSONArray(jobj, "data");
				result.setMaxresult(JSONOpUtils.getIntData(jobj, "pagesize"));
				result.setTotalrecord(JSONOpUtils.getLongData(jobj, "total"));
			}

			// An empty or missing data array gives code 0 with success true. This lets "no items"
			// be told apart from a failure, which is -500 or an HTTP status with success false.
			if (dataArray != null && dataArray.length() > 0) {
				try {
					// A conversion error sets -500, but success is still set true after this
					// block.
					ArrayList<ExhibitHotBean> list = JSONOpUtils.jsonToList(
							dataArray, ExhibitHotBean.class);
					result.setRecords(list);
				} catch (Exception e) {
					result.setCode(-500);
					LogCat.e("HttpClient", "queryHotExhib Error", e);
				}
			}else{
				result.setCode(0);
			}
			result.setSuccess(true);
		}

		return result;
	}

	/**
	 * Same flow as queryHotExhib, for the hot exhibitions list. Code 1 is set before parsing, so
	 * it stays 1 when conversion succeeds.
	 */
	public PageResult<ExhibitionBean> queryHotExhibition() {
		String url = "http://app.example/api/getHotExpo";

		PageResult<ExhibitionBean> result = new PageResult<ExhibitionBean>(false);

		ResponseInfo responseInfo = new ResponseInfo();
		Result<Object> res = execute(url, "GET", null, null,
				responseInfo);

		int code = res.getCode();
		if (code != 1) {
			result.setCode(code);
		} else {
			result.setCode(code);
			JSONArray dataArray = null;
			Object object = res.getRecord();
			if (object instanceof JSONArray) {
				dataArray = (JSONArray) object;
				result.setTotalrecord(dataArray.length());
			} else {
				JSONObject jobj = (JSONObject) object;
				dataArray = JSONOpUtils.getJSONArray(jobj, "data");
				result.setMaxresult(JSONOpUtils.getIntData(jobj, "pagesize"));
				result.setTotalrecord(JSONOpUtils.getLongData(jobj, "total"));
			}

			if (dataArray != null && dataArray.length() > 0) {
				try {
					ArrayList<ExhibitionBean> list = JSONOpUtils.jsonToList(
							dataArray, ExhibitionBean.class);
					result.setRecords(list);
				} catch (Exception e) {
					result.setCode(-500);
					LogCat.e("HttpClient", "queryHotExhibition Error", e);
				}
			}else{
				result.setCode(0);
			}
			result.setSuccess(true);
		}

		return result;
	}

	/**
	 * A non-empty parentId is appended as a path segment to fetch that category's children;
	 * otherwise the top level is requested.
	 */
	public PageResult<TypesBean> queryTradeCategory(String parentId) {
		PageResult<TypesBean> result = new PageResult<TypesBean>(
				false);
		String url;
		if (parentId != null && !parentId.equals("")) {
			url = "http://app.example/api/getTradeCategory/" + parentId;
		} else {
			url = "http://app.example/api/getTradeCategory";
		}

		ResponseInfo responseInfo = new ResponseInfo();
		Result<Object> res = execute(url, "GET", null, null,
				responseInfo);

		int code = res.getCode();
		if (code != 1) {
			result.setCode(code);
		} else {
			result.setCode(code);
			
			JSONArray dataArray = null;
			Object object = res.getRecord();
			if (object instanceof JSONArray) {
				dataArray = (JSONArray) object;
				result.setTotalrecord(dataArray.length());
			} else {
				JSONObject jobj = (JSONObject) object;
				dataArray = JSONOpUtils.getJSONArray(jobj, "data");
				result.setMaxresult(JSONOpUtils.getIntData(jobj, "pagesize"));
				result.setTotalrecord(JSONOpUtils.getLongData(jobj, "total"));
			}

			if (dataArray != null && dataArray.length() > 0) {
				try {
					ArrayList<TypesBean> list = JSONOpUtils.jsonToList(
							dataArray, TypesBean.class);

					// Children are attached by position: bean i in the converted list is taken to
					// come from element i of dataArray, so this relies on jsonToList keeping order
					// and length. For example, if element 2 holds a child array of three entries,
					// list.get(2).subTypes gets three TypesBean.
					int count = dataArray.length();
					for (int i = 0; i < count; i++) {
						JSONArray subArray = JSONOpUtils
								.getJSONArray(JSONOpUtils.getJSONObject(
										dataArray, i), "child");
						if (subArray != null && subArray.length() > 0) {
							TypesBean bean = list.get(i);
							bean.subTypes = JSONOpUtils.jsonToList(
									subArray, TypesBean.class);
						}
					}

					result.setRecords(list);
				} catch (Exception e) {
					result.setCode(-500);
					LogCat.e("HttpClient", "queryTypes Error", e);
				}
			}else{
				result.setCode(0);
			}
			result.setSuccess(true);
		}

		return result;
	}

	/**
	 * tradeid is sent only when given. With no trade the params map stays null, and execute gets
	 * no parameters.
	 */
	public PageResult<AreasBean> queryCities(String tradeId) {
		PageResult<AreasBean> result = new PageResult<AreasBean>(
				false);
		String url = "http://app.example/api/getCities";

		ResponseInfo responseInfo = new ResponseInfo();

		HashMap<String, String> params = null;
		if (tradeId != null && !tradeId.equals("")) {
			params = new HashMap<String, String>();
			params.put("tradeid", tradeId);
		}

		Result<Object> res = execute(url, "GET", params,
				null, responseInfo);

		int code = res.getCode();
		if (code != 1) {
			result.setCode(code);
		} else {
			result.setCode(code);
			JSONArray dataArray = null;
			Object object = res.getRecord();
			if (object instanceof JSONArray) {
				dataArray = (JSONArray) object;
				result.setTotalrecord(dataArray.length());
			} else {
				JSONObject jobj = (JSONObject) object;
				dataArray = JSONOpUtils.getJSONArray(jobj, "data");
				result.setMaxresult(JSONOpUtils.getIntData(jobj, "pagesize"));
				result.setTotalrecord(JSONOpUtils.getLongData(jobj, "total"));
			}

			if (dataArray != null && dataArray.length() > 0) {
				try {
					ArrayList<AreasBean> list = JSONOpUtils
							.jsonToList(dataArray, AreasBean.class);
					result.setRecords(list);
				} catch (Exception e) {
					result.setCode(-500);
					LogCat.e("HttpClient", "queryCities Error", e);
				}
			}else{
				result.setCode(0);
			}
			result.setSuccess(true);
		}

		return result;
	}

	/**
	 * Same parameter and parsing rules as queryCities, applied to the time-range filter list.
	 */
	public PageResult<TimesBean> queryTimeDur(String tradeId) {

		PageResult<TimesBean> result = new PageResult<TimesBean>(
				false);
		String url = "http://app.example/api/getTimeDur";

		HashMap<String, String> params = null;
		if (tradeId != null && !tradeId.equals("")) {
			params = new HashMap<String, String>();
			params.put("tradeid", tradeId);
		}

		ResponseInfo responseInfo = new ResponseInfo();
		Result<Object> res = execute(url, "GET", params,
				null, responseInfo);

		int code = res.getCode();
		if (code != 1) {
			result.setCode(code);
		} else {
			result.setCode(code);
			JSONArray dataArray = null;
			Object object = res.getRecord();
			if (object instanceof JSONArray) {
				dataArray = (JSONArray) object;
				result.setTotalrecord(dataArray.length());
			} else {
				JSONObject jobj = (JSONObject) object;
				dataArray = JSONOpUtils.getJSONArray(jobj, "data");
				result.setMaxresult(JSONOpUtils.getIntData(jobj, "pagesize"));
				result.setTotalrecord(JSONOpUtils.getLongData(jobj, "total"));
			}

			if (dataArray != null && dataArray.length() > 0) {
				try {
					ArrayList<TimesBean> list = JSONOpUtils
							.jsonToList(dataArray, TimesBean.class);
					result.setRecords(list);
				} catch (Exception e) {
					result.setCode(-500);
					LogCat.e("HttpClient", "queryTimeDur Error", e);
				}
			}else{
				result.setCode(0);
			}
			result.setSuccess(true);
		}

		return result;
	}

	/**
	 * Normalises paging first: a page below 2 becomes 1 and a non-positive pagecount becomes 20,
	 * so (0, 0) sends page=1 and pagesize=20. The tradeid, cityid, date and key filters are sent
	 * only when non-empty.
	 */
	public PageResult<ExhibitionBean> searchExpos(String tradeId, String cityId,
			String date, String key, int page, int pagecount) {

		if (page <= 1)
			page=1;
		
		if (pagecount <= 0)
			pagecount=20;

		String url = "http://app.example/api/searchExpo";

		HashMap<String, String> params = new HashMap<String, String>();

		if (tradeId != null && !tradeId.equals(""))
			params.put("tradeid", tradeId);
		if (cityId != null && !cityId.equals(""))
			params.put("cityid", cityId);
		if (date != null && !date.equals(""))
			params.put("date", date);
		if (key != null && !key.equals(""))
			params.put("key", key);
		params.put("page", page + "");
		params.put("pagesize", pagecount + "");

		String httpMethod = "GET";

		ResponseInfo responseInfo = new ResponseInfo();

		// The page result starts with the requested size and page. A JSON object reply then
		// overwrites the size with the server's pagesize.
		PageResult<ExhibitionBean> result = new PageResult<ExhibitionBean>(pagecount, page);

		Result<Object> res = execute(url, httpMethod, params, null,
				responseInfo);

		int code = res.getCode();
		if (code != 1) {
			result.setCode(code);
		} else {
			JSONArray dataArray = null;
			Object object = res.getRecord();
			// A bare array reply sets the total to the number of items on this page, not to a
			// server-wide count.
			if (object instanceof JSONArray) {
				dataArray = (JSONArray) object;
				result.setTotalrecord(dataArray.length());
			} else {
				JSONObject jobj = (JSONObject) object;
				dataArray = JSONOpUtils.getJSONArray(jobj, "data");
				result.setMaxresult(JSONOpUtils.getIntData(jobj, "pagesize"));
				result.setTotalrecord(JSONOpUtils.getLongData(jobj, "total"));
			}

			if (dataArray != null && dataArray.length() > 0) {
				try {
					ArrayList<ExhibitionBean> list = JSONOpUtils.jsonToList(dataArray, ExhibitionBean.class);
					result.setRecords(list);
					result.setCode(1);
				} catch (Exception e) {
					result.setCode(-500);
					LogCat.e("HttpClient", "searchExpos Error", e);
				}
			}else{
				result.setCode(0);
			}
			result.setSuccess(true);
		}
		return result;
	}

	/**
	 * Fetches one exhibition by id, sent as a query parameter. An empty id gives -2 without a
	 * request.
	 */
	public Result<ExhibitionBean> viewExhibInfo(String exhid) {
		Result<ExhibitionBean> result = new Result<ExhibitionBean>(false);

		if (exhid != null && !exhid.equals("")) {
			String url = "http://app.example/api/getExpo";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", exhid);
			ResponseInfo responseInfo = new ResponseInfo();
			Result<Object> res = execute(url, "GET", params,
					null, responseInfo);

			int code = res.getCode();
			if (code != 1) {
				result.setCode(code);
			} else {
				result.setSuccess(true);
				Object object = res.getRecord();
				if (object != null && object instanceof JSONObject) {
					JSONObject jobj = (JSONObject) object;
					try {
						ExhibitionBean bean = JSONOpUtils.jsonToBean(jobj,
								ExhibitionBean.class);

						// The nested HotRecommend, Picture and Files arrays are converted
						// separately and stored on the bean. A missing or empty array leaves that
						// field as jsonToBean left it.
						JSONArray jArray = JSONOpUtils.getJSONArray(jobj,
								"HotRecommend");
						if (jArray != null && jArray.length() > 0) {
							bean.hotRecommend = JSONOpUtils.jsonToList(jArray,
									ImageContentBean.class);
						}

						jArray = JSONOpUtils.getJSONArray(jobj, "Picture");
						if (jArray != null && jArray.length() > 0) {
							bean.pictures = JSONOpUtils.jsonToList(jArray,
									ImageContentBean.class);
						}

						jArray = JSONOpUtils.getJSONArray(jobj, "Files");
						if (jArray != null && jArray.length() > 0) {
							bean.files = JSONOpUtils.jsonToList(jArray,
									FilesBean.class);
						}

						result.setRecord(bean);
						result.setCode(code);
					} catch (Exception e) {
						LogCat.e("HttpClient", "viewExhibInfo error", e);
						result.setCode(-500);
					}
				}else{
					result.setCode(0);
				}
			}
		} else {
			result.setCode(-2);
		}

		return result;
	}

	/**
	 * Keyword search over one kind of content: types 1 to 4 pick zhanlan, huodong, qiye or zixun,
	 * and any other value falls back to zhanlan. The caller passes the bean class matching that
	 * kind. An empty key gives -2 with no request, and the page result is fixed at size 200, page
	 * 1.
	 */
	@SuppressWarnings("unchecked")
	public <T> PageResult<T> search(int type, String key,
			Class<T> clazz) {

		PageResult<T> result = new PageResult<T>(200, 1);
		if (key == null || key.equals("")) {
			result.setCode(-2);
		} else {
			String strType = "zhanlan";
			if (type == 1) {
				strType = "zhanlan";
			} else if (type == 2) {
				strType = "huodong";
			} else if (type == 3) {
				strType = "qiye";
			} else if (type == 4) {
				strType = "zixun";
			}

			String url = "http://app.example/api/Search";

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", strType);
			params.put("kw", key);

			String httpMethod = "GET";

			ResponseInfo responseInfo = new ResponseInfo();
			Result<Object> res = execute(url, httpMethod, params,
					null, responseInfo);

			int code = res.getCode();
			if (code != 1) {
				result.setCode(code);
			} else {
				JSONArray dataArray = null;
				Object object = res.getRecord();
				if (object instanceof JSONArray) {
					dataArray = (JSONArray) object;
					result.setTotalrecord(dataArray.length());
				} else {
					JSONObject jobj = (JSONObject) object;
					dataArray = JSONOpUtils.getJSONArray(jobj, "data");
					result.setMaxresult(JSONOpUtils
							.getIntData(jobj, "pagesize"));
					result.setTotalrecord(JSONOpUtils.getLongData(jobj, "total"));
				}

				if (dataArray != null && dataArray.length() > 0) {
					try {
						ArrayList<T> list = JSONOpUtils.jsonToList(dataArray, clazz);
						result.setRecords(list);
						result.setCode(1);
					} catch (Exception e) {
						result.setCode(-500);
						LogCat.e("HttpClient", "search Error", e);
					}
				}else{
					result.setCode(0);
				}
				result.setSuccess(true);
			}
		}
		return result;
	}

	/**
	 * Lists the activities of one exhibition with paging, sending type only when it is non-null.
	 * Unlike the home lists, a bare array reply leaves the total unset.
	 */
	public PageResult<EventBean> queryEventsByExhiId(String exhid, Integer type,
			int page, int pagecount) {
		if (page < 1) page=1;
		
		if (pagecount <= 0) pagecount=20;

		PageResult<EventBean> result = new PageResult<EventBean>(pagecount, page);
		if (exhid != null && !exhid.equals("")) {
			String url = "http://app.example/api/getActInExpo/" + exhid;
			HashMap<String, String> params = new HashMap<String, String>();
			if(type!=null){
				params.put("type", String.valueOf(type));
			}
			params.put("page", page + "");
			params.put("pagesize", pagecount + "");
			ResponseInfo responseInfo = new ResponseInfo();
			Result<Object> res = execute(url, "GET", params,
					null, responseInfo);

			int code = res.getCode();
			if (code != 1) {
				result.setCode(code);
			} else {
				JSONArray dataArray = null;
				Object object = res.getRecord();
				if (object instanceof JSONArray) {
					dataArray = (JSONArray) object;
				} else {
					JSONObject jobj = (JSONObject) object;
					dataArray = JSONOpUtils.getJSONArray(jobj, "data");
					result.setMaxresult(JSONOpUtils.getIntData(jobj, "pagesize"));
					result.setTotalrecord(JSONOpUtils.getLongData(jobj, "total"));
				}

				if (dataArray != null && dataArray.length() > 0) {
					try {
						ArrayList<EventBean> list = JSONOpUtils.jsonToList(dataArray, EventBean.class);
						result.setRecords(list);
						result.setCode(1);
					} catch (Exception e) {
						result.setCode(-500);
						LogCat.e("HttpClient", "queryEventsByExhiId Error", e);
					}
				}else{
					result.setCode(0);
				}
				result.setSuccess(true);
			}
		} else {
			result.setCode(-2);
		}
		return result;
	}

	/**
	 * Paging values are written into the URL query string rather than passed as params, after the
	 * same page and size defaults.
	 */
	public PageResult<EventBean> queryHistoryEvents(String eventId,
			int page, int pagecount) {
		if (page < 1)
			page = 1;
		if (pagecount <= 0)
			pagecount = 20;
		PageResult<EventBean> result = new PageResult<EventBean>(pagecount, page);
		if (eventId != null && !eventId.equals("")) {
			String url = "http://app.example/api/getHistoryActivity/" + eventId + "?page="
					+ page + "&pagesize=" + pagecount;

			ResponseInfo responseInfo = new ResponseInfo();
			Result<Object> res = execute(url, "GET", null, null,
					responseInfo);

			int code = res.getCode();
			if (code != 1) {
				result.setCode(code);
			} else {
				JSONArray dataArray = null;
				Object object = res.getRecord();
				if (object instanceof JSONArray) {
					dataArray = (JSONArray) object;
				} else {
					JSONObject jobj = (JSONObject) object;
					dataArray = JSONOpUtils.getJSONArray(jobj, "data");
					result.setMaxresult(JSONOpUtils.getIntData(jobj, "pagesize"));
					result.setTotalrecord(JSONOpUtils.getLongData(jobj, "total"));
				}

				if (dataArray != null && dataArray.length() > 0) {
					try {
						ArrayList<EventBean> list = JSONOpUtils.jsonToList(
								dataArray, EventBean.class);
						result.setRecords(list);
						result.setCode(1);
					} catch (Exception e) {
						result.setCode(-500);
						LogCat.e("HttpClient", "queryHistoryEvents Error", e);
					}
				}else{
					result.setCode(0);
				}
				result.setSuccess(true);
			}
		} else {
			result.setCode(-2);//参数为空
		}
		return result;
	}

	/**
	 * Fetches one activity. The nested Picture, Guests and Files arrays become their own lists
	 * only when the bean is non-null and the array has items.
	 */
	public Result<EventBean> viewEventInfo(String eventId) {
		Result<EventBean> result = new Result<EventBean>(false);

		if (eventId != null && !eventId.equals("")) {
			String url = "http://app.example/api/getActivity";

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", eventId);

			ResponseInfo responseInfo = new ResponseInfo();
			Result<Object> res = execute(url, "GET", params,
					null, responseInfo);

			int code = res.getCode();
			if (code != 1) {
				result.setCode(code);
			} else {
				result.setSuccess(true);
				Object object = res.getRecord();
				if (object != null && object instanceof JSONObject) {
					JSONObject jobj = (JSONObject) object;
					try {
						EventBean bean = JSONOpUtils.jsonToBean(jobj,
								EventBean.class);

						JSONArray jArray = JSONOpUtils.getJSONArray(jobj,
								"Picture");
						if (bean != null && jArray != null && jArray.length() > 0) {
							bean.pictures = JSONOpUtils.jsonToList(jArray,
									ImageContentBean.class);
						}

						jArray = JSONOpUtils.getJSONArray(jobj, "Guests");
						if (bean != null && jArray != null && jArray.length() > 0) {
							bean.guests = JSONOpUtils.jsonToList(jArray,
									GuestsBean.class);
						}

						jArray = JSONOpUtils.getJSONArray(jobj, "Files");
						if (bean != null && jArray != null && jArray.length() > 0) {
							bean.files = JSONOpUtils.jsonToList(jArray,
									FilesBean.class);
						}

						result.setRecord(bean);
						result.setCode(code);
					} catch (Exception e) {
						LogCat.e("HttpClient", "viewEventInfo error", e);
						result.setCode(-500);
					}
				}else{
					result.setCode(0);
				}
			}
		} else {
			result.setCode(-2);//参数为空
		}
		return result;
	}

	/**
	 * Lists news items, filtered by belongid only when exhid is non-empty. An empty id therefore
	 * lists news without that filter instead of returning -2.
	 */
	public PageResult<MessageBean> queryMessages(String exhid, int page,
			int pagecount) {
		if (page <= 1)
			page = 1;
		if (pagecount <= 0)
			pagecount = 20;

		PageResult<MessageBean> result = new PageResult<MessageBean>(pagecount, page);

		String url = "http://app.example/api/getNews";
		HashMap<String, String> params = new HashMap<String, String>();
		if (exhid != null && !exhid.equals(""))
			params.put("belongid", exhid);
		params.put("page", page + "");
		params.put("pagesize", pagecount + "");

		ResponseInfo responseInfo = new ResponseInfo();
		Result<Object> res = execute(url, "GET", params,
				null, responseInfo);

		int code = res.getCode();
		if (code != 1) {
			result.setCode(code);
		} else {
			JSONArray dataArray = null;
			Object object = res.getRecord();
			if (object instanceof JSONArray) {
				dataArray = (JSONArray) object;
			} else {
				JSONObject jobj = (JSONObject) object;
				dataArray = JSONOpUtils.getJSONArray(jobj, "data");
				result.setMaxresult(JSONOpUtils.getIntData(jobj, "pagesize"));
				result.setTotalrecord(JSONOpUtils.getLongData(jobj, "total"));
			}

			if (dataArray != null && dataArray.length() > 0) {
				try {
					ArrayList<MessageBean> list = JSONOpUtils.jsonToList(dataArray, MessageBean.class);
					result.setRecords(list);
					result.setCode(1);
				} catch (Exception e) {
					result.setCode(-500);
					LogCat.e("HttpClient", "queryMessages Error", e);
				}
			}else{
				result.setCode(0);
			}
			result.setSuccess(true);
		}
		return result;
	}

	/**
	 * Fetches one news item, with the id in the URL path. An empty id gives -2 without a request.
	 */
	public Result<MessageBean> viewMessageInfo(String msgId) {
		Result<MessageBean> result = new Result<MessageBean>(false);

		if (msgId != null && !msgId.equals("")) {
			String url = "http://app.example/api/getNewsByID/" + msgId;

			ResponseInfo responseInfo = new ResponseInfo();
			Result<Object> res = execute(url, "GET", null,
					null, responseInfo);

			int code = res.getCode();
			if (code != 1) {
				result.setCode(code);
			} else {
				result.setSuccess(true);
				Object object = res.getRecord();
				if (object != null && object instanceof JSONObject) {
					JSONObject jobj = (JSONObject) object;
					try {
						MessageBean bean = JSONOpUtils.jsonToBean(jobj,
								MessageBean.class);

						// Only messages whose Type is exactly "images" have their Content array
						// read as an image list; other types get no extra parsing.
						String type = bean.Type;
						if (type != null && type.equals("images")) {
							JSONArray jArray = JSONOpUtils.getJSONArray(jobj,
									"Content");
							if (bean != null && jArray != null && jArray.length() > 0) {
								bean.images = JSONOpUtils.jsonToList(jArray,
										ImageContentBean.class);
							}
						}

						result.setRecord(bean);
						result.setCode(code);
					} catch (Exception e) {
						LogCat.e("HttpClient", "viewMessageInfo error", e);
						result.setCode(-500);
					}
				}else{
					result.setCode(0);
				}
			}
		} else {
			result.setCode(-2);//参数为空
		}
		return result;
	}

	/**
	 * Fetches any URL and returns the trimmed body text as the record. A 200 reply with text gives
	 * code 1 and success true. A blank body, or the word failure in any letter case, gives -500.
	 * Any other HTTP status is returned as the code with success false.
	 */
	public Result<String> viewHtmlInfo(String url){
		Result<String> result = new Result<String>(false);
		ResponseInfo responseInfo = new ResponseInfo();
		try {
			String res = request.request(url, "GET",
					null, null, responseInfo);
			int code = responseInfo.code;
			result.setCode(code);
			if (code == 401) {// 未授权
				
			} else if (code == 200) {
				if (res == null || (res = res.trim()).equals("")) {
					result.setCode(-500);
					return result;
				}
				
				if(res.toLowerCase().equals("failure")){
					result.setCode(-500);
					return result;
				}
				
				result.setCode(1);
				result.setRecord(res);
				result.setSuccess(true);
			}
		} catch (Exception e) {
			result.setCode(-500);
			LogCat.e("HttpClient", "request error", e);
		}
		return result;
	}
	
	/**
	 * Asks whether the user has joined an exhibition (type 1) or, for any other type, an activity.
	 * On HTTP 200 the trimmed body must be an integer, which is returned as is. A blank body or
	 * non-numeric text (NumberFormatException) gives -500, a non-200 status is returned as that
	 * status, and an empty sid gives -2 without a request.
	 */
	public int checkJoinState(String sid, int type) {
		int code = -500;
		if (sid == null || sid.equals("")) {
			return -2;
		}

		String url;
		if (type == 1) {
			url = "http://app.example/api/isJoinExpo/" + sid;// 展览编号
		} else {
			url = "http://app.example/api/isJoinActivity/" + sid;// 活动编号
		}
		ResponseInfo responseInfo = new ResponseInfo();
		try {
			String res = request.request(url, "GET",
					null, null, responseInfo);
			code = responseInfo.code;
			if (code == 401) {// 未授权

			} else if (code == 200) {
				if (res == null || (res = res.trim()).equals("")) {
					code = -500;// 服务器未返回数据
				} else {
					code = Integer.parseInt(res);
				}
			}
		} catch (Exception e) {
			LogCat.e("HttpClient", "checkJoinState error", e);
			code = -500;
		}
		return code;
	}

	/**
	 * Lists the exhibitions (type 1) or activities (type 2) the user has joined, converted into
	 * the caller's class clazz. Reply handling matches the other list methods.
	 */
	@SuppressWarnings("unchecked")
	public <T> PageResult<T> queryApply(Class<T> clazz,
			int type) {

		ResponseInfo responseInfo = new ResponseInfo();

		String url = null;
		if (type == 1) {
			url = "http://app.example/api/getJoinExpo";// 获取已报名展览列表
		} else if (type == 2) {
			url = "http://app.example/api/getJoinActivity";// 获取已报名活动列表
		}

		Result<Object> res = execute(url, "GET", null, null,
				responseInfo);

		PageResult<T> result = new PageResult<T>(false);
		int code = res.getCode();
		if (code != 1) {
			result.setCode(code);
		} else {
			JSONArray dataArray = null;
			Object object = res.getRecord();
			if (object instanceof JSONArray) {
				dataArray = (JSONArray) object;
				result.setTotalrecord(dataArray.length());
			} else {
				JSONObject jobj = (JSONObject) object;
				dataArray = JSONOpUtils.getJSONArray(jobj, "data");
				result.setMaxresult(JSONOpUtils.getIntData(jobj, "pagesize"));
				result.setTotalrecord(JSONOpUtils.getLongData(jobj, "total"));
			}

			if (dataArray != null && dataArray.length() > 0) {
				try {
					ArrayList<T> list = JSONOpUtils.jsonToList(dataArray, clazz);
					result.setRecords(list);
					result.setCode(1);
				} catch (Exception e) {
					result.setCode(-500);
					LogCat.e("HttpClient", "queryApply Error", e);
				}
			}else{
				result.setCode(0);
			}
			result.setSuccess(true);
		}

		return result;
	}

	/**
	 * Adds or removes a favourite: opt -1 removes and any other value adds. Types 1 to 4 map as in
	 * search, but any other type maps to hangye here. Returns execute's code directly, so 1 means
	 * the server answered ok, 1 or JSON.
	 */
	public int uploadFavor(String sid, int type, int opt) {

		int code;

		if (sid == null || sid.equals("")) {
			code = -2;// 展会或者活动的ID参数不能为空
		} else {
			String strType = "zhanlan";
			if (type == 1) {
				strType = "zhanlan";
			} else if (type == 2) {
				strType = "huodong";
			} else if (type == 3) {
				strType = "qiye";
			} else if (type == 4) {
				strType = "zixun";
			} else {
				strType = "hangye";
			}

			String strOpt;
			if (opt == -1) {
				strOpt = "remove";
			} else {
				strOpt = "add";
			}

			String url = "http://app.example/api/setFavor";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", sid);
			params.put("type", strType);
			params.put("flag", strOpt);

			String httpMethod = "POST";

			ResponseInfo responseInfo = new ResponseInfo();
			Result<Object> result = execute(url, httpMethod,
					params, null, responseInfo);
			code = result.getCode();
		}

		return code;
	}

	/**
	 * Lists favourites of one kind, using the same type mapping as uploadFavor. Page and size
	 * below 1 become 1 and 20 and are written into the URL; for example, type 2, page 0, size 0
	 * requests type=huodong&pagesize=20&page=1.
	 */
	@SuppressWarnings("unchecked")
	public <T> PageResult<T> queryFavor(Class<T> clazz, int type,
			int page, int pagecount) {

		String strType = "zhanlan";
		if (type == 1) {
			strType = "zhanlan";
		} else if (type == 2) {
			strType = "huodong";
		} else if (type == 3) {
			strType = "qiye";
		} else if (type == 4) {
			strType = "zixun";
		} else {
			strType = "hangye";
		}
		if (page < 1)
			page = 1;
		if (pagecount < 1)
			pagecount = 20;
		ResponseInfo responseInfo = new ResponseInfo();
		String url = "http://app.example/api/getFavor" + "?" + "type=" + strType + "&"
				+ "pagesize=" + pagecount + "&" + "page=" + page;
		Result<Object> res = execute(url, "GET", null,
				null, responseInfo);

		PageResult<T> result = new PageResult<T>(pagecount, page);
		int code = res.getCode();
		if (code != 1) {
			result.setCode(code);
		} else {
			JSONArray dataArray = null;
			Object object = res.getRecord();
			if (object instanceof JSONArray) {
				dataArray = (JSONArray) object;
			} else {
				JSONObject jobj = (JSONObject) object;
				dataArray = JSONOpUtils.getJSONArray(jobj, "data");
				result.setMaxresult(JSONOpUtils.getIntData(jobj, "pagesize"));
				result.setTotalrecord(JSONOpUtils.getLongData(jobj, "total"));
			}

			if (dataArray != null && dataArray.length() > 0) {
				try {
					ArrayList<T> list = JSONOpUtils.jsonToList(dataArray, clazz);
					result.setRecords(list);
					result.setCode(1);
				} catch (Exception e) {
					result.setCode(-500);
					LogCat.e("HttpClient", "queryFavor Error", e);
				}
			}else{
				result.setCode(0);
			}
			result.setSuccess(true);
		}

		return result;
	}

	/**
	 * Type 1 fetches the exhibition's product categories and any other type its venue codes. The
	 * list is returned as a single record rather than as a page result, and an empty exhiId gives
	 * -2.
	 */
	public Result<List<CellBean>> queryExhibitorTypes(
			String exhiId, int type) {
		Result<List<CellBean>> result = new Result<List<CellBean>>();

		if (exhiId != null && !exhiId.equals("")) {
			String url;
			if (type == 1) {
				url = "http://app.example/api/getExpoProCat/" + exhiId;
			} else {
				url = "http://app.example/api/getExpoVenueCode/" + exhiId;
			}

			ResponseInfo responseInfo = new ResponseInfo();
			Result<Object> res = execute(url, "GET", null,
					null, responseInfo);

			int code = res.getCode();
			if (code != 1) {
				result.setCode(code);
			} else {
				Object object = res.getRecord();
				JSONArray dataArray;
				if (object instanceof JSONArray) {
					dataArray = (JSONArray) object;
				} else {
					dataArray = JSONOpUtils.getJSONArray((JSONObject) object,
							"data");
				}

				if (dataArray != null && dataArray.length() > 0) {
					try {
						ArrayList<CellBean> list = JSONOpUtils.jsonToList(
								dataArray, CellBean.class);
						result.setRecord(list);
						result.setCode(1);
					} catch (Exception e) {
						result.setCode(-500);
						LogCat.e("HttpClient", "queryProductTypes Error", e);
					}
				}else{
					result.setCode(0);
				}
				result.setSuccess(true);
			}
		} else {//参数为空
			result.setCode(-2);
		}

		return result;
	}

	/**
	 * Lists one exhibition's exhibitors. tag, venue and key are sent whenever they are non-null,
	 * including as empty strings, unlike searchExpos, which drops empty filters.
	 */
	public PageResult<ExhibitorsInforBean> queryExhibitors(String exhiId, String tag,
			String venue, String key, int page, int pagecount) {
		if (page <= 1)
			page = 1;

		if (pagecount <= 0)
			pagecount = 20;

		PageResult<ExhibitorsInforBean> result = new PageResult<ExhibitorsInforBean>(pagecount, page);

		if (exhiId != null && !exhiId.equals("")) {
			String url = "http://app.example/api/getCompanies/" + exhiId;

			HashMap<String, String> params = new HashMap<String, String>();
			if (tag != null)
				params.put("tag", tag);
			if (venue != null)
				params.put("venue", venue + "");
			if (key != null)
				params.put("key", key);
			params.put("page", page + "");
			params.put("pagesize", pagecount + "");

			ResponseInfo responseInfo = new ResponseInfo();
			Result<Object> res = execute(url, "GET", params,
					null, responseInfo);

			int code = res.getCode();
			if (code != 1) {
				result.setCode(code);
			} else {
				JSONArray dataArray = null;
				Object object = res.getRecord();
				if (object instanceof JSONArray) {
					dataArray = (JSONArray) object;
				} else {
					JSONObject jobj = (JSONObject) object;
					dataArray = JSONOpUtils.getJSONArray(jobj, "data");
					result.setMaxresult(JSONOpUtils
							.getIntData(jobj, "pagesize"));
					result.setTotalrecord(JSONOpUtils.getLongData(jobj, "total"));
				}
				if (dataArray != null && dataArray.length() > 0) {
					try {
						ArrayList<ExhibitorsInforBean> list = JSONOpUtils.jsonToList(dataArray, ExhibitorsInforBean.class);
						result.setRecords(list);
						result.setCode(1);
					} catch (Exception e) {
						result.setCode(-500);
						LogCat.e("HttpClient", "queryExhibitors Error", e);
					}
				}else{
					result.setCode(0);
				}
				result.setSuccess(true);
			} 
		} else {//参数为空
			result.setCode(-2);
		}

		return result;
	}

	/**
	 * compid is required, and exhid is added only when non-empty. The ExhibitionProducts,
	 * HotProducts and Photos arrays are each converted into ImageContentBean lists on the bean.
	 */
	public Result<ExhibitorsInforBean> viewExhibitorInfo(String eid,
			String exhiId) {				
		Result<ExhibitorsInforBean> result = new Result<ExhibitorsInforBean>(false);

		if (eid == null || eid.equals("")) {
			result.setCode(-2);//参数为空
			return result;
		}

		String url = "http://app.example/api/getCompany";

		HashMap<String, String> params = new HashMap<String, String>();

		if (exhiId != null && !exhiId.equals("")) {
			params.put("exhid", exhiId);
		}

		params.put("compid", eid);

		ResponseInfo responseInfo = new ResponseInfo();
		Result<Object> res = execute(url, "GET", params,
				null, responseInfo);

		int code = res.getCode();
		if (code != 1) {
			result.setCode(code);
		} else {
			result.setSuccess(true);
			Object object = res.getRecord();
			if (object != null && object instanceof JSONObject) {
				JSONObject jobj = (JSONObject) object;
				try {
					ExhibitorsInforBean bean = JSONOpUtils.jsonToBean(jobj,
							ExhibitorsInforBean.class);
					JSONArray jArray = JSONOpUtils.getJSONArray(jobj,
							"ExhibitionProducts");
					if (bean != null && jArray != null && jArray.length() > 0) {
						bean.exhibitionProducts = JSONOpUtils.jsonToList(
								jArray, ImageContentBean.class);
					}

					jArray = JSONOpUtils.getJSONArray(jobj, "HotProducts");
					if (bean != null && jArray != null && jArray.length() > 0) {
						bean.hotProducts = JSONOpUtils.jsonToList(jArray,
								ImageContentBean.class);
					}

					jArray = JSONOpUtils.getJSONArray(jobj, "Photos");
					if (bean != null && jArray != null && jArray.length() > 0) {
						bean.photos = JSONOpUtils.jsonToList(jArray,
								ImageContentBean.class);
					}

					result.setRecord(bean);
					result.setCode(code);
				} catch (Exception e) {
					LogCat.e("HttpClient", "viewExhibitorInfo error", e);
					result.setCode(-500);
				}
			}else{
				result.setCode(0);
			}
		}

		return result;
	}

	/**
	 * Past participation records of one exhibitor, returned on a fixed page of size 200, page 1.
	 * An empty eid gives -2.
	 */
	public PageResult<ExhibitorRecordsBean> queryCompanyHistory(String eid) {
		PageResult<ExhibitorRecordsBean> result = new PageResult<ExhibitorRecordsBean>(200,
				1);

		if (eid != null && !eid.equals("")) {
			String url = "http://app.example/api/getHistoryCompany/" + eid;

			ResponseInfo responseInfo = new ResponseInfo();
			Result<Object> res = execute(url, "GET", null,
					null, responseInfo);

			int code = res.getCode();
			if (code != 1) {
				result.setCode(code);
			} else {
				JSONArray dataArray = null;
				Object object = res.getRecord();
				if (object instanceof JSONArray) {
					dataArray = (JSONArray) object;
					result.setTotalrecord(dataArray.length());
				} else {
					JSONObject jobj = (JSONObject) object;
					dataArray = JSONOpUtils.getJSONArray(jobj, "data");
					result.setMaxresult(JSONOpUtils.getIntData(jobj, "pagesize"));
					result.setTotalrecord(JSONOpUtils.getLongData(jobj, "total"));
				}

				if (dataArray != null && dataArray.length() > 0) {
					try {
						ArrayList<ExhibitorRecordsBean> list = JSONOpUtils
								.jsonToList(dataArray, ExhibitorRecordsBean.class);
						result.setRecords(list);
						result.setCode(1);
					} catch (Exception e) {
						result.setCode(-500);
						LogCat.e("HttpClient", "queryCompanyHistory Error", e);
					}
				}else{
					result.setCode(0);
				}
				result.setSuccess(true);
			}
		} else {
			result.setCode(-2);//展商编号为空
		}

		return result;
	}

	public Result<byte[]> downData(String url,
			DownloadProgressListener listener) {
		return null;
	}

	/**
	 * Past editions of an exhibition, addressed by exhiId in the path. A bare array reply makes
	 * the total equal to the returned count.
	 */
	public PageResult<ExhibitionBean> queryOldExhibitions(
			String exhiId) {
		PageResult<ExhibitionBean> result = new PageResult<ExhibitionBean>(false);

		if (exhiId != null && !exhiId.equals("")) {
			String url = "http://app.example/api/getHistoryExpo/" + exhiId;

			ResponseInfo responseInfo = new ResponseInfo();
			Result<Object> res = execute(url, "GET", null,
					null, responseInfo);

			int code = res.getCode();
			if (code != 1) {
				result.setCode(code);
			} else {
				JSONArray dataArray = null;
				Object object = res.getRecord();
				if (object instanceof JSONArray) {
					dataArray = (JSONArray) object;
					result.setTotalrecord(dataArray.length());
				} else {
					JSONObject jobj = (JSONObject) object;
					dataArray = JSONOpUtils.getJSONArray(jobj, "data");
					result.setMaxresult(JSONOpUtils.getIntData(jobj, "pagesize"));
					result.setTotalrecord(JSONOpUtils.getLongData(jobj, "total"));
				}

				if (dataArray != null && dataArray.length() > 0) {
					try {
						ArrayList<ExhibitionBean> list = JSONOpUtils
								.jsonToList(dataArray, ExhibitionBean.class);
						result.setRecords(list);
						result.setCode(1);
					} catch (Exception e) {
						result.setCode(-500);
						LogCat.e("HttpClient", "queryOldExhibitions Error", e);
					}
				}else{
					result.setCode(0);
				}
				result.setSuccess(true);
			}
		} else {
			result.setCode(-2);// 参数为空
		}

		return result;
	}

	/**
	 * Resolves a scanned code. When the code contains ? followed by at least one character, only
	 * the text after the first ? is appended; otherwise the whole code is. For example, abc?x=1
	 * requests getDetailByQR/x=1, while abc? is appended unchanged.
	 */
	public Result<Object> uploadBarcode(String barcode) {
		Result<Object> result = new Result<Object>(false);
		if (barcode != null && !barcode.equals("")) {
			String url = "http://app.example/api/getDetailByQR/";

			int idx = barcode.indexOf("?");
			if ((idx != -1) && (idx < barcode.length() - 1)) {
				url += barcode.substring(idx + 1);
			} else {
				url += barcode;
			}

			String method = "GET";

			ResponseInfo responseInfo = new ResponseInfo();
			Result<Object> res = execute(url, method, null, null,
					responseInfo);

			int code = res.getCode();
			if (code != 1) {
				result.setCode(code);
			} else {
				Object object = res.getRecord();
				if (object != null && object instanceof JSONObject) {

					JSONObject jobj = (JSONObject) object;

					// ResponseType chooses the bean, ignoring letter case: e gives ExhibitionBean,
					// c ExhibitorsInforBean and a EventBean. Any other value, or a missing type,
					// keeps the raw JSONObject as the record.
					String type = JSONOpUtils.getString(jobj, "ResponseType");

					// Code 1 is set before conversion, so a mapping failure overwrites it with
					// -500, yet success is still set true below.
					result.setCode(1);
					if (type != null && !type.equals("")) {
						type = type.toLowerCase();

						try {
							result.setRecord((type.equals("e") ? JSONOpUtils.jsonToBean(
									jobj, ExhibitionBean.class)
									: (type.equals("c") ? JSONOpUtils
											.jsonToBean(jobj,
													ExhibitorsInforBean.class)
											: (type.equals("a") ? JSONOpUtils
													.jsonToBean(jobj,
															EventBean.class)
													: jobj))));
						} catch (Exception e) {
							result.setCode(-500);
							LogCat.e("HttpClient", "uploadBarcode Error", e);
						}
					}else{
						result.setRecord(jobj);
					}

					result.setSuccess(true);

				} else {//数据为空
					// A code-1 reply without a JSON object, such as a bare ok, counts as an error
					// here and leaves success false.
					result.setCode(-500);
				}
			}

		} else {
			result.setCode(-2);// 参数为空
		}
		return result;
	}

	/**
	 * Sends feedback content, which is required (else -2), with appid defaulting to "*" and uid
	 * sent only when non-null. On HTTP 200 with a JSON body it returns the server's code field
	 * unchanged. A blank or non-JSON body gives -500, and a non-200 status is returned as that
	 * status.
	 */
	public int submitSuggestion(String appid, String uid, String content) {
		int code;

		if (content == null || content.equals("")) {
			return -2;
		}
		
		if (appid == null || appid.equals("")) {
			appid = "*";
		}
		String url = "http://app.example/api/feedback";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appid", appid);
		params.put("content", content);
		if (uid != null) {
			params.put("uid", uid); // 会员编号
		}

		ResponseInfo responseInfo = new ResponseInfo();
		try {
			String res = request.request(url, "POST",
					params, null, responseInfo);
			System.out.println("res:" + res);
			code = responseInfo.code;
			if (code == 401) {// 未授权

			} else if (code == 200) {
				if (res == null || (res = res.trim()).equals("")) {
					code = -500;// 服务器未返回数据
				} else {
					JSONObject jObject = JSONOpUtils.getJSONObject(res);
					if (jObject != null) {
						return JSONOpUtils.getIntData(jObject, "code");
					} else {
						code = -500;// jsonData为空
					}
				}
			}
		} catch (Exception e) {
			LogCat.e("HttpClient", "submitSuggestion error", e);
			code = -500;
		}

		return code;
	}

	/**
	 * Polls for a notification newer than lastTime, which is appended as an encoded path segment
	 * when given. The result's lastTime is always filled on a code-1 reply so the caller can pass
	 * it to the next poll.
	 */
	public Result<NotifyBean> checkNotify(String lastTime) {
		Result<NotifyBean> result = new Result<NotifyBean>(false);

		String url = "http://app.example/api/getNotifi";
		if (lastTime != null && !lastTime.equals("")) {
			try {
				// URLEncoder does form encoding, turning spaces into +, so + is rewritten to %20
				// for the path segment; "a b" becomes "a%20b". A literal plus was already encoded
				// as %2B, so this replace touches only spaces.
				url += "/" + URLEncoder.encode(lastTime, "UTF-8").replace("+", "%20");
			} catch (Exception e) {
				url += "/" + lastTime;
			}
		}

		ResponseInfo responseInfo = new ResponseInfo();
		Result<Object> res = execute(url, "GET", null, null,
				responseInfo);
		int code = res.getCode();
		if (code != 1) {
			result.setCode(code);
		} else {
			result.setSuccess(true);
			Object object = res.getRecord();
			if (object != null && object instanceof JSONObject) {
				JSONObject jobj = (JSONObject) object;
				String newLastTime = JSONOpUtils.getString(jobj, "LastTime");
				// When the server sends no LastTime, the current local time in yyyy-MM-dd HH:mm:ss
				// form is stored instead.
				result.setLastTime(((newLastTime == null || newLastTime.equals("")) ? DateFormatUtils
						.formatDate(System.currentTimeMillis(),
								"yyyy-MM-dd HH:mm:ss") : newLastTime));
				// Only hasData equal to 1 with a non-empty data object yields a NotifyBean and
				// code 1. Otherwise code 0 with success true means there is nothing new.
				if (JSONOpUtils.getIntData(jobj, "hasData") == 1) {
					JSONObject data = JSONOpUtils.getJSONObject(jobj, "data");
					if (data != null && data.length() > 0) {
						try {
							NotifyBean bean = JSONOpUtils.jsonToBean(data,
									NotifyBean.class);
							result.setRecord(bean);
							result.setCode(1);
						} catch (Exception e) {
							LogCat.e("HttpClient", "checkNotify error", e);
							result.setCode(-500);
						}
					}else{
						result.setCode(0);
					}

				} else {//没有内容
					result.setCode(0);
				}
			} else {//返回参数异常
				result.setCode(-500);
			}
		}

		return result;
	}

    /**
     * Shared request path for most methods. The raw HTTP status becomes the code first, and only a
     * 200 reply is inspected further; for example, a 500 status returns code 500 with success
     * false and no record. imagefile is handed unchanged to the request object.
     */
    public Result<Object> execute(String url, String httpMethod,
            HashMap<String, String> params, String imagefile, 
			ResponseInfo responseInfo) {
		Result<Object> result = new Result<Object>(false);
		LogCat.i("HttpClient", "url: "+url);
		try {
			String res = request.request(url, httpMethod,
					params, imagefile, responseInfo);
			
			LogCat.i("HttpClient", "Res="+res);
			int code = responseInfo.code;
			result.setCode(code);
			if (code == 401) {// 未授权

			} else if (code == 200) {
				if (res == null || (res = res.trim()).equals("")) {
					result.setCode(-500);// 服务器未返回数据
				} else {
					// A plain ok or 1, in any letter case, counts as success with no record.
					// failure returns -500 with success false.
					String temp = res.toLowerCase();
					if(temp.equals("ok")){//操作成功
						result.setCode(1);
					}else if(temp.equals("1")){//操作成功
						result.setCode(1);
					}else if(temp.equals("failure")){
						result.setCode(-500);
						return result;
					}else{
					    //真正的jsonData
						if(res.startsWith("{")){
							JSONObject jobj = JSONOpUtils.getJSONObject(res);
							if (jobj == null) {
								result.setCode(-500);// jsonData为空
							} else {
								result.setCode(1);
								result.setRecord(jobj);
							}
						}else if(res.startsWith("[")){
							JSONArray jarr = JSONOpUtils.getJSONArray(res);
							if (jarr == null) {
								result.setCode(-500);// jsonData为空
								return result;
							}
							
							if(jarr.length()>0){
								result.setCode(1);
								result.setRecord(jarr);
							}else{
								result.setCode(0);
							}
						}else{
							result.setCode(-500);
						}
						
					}
					// Reached for every 200 body that is not blank or failure, so success is true
					// even when the code ended as -500 or 0. Callers must branch on the code, not
					// on the flag.
					result.setSuccess(true);
				}
			}
		} catch (Exception e) {
			// Any exception from the request or from parsing ends as -500 with success false.
			result.setCode(-500);
			LogCat.e("HttpClient", "request error", e);
		}

		return result;
	}
	
	public void stop(){
		// Delegates to the shared request object, which all methods of this client use.
		request.cancel();
	}
			
	/**
	 * Extracts every entry under targetDir, which is joined to entry names by plain concatenation
	 * and so needs a trailing separator: "dir/" plus "a/b.txt" gives dir/a/b.txt. Returns false
	 * when the stream is null, the directory cannot be created, or any entry fails. Entries
	 * written before a failure stay on disk. Once extraction starts, the input stream is closed in
	 * the finally block.
	 */
	public static boolean unzip(InputStream in, String targetDir, DownloadProgressListener listener) {
		boolean result = false;
		if (in == null) return result;
		
		File file=new File(targetDir);
		if(!file.exists()) {
			if(!file.mkdirs()) return result;
		}
		
		ZipInputStream zis = null;
		try {
			int BUFFER = 8*1024;
			BufferedOutputStream dest = null;
			zis=new ZipInputStream(new BufferedInputStream(in));
			ZipEntry entry = null;
			// downlen counts uncompressed bytes across all entries, so the listener sees one
			// running total rather than a per-file size.
			int downlen = 0;
			while((entry=zis.getNextEntry())!=null) {
				try {
					String strEntry=entry.getName();
					// An entry name with a .. segment aborts the whole extraction through the
					// catch below, before anything is created for that entry.
					if (hasParentSegment(strEntry)) {
						throw new IOException("Entry outside target dir: " + strEntry);
					}
					String fileName=targetDir+strEntry;
					LogCat.v("", "Entry fileName:"+fileName);
					// Backslash separators in entry names are turned into / so that they create
					// folders instead of file names containing backslashes.
					fileName=fileName.replace("\\", "/"); 
					LogCat.v("", "replace fileName:"+fileName);
					File entryFile=new File(fileName);
					if(entry.isDirectory()) {
						if(!entryFile.exists()){
							entryFile.mkdirs();
						}
					}else{
						// Parent folders are created on demand, because a zip may list a file
						// without a separate directory entry.
						File entryDir=entryFile.getParentFile();
						if(!entryDir.exists()){
							entryDir.mkdirs();
						}
						
					    int count;
					    byte data[] = new byte[BUFFER];
					    //把文件流写入缓存
					    FileOutputStream fos = new FileOutputStream(entryFile);
					    dest = new BufferedOutputStream(fos, BUFFER);
					    while ((count = zis.read(data, 0, BUFFER)) != -1) {
					      dest.write(data, 0, count);
					      downlen = downlen+count;
					      if(listener!=null) listener.onDownloadSize(downlen);
					    }
					    dest.flush();
					    dest.close();
					}
				} catch (Exception ex) {
					LogCat.e("HttpClient", "Unzip", ex);
					// dest is shared across entries, so closing it here releases the file that was
					// being written when the failure happened.
					try {
						if(dest!=null) dest.close();
					} catch (Exception e) {}
					return false;
				}
			}
			result = true;		
		} catch (Exception e) {
			LogCat.e("HttpClient", "Unzip", e);
		} finally{
			try {
				if(zis!=null)
					zis.close();
				in.close();
			} catch (Exception e) {}			
		}
		
		return result;
	}
	
	/**
	 * True when any path segment is exactly .., with backslashes treated as separators. For
	 * example, a\..\b gives true, while a..b and ..x give false; null gives false.
	 */
	private static boolean hasParentSegment(String name) {
		if (name == null) return false;
		for (String segment : name.replace("\\", "/").split("/")) {
			if (segment.equals("..")) return true;
		}
		return false;
	}
	
	/**
	 * Writes each file entry into the app's private files via openFileOutput in MODE_PRIVATE,
	 * skipping directory entries. Returns true after the last entry, even for an empty zip, and
	 * false on a null stream or on any failure. The input stream is closed in the finally block.
	 */
	public static boolean unzip(Context context, InputStream in, DownloadProgressListener listener) {
		if (in == null) return false;
		
		ZipInputStream zis = null;
		try {
			int mode= Context.MODE_PRIVATE;
			int BUFFER = 8*1024;
			BufferedOutputStream dest = null;
			zis=new ZipInputStream(new BufferedInputStream(in));
			ZipEntry entry = null;
			int downlen = 0;
			while((entry=zis.getNextEntry())!=null) {
				try {
					String strEntry=entry.getName();
					if(entry.isDirectory()) {
					}else{						
						// only the last path segment is kept; files land flat in the app's private dir
						String [] tmp = strEntry.split(File.separator);
						// Two entries that share a last segment write the same private file, and
						// the later one replaces the earlier, because MODE_PRIVATE opens files for
						// overwrite.
						String fileName = tmp[tmp.length-1];
						
					    int count;
					    byte data[] = new byte[BUFFER];
					    //把文件流写入缓存
					    FileOutputStream fos = context.openFileOutput(fileName, mode);
					    dest = new BufferedOutputStream(fos, BUFFER);
					    while ((count = zis.read(data, 0, BUFFER)) != -1) {
					      dest.write(data, 0, count);
					      downlen = downlen+count;
					      if(listener!=null) listener.onDownloadSize(downlen);
					    }
					    dest.flush();
					    dest.close();
					}
				} catch (Exception ex) {
					LogCat.e("HttpClient", "Unzip", ex);
					try {
						if(dest!=null) dest.close();
					} catch (Exception e) {}
					return false;
				}
			}
		} catch (Exception e) {
			LogCat.e("HttpClient", "Unzip", e);
			return false;
		} finally{
			try {
				if(zis!=null)
					zis.close();
				in.close();
			} catch (Exception e) {}			
		}
		
		return true;
	}
	
	/**
	 * Builds, without sending it, the join page address for an exhibition (type 1) or an activity
	 * (type 2). applyRedirectUri is added as a form-encoded url query parameter; for example, "a
	 * b&c" is appended as url=a+b%26c.
	 */
	public String getJoinUrl(String sid,int type,String applyRedirectUri){
		String url = null;

		NameValuePair pair = new BasicNameValuePair("url", applyRedirectUri);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(pair);

		if (type == 1) {
			url = "http://app.example/api/joinExpo/" + sid;//展览编号
		} else if (type == 2) {
			url = "http://app.example/api/joinActivity/" + sid;//活动编号
		}

		url += "?";
		url += URLEncodedUtils.format(list, "UTF-8");

		return url;
	}
	
}
