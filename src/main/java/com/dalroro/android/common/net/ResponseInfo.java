/*
 * Mutable holder that a request fills in so the caller can read the status afterwards.
 */
package com.dalroro.android.common.net;

/**
 * What a request reports besides its body: the HTTP status, or -100 when no response arrived.
 */
public class ResponseInfo {

	public int code;
}
