// Stand-in for the Oauth2AccessTokenHeader class of the com.weibo.net Sina Weibo Android SDK,
// which no registry serves. Written from the project's calls (SinaWeiboUtils).
package com.weibo.net;

/**
 * OAuth2 authorization: the access token travels as the access_token parameter.
 */
public class Oauth2AccessTokenHeader extends HttpHeaderFactory {
}
