// Stand-in for the Token class of the com.weibo.net Sina Weibo Android SDK, which no registry
// serves. Written from the project's calls: only the type is used.
package com.weibo.net;

/**
 * The credentials Weibo.request is given.
 */
public class Token {
}
