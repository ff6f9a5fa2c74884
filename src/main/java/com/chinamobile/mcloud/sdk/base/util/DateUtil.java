package com.chinamobile.mcloud.sdk.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing for the SDK's lists and requests (server times are yyyyMMddHHmmss).
 */
public class DateUtil {

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private DateUtil() {
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Re-formats a date string from one pattern to another; an unparsable one comes back as given.
     */
    public static String format(String date, String fromPattern, String toPattern) {
        if (date == null || date.length() == 0) {
            return "";
        }
        try {
            Date d = new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date);
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(d);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * "yyyy年MM月dd日", with the time "HH:mm" appended when withTime is set.
     */
    public static String formatDate(long millis, boolean withTime) {
        return format(millis, withTime ? "yyyy年MM月dd日 HH:mm" : "yyyy年MM月dd日");
    }

    /**
     * Text for the last operation time: "今天 HH:mm", "昨天 HH:mm", "MM月dd日" this year, else "yyyy年MM月dd日".
     */
    public static String formatDisplayTime(long millis) {
        String day = format(millis, "yyyyMMdd");
        if (day.equals(getToday("yyyyMMdd"))) {
            return "今天 " + format(millis, "HH:mm");
        }
        if (day.equals(getYesterday("yyyyMMdd"))) {
            return "昨天 " + format(millis, "HH:mm");
        }
        if (get(millis, Calendar.YEAR) == getCurrentYear()) {
            return format(millis, "MM月dd日");
        }
        return format(millis, "yyyy年MM月dd日");
    }

    public static int get(long millis, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(field);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static Date getDateFromString(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Server time form of a moment: yyyyMMddHHmmss.
     */
    public static String getDateToS(long millis) {
        return format(millis, "yyyyMMddHHmmss");
    }

    /**
     * Whole days from the given moment to now, counted between calendar days (0 for today).
     */
    public static int getDays(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        clearTime(then);
        Calendar now = Calendar.getInstance();
        clearTime(now);
        return (int) Math.round((now.getTimeInMillis() - then.getTimeInMillis()) / (24.0 * 60 * 60 * 1000));
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Milliseconds of a date string in the given pattern; 0 when it can't be parsed.
     */
    public static long getMillis(String date, String pattern) {
        Date d = getDateFromString(date, pattern);
        return d == null ? 0L : d.getTime();
    }

    public static long toLong(String date, String pattern) {
        return getMillis(date, pattern);
    }

    public static String getToday(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    public static String getYesterday(String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return format(calendar.getTimeInMillis(), pattern);
    }

    /**
     * Two months before the given moment, as yyyyMMddHHmmss.
     */
    public static String getTwoMonthAgoTimestamp(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        c.add(Calendar.MONTH, -2);
        return format(c.getTimeInMillis(), "yyyyMMddHHmmss");
    }

    /**
     * Two months before a yyyyMMddHHmmss time, in the same form; throws on an unparsable time.
     */
    public static String getTwoMonthAgoTimestamp(String time) throws ParseException {
        Date d = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(time);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return getTwoMonthAgoTimestamp(c);
    }

    public static String getWeek(long millis) {
        return WEEK_DAYS[get(millis, Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Whether two yyyyMMddHHmmss times fall in the same month of the same year.
     */
    public static boolean isSameMonth(String time1, String time2) {
        if (time1 == null || time2 == null || time1.length() < 6 || time2.length() < 6) {
            return false;
        }
        return time1.substring(0, 6).equals(time2.substring(0, 6));
    }
}
