/*
 * Holds string helpers: an emptiness test, number parsing with a fallback, float display without
 * trailing zeros, and a lowercase hex MD5.
 */
package com.telvebex.common.utility;

import java.security.MessageDigest;

/**
 * 字符串工具类
 */
public class StringUtils {

	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 转为整数，失败时返回默认值
	 */
	public static int parseToInt(String str, int defaultValue) {
		try {
			// Trimming accepts " 42 "; null, "" or "4.2" land in the catch and give the default.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long parseToLong(String str, long defaultValue) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static float parseToFloat(String str, float defaultValue) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 去掉小数末尾的0，如 2.0 显示为 2，2.5 显示为 2.5
	 */
	public static String removeFloatZero(float value) {
		String str = String.valueOf(value);
		// The 'E' check keeps exponent forms such as 1.0E10 whole, where stripping zeros would cut
		// the exponent; 100.0 becomes "100." and then "100", because the dot stops the zero strip.
		if (str.indexOf('.') > 0 && str.indexOf('E') < 0) {
			str = str.replaceAll("0+$", "").replaceAll("\\.$", "");
		}
		return str;
	}

	/**
	 * MD5，十六进制小写
	 */
	public static String toMD5String(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff prints a negative byte such as -1 as ff, two digits per byte,
				// 32 in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// This is also the result for a null input.
			return null;
		}
	}
}
