package cn.soldalix.groups.utils;

import android.content.Context;

import java.util.Date;

/**
 * 消息上显示的时间：今天的只写时刻（HH:mm），今年的写月日与时刻（MM-dd HH:mm），其余写全（yyyy-MM-dd HH:mm）。
 * Text that is not a time is shown as it is.
 */
public final class MessageDateUtils {

    private MessageDateUtils() {
    }

    /** A time in milliseconds (none: empty), as formatTime of its text. */
    public static String formatTime(Context context, Long millis) {
        if (millis == null) {
            return "";
        }
        Date date = new Date(millis);
        if (DateUtils.isToday(date)) {
            return DateUtils.formatTime(context, date);
        }
        if (DateUtils.isCurrentYear(date)) {
            return DateUtils.formatDateTime(context, date.getTime());
        }
        return DateUtils.formatFullDate(context, date);
    }

    public static String formatTime(Context context, String time) {
        Date date = DateUtils.parseDate(context, time);
        if (date == null) {
            return StringUtils.nullToEmpty(time);
        }
        if (DateUtils.isToday(date)) {
            return DateUtils.formatTime(context, date);
        }
        if (DateUtils.isCurrentYear(date)) {
            return DateUtils.formatDateTime(context, date.getTime());
        }
        return DateUtils.formatFullDate(context, date);
    }
}
