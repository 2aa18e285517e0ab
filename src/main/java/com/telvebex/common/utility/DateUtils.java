/*
 * Formats a Date as text using a SimpleDateFormat built fresh from the given pattern on every
 * call.
 */
package com.telvebex.common.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 关于指定日期的类
 */
public class DateUtils {
	
	/**
	 * 将日期转为字符串
	 * @param date
	 * @param format 字符串格式 eg:yyyy:MM:dd HH:mm:ss
	 * @return 日期字符串
	 * 
	 */
	public static String toFormatString(Date date, String format){
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(date);
	}
	

}
