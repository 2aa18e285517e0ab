/*
 * Builds client trade numbers from the clock plus random digits, and reads the Wi-Fi IPv4 address
 * as dotted text.
 */
package com.telvebex.common.utility;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Date;
import java.util.Random;

/**
 * 通用工具类
 */
public class CommonUtil {

	private static final Random random = new Random();

	/**
	 * 客户端流水号：时间加随机数
	 */
	public static String genClientTradeNo() {
		// Gives 17 timestamp digits plus four zero-padded random digits, 21 characters in all; a
		// draw of 37 appends 0037.
		return DateUtils.toFormatString(new Date(), "yyyyMMddHHmmssSSS")
				+ String.format("%04d", random.nextInt(10000));
	}

	/**
	 * 本机WIFI的IPv4地址，未连接时为null
	 */
	public static String getLocalIp(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
		if (ip == 0)
			return null;
		// The int holds the address with its first octet in the lowest byte, so the octets are
		// printed from the low byte upward.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}
}
