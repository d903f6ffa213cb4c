// Stand-in for the WeiboException class of the com.weibo.net Sina Weibo Android SDK, which no
// registry serves. Written from the project's calls (SinaWeiboUtils).
package com.weibo.net;

/**
 * A failed Weibo request. The message is never null; for an HTTP error it is the status line,
 * then the response body on the next line.
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public WeiboException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}
}
