/*
 * Turns a string into the Base64 text of its MD5 digest, reading the string's bytes in the charset
 * named by ENCODING.
 */
package com.dalroro.android.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

/**
 * MD5加密
 *
 */
public class Md5Utils {
	/**
	 * Public and not final, so reassigning it changes the bytes, and thus the digest, of every
	 * later call.
	 */
	public static String ENCODING = "UTF-8";

	/**
	 * 对字符串进行md5加密
	 * 
	 * @param stringBefore
	 *            加密之前的字符串
	 * @return String 加密之后的字符串
	 */
	public static String md5(String stringBefore) {
		// A null input yields an empty string, while a digest failure yields null.
		if (null == stringBefore) return "";
		String resultString = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// MD5 gives 16 bytes, which Base64 renders as 24 characters including padding.
			resultString = new String(Base64.encodeBase64(md.digest(stringBefore.getBytes(ENCODING))));
		} catch (NoSuchAlgorithmException e) {
			LogCat.e("Md5Utils", "MD5 String NoSuchAlgorithmException error", e);
		} catch (Exception e) {
			LogCat.e("Md5Utils", "MD5 String error", e);
		}
		return resultString;
	}

}
