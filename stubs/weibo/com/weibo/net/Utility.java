// Stand-in for the Utility class of the com.weibo.net Sina Weibo Android SDK, which no registry
// serves. Written from the project's calls (SinaWeiboUtils, WeiboBindView).
package com.weibo.net;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public class Utility {

	/**
	 * Nothing to set: under OAuth2 the callers add the access_token parameter themselves.
	 */
	public static void setAuthorization(HttpHeaderFactory auth) {
	}

	/**
	 * "k=v&k=v", URL-encoded as UTF-8.
	 */
	public static String encodeUrl(WeiboParameters parameters) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : parameters.params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * The parameters of the query and of the #fragment of a URL.
	 */
	public static Bundle parseUrl(String url) {
		int hash = url.indexOf('#');
		String rest = hash < 0 ? url : url.substring(0, hash);
		int query = rest.indexOf('?');
		Bundle b = decodeUrl(query < 0 ? "" : rest.substring(query + 1));
		if (hash >= 0) {
			b.putAll(decodeUrl(url.substring(hash + 1)));
		}
		return b;
	}

	static Bundle decodeUrl(String s) {
		Bundle b = new Bundle();
		try {
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					b.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return b;
	}
}
