package com.chinamobile.mcloud.sdk.backup.contacts.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of the backup: the cloud's times (yyyyMMddHHmmss) as milliseconds, and times as shown.
 */
public class DateUtil {

    private static final String ND_PATTERN = "yyyyMMddHHmmss";

    private DateUtil() {
    }

    /** A cloud time (yyyyMMddHHmmss) in milliseconds, 0 when it is empty or can't be read. */
    public static long parseNdDate(String ndDate) {
        if (ndDate == null || ndDate.trim().length() == 0) {
            return 0L;
        }
        try {
            Date date = new SimpleDateFormat(ND_PATTERN, Locale.US).parse(ndDate.trim());
            return date == null ? 0L : date.getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /** "今天 HH:mm", "昨天 HH:mm", "MM月dd日" this year, else "yyyy年MM月dd日". */
    public static String formatDisplayTime(long millis) {
        return com.chinamobile.mcloud.sdk.base.util.DateUtil.formatDisplayTime(millis);
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd" without the time of day. */
    public static String getCurrentTime(boolean withTime) {
        return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.US).format(new Date());
    }
}
