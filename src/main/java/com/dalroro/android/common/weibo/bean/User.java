/*
 * A serializable bean holding a user's screen name and name, readable through getters; nothing
 * shown here sets them.
 */
package com.dalroro.android.common.weibo.bean;

/**
 * A Weibo user; the fields are named after the keys of users/show.json.
 */
public class User extends WeiboResponse {

	private static final long serialVersionUID = 1L;

	private String screen_name;
	private String name;

	public String getScreen_name() {
		return screen_name;
	}

	public String getName() {
		return name;
	}
}
