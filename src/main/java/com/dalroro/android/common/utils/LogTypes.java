/*
 * Nineteen int constants, numbered 1 through 19 in declaration order, each tagging a kind of
 * logged item. Callers compare against these values, so each must stay unique.
 */
package com.dalroro.android.common.utils;

public class LogTypes{

	public static final int TYPE_MEETING = 1;
	public static final int TYPE_SUBJECT = 2;
	public static final int TYPE_GUEST = 3;
	public static final int TYPE_AGENDA = 4;
	public static final int TYPE_SPEAKER = 5;
	public static final int TYPE_VENUE = 6;
	public static final int TYPE_SWEIBO = 7;
	public static final int TYPE_SWEIBO_USER = 8;
	public static final int TYPE_TWEIBO = 9;
	public static final int TYPE_TWEIBO_USER  = 10;
	public static final int TYPE_SERVICE = 11;
	public static final int TYPE_MSG = 12;
	public static final int TYPE_TOUR = 13;
	public static final int TYPE_SOFT = 14;
	public static final int TYPE_NOTICE = 15;
	public static final int TYPE_EVENT = 16;
	public static final int TYPE_WENJUAN = 17;
	public static final int TYPE_USER = 18;
	/**
	 * The highest value in use is 19.
	 */
	public static final int TYPE_SOURCE = 19;
}
