/*
 * Forwards each call unchanged to the DateUtils method of the same name, so parsing accepts the
 * same texts and formatting a null Date gives an empty string.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

import java.util.Date;

/**
 * 日期格式化与解析（同 {@link DateUtils}）。
 */
public final class DateFormatUtils {

    private DateFormatUtils() {
    }

    public static Date parseDate(Context context, String text) {
        return DateUtils.parseDate(context, text);
    }

    public static String formatDateTime(Context context, Date date) {
        return DateUtils.formatDateTime(context, date);
    }

    public static String formatTime(Context context, Date date) {
        return DateUtils.formatTime(context, date);
    }

    public static String formatDate(Context context, Date date) {
        return DateUtils.formatDate(context, date);
    }
}
