/*
 * Shifts epoch-millisecond times by differences between zone offsets. TimeZone takes each offset
 * at the given instant, so daylight saving is included. equalTime compares two zoned times after
 * moving both to UTC.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.text.format.Time;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeZoneUtils {

	/**
	 * 对比两个不同时区的时间是否相等
	 */
	public static boolean equalTime(String tzA, long timeA, String tzB, long timeB) {
		return toUtc(timeA, tzA) == toUtc(timeB, tzB);
	}

	//获取本地时区
	private static String getLocalTimeZone() {
		return Time.getCurrentTimezone();
	}

	//计算指定时刻的时区差（ms），包含夏令时
	private static int getOffset(String cityA, String citytB, long time) {
		TimeZone tzA = TimeZone.getTimeZone(cityA);
		TimeZone tzB = TimeZone.getTimeZone(citytB);
		return tzA.getOffset(time) - tzB.getOffset(time);
	}

	public static long toLocal(long time, String timeZone) {
		return toLocal(time, timeZone, getLocalTimeZone());
	}

	public static long toUtc(long time, String timeZone) {
		return toUtc(time, timeZone, getLocalTimeZone());
	}

	public static long toLocal(long time, String fromTimeZone, String toTimeZone) {
		// Subtracts (to − from): toLocal(t, "GMT+08:00", "UTC") gives an offset of 0 − 8 h, so t +
		// 8 h is returned.
		int offset = getOffset(toTimeZone, fromTimeZone, time);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.add(Calendar.MILLISECOND, -offset);
		return cal.getTimeInMillis();
	}

	/**
	 * Subtracts (to − from), then (UTC − to), as toLocal does for each step; the local zone
	 * cancels out.
	 */
	public static long toUtc(long time, String fromTimeZone, String toTimeZone) {
		int offset = getOffset(toTimeZone, fromTimeZone, time);
		// The sum reduces to (UTC − from), so toUtc(t, "GMT+08:00", any zone) returns t + 8 h.
		offset += getOffset("UTC", toTimeZone, time);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.add(Calendar.MILLISECOND, -offset);
		return cal.getTimeInMillis();
	}

}
