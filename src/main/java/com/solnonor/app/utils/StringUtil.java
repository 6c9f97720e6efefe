package com.solnonor.app.utils;

/**
 * String checks.
 */
public class StringUtil {

	/** True for null, empty or blank text. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
