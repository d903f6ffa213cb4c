/*
 * Static tests that compare a Class by identity against fixed types, so other types such as byte,
 * char or BigDecimal give false.
 */
package com.dalroro.android.common.utils;

/**
 * Tells the column types that the DAOs read: each numeric test holds for the primitive and its
 * wrapper.
 */
public class TypeValidation {

	public static boolean isShort(Class<?> c) {
		return c == short.class || c == Short.class;
	}

	public static boolean isInteger(Class<?> c) {
		return c == int.class || c == Integer.class;
	}

	public static boolean isLong(Class<?> c) {
		return c == long.class || c == Long.class;
	}

	public static boolean isFloat(Class<?> c) {
		return c == float.class || c == Float.class;
	}

	public static boolean isDouble(Class<?> c) {
		return c == double.class || c == Double.class;
	}

	/** Any of the numeric types above. */
	public static boolean isNumber(Class<?> c) {
		// boolean is not counted as a number.
		return isShort(c) || isInteger(c) || isLong(c) || isFloat(c) || isDouble(c);
	}

	public static boolean isString(Class<?> c) {
		return c == String.class;
	}

	public static boolean isBlob(Class<?> c) {
		// Only byte[] counts; Byte[] and other array types do not.
		return c == byte[].class;
	}
}
