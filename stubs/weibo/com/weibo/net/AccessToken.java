// Stand-in for the AccessToken class of the com.weibo.net Sina Weibo Android SDK, which no
// registry serves. Written from the project's calls (ALDAccessToken, SinaWeiboUtils,
// WeiboBindView).
package com.weibo.net;

import android.os.Bundle;

/**
 * An OAuth2 access token and its expiry.
 */
public class AccessToken extends Token {

	private Bundle params;
	private String token;
	private String secret;
	private long expiresIn;

	/**
	 * Reads a "k=v&k=v" response: access_token and expires_in, and any other key through
	 * getParameter.
	 */
	public AccessToken(String response) {
		params = Utility.decodeUrl(response);
		token = params.getString("access_token");
		setExpiresIn(params.getString("expires_in"));
	}

	public AccessToken(String token, String secret) {
		params = new Bundle();
		this.token = token;
		this.secret = secret;
	}

	public String getParameter(String key) {
		return params.getString(key);
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Seconds; a null or non-numeric value leaves the expiry unchanged.
	 */
	public void setExpiresIn(String expiresIn) {
		try {
			this.expiresIn = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
		}
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public String getSecret() {
		return secret;
	}
}
