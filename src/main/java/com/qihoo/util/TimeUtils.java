/*
 * Time helpers: a timestamp a given number of days from now, and formatting in the fixed GMT+8
 * zone.
 */
package com.qihoo.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 处理时间格式化的类
 * 
 */
public final class TimeUtils {
	public static long getTimeAfterDays(long days) {
		long time = new Date().getTime();
		// 2 days add 172,800,000 ms; a negative count moves into the past.
		long desTime = time + days * DateUtils.DAY_IN_MILLIS;
		return desTime;
	}

	public static String formatTime(long time, String formatStr) {
		SimpleDateFormat format = new SimpleDateFormat(formatStr, Locale.CHINA);
		// The zone is fixed, so the output does not depend on the device's time-zone setting.
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return format.format(new Date(time));
	}
}
