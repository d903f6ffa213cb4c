/*
 * A serializable bean with no fields beyond its base class; only its type is carried.
 */
package com.dalroro.android.common.weibo.bean;

/**
 * A Weibo post, as statuses/update.json, statuses/repost.json and statuses/user_timeline.json
 * return it. The app reads none of its fields.
 */
public class Status extends WeiboResponse {

	private static final long serialVersionUID = 1L;
}
