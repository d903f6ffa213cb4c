/*
 * Reports Weibo binding success with id, key and expiry, or failure with an error code.
 */
package com.dalroro.android.common.weibo;

import android.content.Context;

public interface BindWeiboCallback {
	public void callback(Context ctx, String openid,final String openkey, final int expin);
	public void errorback(Context ctx, int errorCode);
}
