/*
 * Static converters that turn strings into numbers, booleans and dates. On failure they log
 * through LogUtils and return a default or null instead of throwing. Each one-argument overload
 * passes false or 0 as the default to its two-argument form. forMatVersionCode shortens separated
 * version strings.
 */
package com.ixraren.protocols.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ParseUtil {

	public static String TAG = "ParseUtil";

	public static String forMatVersionCode(String versionCode, char separator, int unReserved) {
		if (versionCode == null) {
			return null;
		}
		int position = 0;
		int separatorTemp = 0;
		char[] data = versionCode.toCharArray();
		for (int i = 0; i < data.length; i++) {
			if (data[i] == separator) {
				separatorTemp++;
				// Only the exact count match records a position, so later separators do not move
				// the cut.
				if (separatorTemp == unReserved) {
					position = i;
				}
			}
		}
		if (separatorTemp < unReserved) {
			return versionCode;
		}
		return versionCode.substring(0, position);
	}

	public static boolean parseBoolean(String content) {
		return parseBoolean(content, false);
	}

	public static boolean parseBoolean(String content, boolean defaultValue) {
		try {
			// Boolean.parseBoolean does not throw: it returns true only for a case-insensitive
			// "true" and false for anything else, including null.
			return Boolean.parseBoolean(content);
		} catch (Exception e) {
			LogUtils.e(TAG, "parseBoolean Exception: " + e.toString());
		}
		return defaultValue;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date parseDate(String content, String format) {
		DateFormat simpleDateFormat = null;
		try {
			// SimpleDateFormat throws for an illegal or null pattern; that case is logged and
			// returns null.
			simpleDateFormat = new SimpleDateFormat(format);
		} catch (Exception e) {
			LogUtils.e(TAG, "parseDate Exception: " + e.toString());
			return null;
		}

		Date date = null;
		try {
			// Unparsable or null content is logged and leaves date null.
			date = simpleDateFormat.parse(content);
		} catch (Exception e) {
			LogUtils.e(TAG, "parseDate Exception: " + e.toString());
		}
		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static String parseDateToString(Date date, String format) {
		DateFormat simpleDateFormat = null;
		try {
			simpleDateFormat = new SimpleDateFormat(format);
		} catch (Exception e) {
			LogUtils.e(TAG, "parseDateToString Exception: " + e.toString());
			return null;
		}

		String str = null;
		try {
			// A null date throws inside format, so the method returns null.
			str = simpleDateFormat.format(date);
		} catch (Exception e) {
			LogUtils.e(TAG, "parseDateToString Exception: " + e.toString());
		}
		return str;
	}

	public static double parseDouble(String content) {
		return parseDouble(content, 0);
	}

	public static double parseDouble(String content, double defaultValue) {
		try {
			return Double.parseDouble(content);
		} catch (Exception e) {
			LogUtils.e(TAG, "parseDouble Exception: " + e.toString());
		}
		return defaultValue;
	}

	/**
	 * Parses the string content into a float number.
	 */
	public static float parseFloat(String content) {
		return parseFloat(content, 0);
	}

	/**
	 * Parses the string content into a float number.
	 */
	public static float parseFloat(String content, float defaultValue) {
		// Null and empty strings return the default before parsing, so they are never logged.
		if (TextUtils.isEmpty(content)) {
			return defaultValue;
		}
		try {
			return Float.parseFloat(content);
		} catch (Exception e) {
			LogUtils.e(TAG, "parseFloat Exception: " + e.toString());
		}
		return defaultValue;
	}

	public static int parseInt(String content) {
		return ParseUtil.parseInt(content, 0);
	}

	public static int parseInt(String content, int defaultValue) {

		// Same pre-check as parseFloat, but parse failures are logged at info level rather than
		// error.
		if (content != null && !content.isEmpty()) {
			try {
				return Integer.parseInt(content);
			} catch (Exception e) {
				LogUtils.i(TAG, "parseInt Exception: " + e.toString());
			}
		} else {
			return defaultValue;
		}

		return defaultValue;
	}

	public static long parseLong(String content) {
		return parseLong(content, 0);
	}

	public static long parseLong(String content, long defaultValue) {
		// Null, empty, non-numeric or out-of-range input all throw NumberFormatException and
		// return defaultValue, e.g. "9223372036854775808" is one past Long.MAX_VALUE.
		try {
			return Long.parseLong(content);
		} catch (Exception e) {
			LogUtils.e(TAG, "parseLong Exception: " + e.toString());
		}
		return defaultValue;
	}
}
