// Stand-in for the WeiboDialogListener interface of the com.weibo.net Sina Weibo Android SDK,
// which no registry serves. Written from the project's calls: only the type is used (WeiboUtils).
package com.weibo.net;

/**
 * Declares no callbacks, unlike the SDK listener, which declares onComplete and onCancel.
 */
public interface WeiboDialogListener {
}
