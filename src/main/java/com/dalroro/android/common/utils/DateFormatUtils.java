/*
 * Converts between date strings, Date and millisecond values with SimpleDateFormat, creating a new
 * formatter on each call so no formatter is shared between threads. All parsing goes through
 * formatStrToDate, whose null result the re-formatting methods turn into "" or null. range builds
 * the date spans on top of formatDateStr.
 */
package com.dalroro.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting. Nothing here throws: a text that does not parse gives "" or null, as each
 * method says.
 */
public class DateFormatUtils {

	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** Parses date with pattern (trailing text is ignored); null when it does not parse. */
	public static Date formatStrToDate(String date, String pattern) {
		try {
			// Parsing is lenient by default, so out-of-range fields roll over, e.g. day 30 of
			// February lands in March; a null date or a bad pattern also ends in null.
			return new SimpleDateFormat(pattern).parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	/** Re-formats date from fromPattern to toPattern (which may hold literal text); "" on failure. */
	public static String formatDateStr(String date, String fromPattern, String toPattern) {
		Date d = formatStrToDate(date, fromPattern);
		// Checking for null before formatting turns a failed parse into "" instead of an
		// exception.
		return d == null ? "" : new SimpleDateFormat(toPattern).format(d);
	}

	/** Re-formats a "yyyy-MM-dd HH:mm:ss" date to toPattern; null on failure. */
	public static String formatStrToStr(String date, String toPattern) {
		Date d = formatStrToDate(date, DEFAULT_PATTERN);
		return d == null ? null : new SimpleDateFormat(toPattern).format(d);
	}

	/** The days of a start–end range, e.g. "2013年03月12日 - 2013年03月20日"; "" when neither parses. */
	public static String formatDate(String start, String end, String pattern) {
		return range(start, end, pattern, "yyyy年MM月dd日");
	}

	/** The same range with the times: "2013年03月12日 09:00 - 2013年03月20日 17:00". */
	public static String formatDateTime(String start, String end, String pattern) {
		return range(start, end, pattern, "yyyy年MM月dd日 HH:mm");
	}

	/** One date alone when the other is missing or both read the same. */
	private static String range(String start, String end, String pattern, String toPattern) {
		String s = formatDateStr(start, pattern, toPattern);
		String e = formatDateStr(end, pattern, toPattern);
		if (s.length() == 0 || e.length() == 0 || s.equals(e)) {
			// E.g. if start parses and end does not, e is "", so s alone is returned; if neither
			// parses, both are "" and "" is returned.
			return s.length() == 0 ? e : s;
		}
		return s + " - " + e;
	}

	public static String formatDate(long millis, String pattern) {
		// millis count from the epoch and are shown in the device's default time zone.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/** millis as "yyyy-MM-dd HH:mm:ss". */
	public static String formatDate(long millis) {
		return formatDate(millis, DEFAULT_PATTERN);
	}

	/** date as "yyyy-MM-dd HH:mm:ss". */
	public static String formatDate(Date date) {
		// Formats the same way as formatDate(long), but starts from a Date.
		return new SimpleDateFormat(DEFAULT_PATTERN).format(date);
	}
}
