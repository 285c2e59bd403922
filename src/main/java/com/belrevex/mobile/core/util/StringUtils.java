package com.belrevex.mobile.core.util;

public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * True for null, empty and whitespace-only strings.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
