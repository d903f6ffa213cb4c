// Stand-in for the HttpHeaderFactory class of the com.weibo.net Sina Weibo Android SDK, which no
// registry serves: the type Utility.setAuthorization takes.
package com.weibo.net;

public abstract class HttpHeaderFactory {
}
