// Stand-in for the WeiboParameters class of the com.weibo.net Sina Weibo Android SDK, which no
// registry serves. Written from the project's calls (SinaWeiboUtils).
package com.weibo.net;

import java.util.LinkedHashMap;

/**
 * Request parameters in the order they were added; adding a key again replaces its value.
 */
public class WeiboParameters {

	final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		params.put(key, value);
	}
}
