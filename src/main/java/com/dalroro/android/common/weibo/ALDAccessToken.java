/*
 * Adds a numeric user id to the Weibo SDK access token, read either from a token response string
 * or from a JSON object's access_token, uid and expires_in fields.
 */
package com.dalroro.android.common.weibo;

import com.dalroro.android.common.utils.JSONOpUtils;
import com.weibo.net.AccessToken;

import org.json.JSONObject;

public class ALDAccessToken extends AccessToken{

	private long uid;
	
	public ALDAccessToken(String response) {
		super(response);
		try {
			// Any parse failure is swallowed, so uid stays 0 when the response lacks a numeric
			// uid.
			uid = Long.parseLong(getParameter("uid"));
		} catch (Exception e) {
		}
	}

	public ALDAccessToken(JSONObject msgInfo) {
		super("","");
		setToken(JSONOpUtils.getString(msgInfo, "access_token"));
		setUid(JSONOpUtils.getLongData(msgInfo, "uid"));
		setExpiresIn(JSONOpUtils.getString(msgInfo, "expires_in"));
	}
	
	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
	
	
	
	
}
