/*
 * Empty serializable base class that the Weibo bean types extend.
 */
package com.dalroro.android.common.weibo.bean;

import java.io.Serializable;

/**
 * Base of the beans built from Weibo API responses.
 */
public class WeiboResponse implements Serializable {

	private static final long serialVersionUID = 1L;
}
