// Stand-in for the Weibo class of the com.weibo.net Sina Weibo Android SDK, which no registry
// serves. Written from the project's calls (SinaWeiboUtils, WeiboBindView). Its URLs keep the
// Weibo host; requests go out over HttpURLConnection, so the JVM's proxy settings apply.
package com.weibo.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's Weibo client: its consumer key, redirect URL and access token, and requests to the
 * Weibo API.
 */
public class Weibo {

	public static final String SERVER = "http://api.weibo.com/2/";
	public static final String URL_OAUTH2_ACCESS_AUTHORIZE = "http://api.weibo.com/oauth2/authorize";
	public static final String URL_OAUTH2_ACCESS_TOKEN = "http://api.weibo.com/oauth2/access_token";

	private static Weibo instance;
	private static String appKey;
	private static String appSecret;

	private String redirectUrl;
	private Token accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static String getAppSecret() {
		return appSecret;
	}

	public void setupConsumerConfig(String key, String secret) {
		appKey = key;
		appSecret = secret;
	}

	public void setRedirectUrl(String url) {
		redirectUrl = url;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setAccessToken(AccessToken token) {
		accessToken = token;
	}

	public Token getAccessToken() {
		return accessToken;
	}

	/**
	 * Calls url with the parameters (in the query for GET, as a form body for POST) and returns
	 * the response body. The token goes in the parameters, which the callers add.
	 * 
	 * @throws WeiboException on a non-2xx status or a network error
	 */
	public String request(Context context, String url, WeiboParameters params,
			String httpMethod, Token token) throws WeiboException {
		String query = Utility.encodeUrl(params);
		boolean post = "POST".equals(httpMethod);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?"
					+ query).openConnection();
			conn.setRequestMethod(post ? "POST" : "GET");
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String body = in == null ? "" : read(in);
			if (code / 100 != 2) {
				throw new WeiboException(code + " " + conn.getResponseMessage() + "\n" + body, code);
			}
			return body;
		} catch (IOException e) {
			throw new WeiboException(e.toString(), -1);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
