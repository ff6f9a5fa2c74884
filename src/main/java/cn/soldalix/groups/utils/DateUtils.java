/*
 * Every formatter here goes through format(date, pattern) and every parser through parseText, so
 * the many aliases differ only in the pattern they use; a null Date formats as an empty string.
 * formatDate, formatDateTime and formatTime given text, and the year-month helpers, return the
 * text unchanged when it cannot be read. Formatting and calendar arithmetic use the default locale
 * and time zone. The day, week and month helpers build TimeInfo entries by counting a position
 * forward from a start date, and the between helpers give the matching counts in calendar days,
 * weeks and months.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期的格式化、解析与计算。
 * <ul>
 * <li>server time / request time: yyyy-MM-dd HH:mm:ss</li>
 * <li>date: yyyy-MM-dd, date and time: yyyy-MM-dd HH:mm, time: HH:mm</li>
 * <li>month and day (dates of the current year): MM-dd</li>
 * </ul>
 * Parsing accepts any of these forms (also with '/' between the date parts) and gives null for
 * text that is none of them. The Context parameters are the callers' and change nothing.
 */
public final class DateUtils {

    public static final String PATTERN_SERVER = "yyyy-MM-dd HH:mm:ss";
    public static final String PATTERN_DATE = "yyyy-MM-dd";
    public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm";
    public static final String PATTERN_TIME = "HH:mm";
    public static final String PATTERN_MONTH_DAY = "MM-dd";
    public static final String PATTERN_MONTH_DAY_TIME = "MM-dd HH:mm";
    public static final String PATTERN_YEAR_MONTH = "yyyy-MM";

    /**
     * Tried in this order; in each pass the first pattern that parses wins. HH:mm:ss and HH:mm
     * have no date part, so their result lies on the epoch day.
     */
    private static final String[] PARSE_PATTERNS = {
            PATTERN_SERVER, "yyyy-MM-dd HH:mm:ss.SSS", PATTERN_DATE_TIME, "yyyy-MM-dd HH", PATTERN_DATE,
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", PATTERN_YEAR_MONTH, "HH:mm:ss", PATTERN_TIME,
    };

    /**
     * A fixed 24 hours; days with a daylight saving change are shorter or longer, which
     * daysBetween corrects for.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** 直播开始的时刻（setStartTime 记下） */
    private static Date startTime;

    private DateUtils() {
    }

    // ---- 基础 ----

    private static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A new SimpleDateFormat per call, so no formatter instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static Date parseText(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        if (value.length() == 0) {
            return null;
        }
        // a time in milliseconds, as a kept message time gives it (BasePublishAndEditMessageFragment.toMsgTimes)
        if (value.matches("\\d{10,}")) {
            // Only all-digit text of ten or more digits comes here; shorter digit runs go on to
            // the patterns.
            return new Date(Long.parseLong(value));
        }
        // month and day: a date of the current year
        if (value.matches("\\d{1,2}[-/]\\d{1,2}")) {
            // Text of the form MM-dd gets the current year and the same separator in front,
            // becoming a ten-character yyyy-MM-dd or yyyy/MM/dd text that the date patterns read.
            value = Calendar.getInstance().get(Calendar.YEAR) + (value.contains("/") ? "/" : "-") + value;
        }
        for (String pattern : PARSE_PATTERNS) {
            // Only patterns of the text's own length are tried: a 16-character text tries just
            // yyyy-MM-dd HH:mm and yyyy/MM/dd HH:mm.
            if (value.length() != pattern.length()) {
                continue;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into the next year.
            sdf.setLenient(false);
            try {
                return sdf.parse(value);
            } catch (ParseException ignored) {
            }
        }
        // Fields without leading zeros (2024-5-6 8:00).
        for (String pattern : PARSE_PATTERNS) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            sdf.setLenient(false);
            java.text.ParsePosition pos = new java.text.ParsePosition(0);
            Date date = sdf.parse(value, pos);
            // Without the length filter, a pattern counts only when it reads the whole text, so
            // text with anything left over after a match is rejected.
            if (date != null && pos.getIndex() == value.length()) {
                return date;
            }
        }
        return null;
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        // A null date means now, which getWeekStart, getWeekEnd and the TimeInfo helpers fall back
        // to when their text cannot be read.
        c.setTime(date == null ? new Date() : date);
        return c;
    }

    // ---- 解析 ----

    public static Date parseDate(String text) {
        return parseText(text);
    }

    public static Date parseDate(Context context, String text) {
        return parseText(text);
    }

    public static Date parse(Context context, String text) {
        return parseText(text);
    }

    public static Date parseDateTime(String text) {
        return parseText(text);
    }

    public static Date parseDateTime(Context context, String text) {
        return parseText(text);
    }

    public static Date parseTime(Context context, String text) {
        return parseText(text);
    }

    public static Date parseServerTime(Context context, String text) {
        return parseText(text);
    }

    /** "yyyy-MM..." 取年月，得 yyyy-MM；不能解析时原样返回 */
    public static String parseYearMonth(Context context, String text) {
        Date date = parseText(text);
        return date == null ? text : format(date, PATTERN_YEAR_MONTH);
    }

    // ---- 日期 yyyy-MM-dd ----

    public static String formatDate(Date date) {
        return format(date, PATTERN_DATE);
    }

    /** A date text (any form parseDate reads) as yyyy-MM-dd; the text itself when it cannot be read. */
    public static String formatDate(Context context, String text) {
        Date date = parseText(text);
        return date == null ? text : format(date, PATTERN_DATE);
    }

    public static String formatDate(Context context, Date date) {
        return format(date, PATTERN_DATE);
    }

    public static String format(Context context, Date date) {
        return format(date, PATTERN_DATE);
    }

    public static String formatDisplay(Context context, Date date) {
        return format(date, PATTERN_DATE);
    }

    public static String formatDisplayDate(Context context, Date date) {
        return format(date, PATTERN_DATE);
    }

    public static String toDisplayDate(Date date) {
        return format(date, PATTERN_DATE);
    }

    public static String toDateString(Context context, Date date) {
        return format(date, PATTERN_DATE);
    }

    public static String toUrlDate(Date date) {
        return format(date, PATTERN_DATE);
    }

    public static String formatDay(Context context, Date date) {
        return format(date, PATTERN_DATE);
    }

    public static String formatRequestDate(Context context, Date date) {
        return format(date, PATTERN_DATE);
    }

    public static String formatDateWithYear(Context context, Date date) {
        return format(date, PATTERN_DATE);
    }

    public static String formatDateWithoutYear(Context context, Date date) {
        return format(date, PATTERN_MONTH_DAY);
    }

    public static String formatDayLabel(Context context, Date date) {
        return format(date, PATTERN_MONTH_DAY);
    }

    public static String formatMonthDay(Date date) {
        return format(date, PATTERN_MONTH_DAY);
    }

    public static String formatYearMonth(Context context, Date date) {
        return format(date, PATTERN_YEAR_MONTH);
    }

    /** 月份（yyyy-MM）交给服务器 */
    public static String formatServerMonth(Context context, String month) {
        Date date = parseText(month);
        return date == null ? month : format(date, PATTERN_YEAR_MONTH);
    }

    /** 本周一 yyyy-MM-dd */
    public static String getWeekStart(Date date) {
        Calendar c = calendar(date);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        // Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to days since Monday: Wednesday 4 gives (4 +
        // 5) % 7 = 2, two days back; Sunday 1 gives 6, so Sunday belongs to the week that began
        // six days earlier.
        int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DATE, -offset);
        return format(c.getTime(), PATTERN_DATE);
    }

    /** 本周日 yyyy-MM-dd */
    public static String getWeekEnd(Date date) {
        Calendar c = calendar(date);
        int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Same offset, then forward to Sunday: Wednesday moves 6 - 2 = 4 days, Sunday moves 0.
        c.add(Calendar.DATE, 6 - offset);
        return format(c.getTime(), PATTERN_DATE);
    }

    // ---- 日期与时间 ----

    public static String formatDateTime(Context context, Date date) {
        return format(date, PATTERN_DATE_TIME);
    }

    /** 文字的时间换成 yyyy-MM-dd HH:mm 的写法；认不出时原样返回 */
    public static String formatDateTime(Context context, String time) {
        Date date = parseText(time);
        return date == null ? time : formatDateTime(context, date);
    }

    /** 本年内的时刻：MM-dd HH:mm（其他年份用 formatFullDate） */
    public static String formatDateTime(Context context, long time) {
        return format(new Date(time), PATTERN_MONTH_DAY_TIME);
    }

    public static String formatFullDate(Context context, Date date) {
        return format(date, PATTERN_DATE_TIME);
    }

    public static String formatDayHour(Context context, Date date) {
        return format(date, PATTERN_DATE_TIME);
    }

    public static String formatDisplayTime(Context context, Date date) {
        return format(date, PATTERN_DATE_TIME);
    }

    public static String formatDisplayTime(Context context, long time) {
        return format(new Date(time), PATTERN_DATE_TIME);
    }

    public static String formatTimestamp(long time) {
        return format(new Date(time), PATTERN_DATE_TIME);
    }

    public static String formatTime(Context context, Date date) {
        return format(date, PATTERN_TIME);
    }

    public static String formatTime(Context context, long time) {
        return format(new Date(time), PATTERN_TIME);
    }

    /** A server time text as HH:mm; text that cannot be parsed is shown as it is. */
    public static String formatTime(Context context, String text) {
        Date date = parseText(text);
        return date == null ? text : format(date, PATTERN_TIME);
    }

    /** 时钟 HH:mm:ss */
    public static String getCurrentTime() {
        return format(new Date(), "HH:mm:ss");
    }

    // ---- 服务器时间 yyyy-MM-dd HH:mm:ss ----

    public static String formatServerTime(Context context, Date date) {
        return format(date, PATTERN_SERVER);
    }

    public static String formatServerTime(Context context, long time) {
        return format(new Date(time), PATTERN_SERVER);
    }

    public static String formatServerDate(Context context, Date date) {
        return format(date, PATTERN_SERVER);
    }

    public static String formatServerDate(Context context, long time) {
        return format(new Date(time), PATTERN_SERVER);
    }

    public static String formatForServer(Context context, Date date) {
        return format(date, PATTERN_SERVER);
    }

    public static String formatStandard(Context context, Date date) {
        return format(date, PATTERN_SERVER);
    }

    public static String formatRequestDateTime(Context context, long time) {
        return format(new Date(time), PATTERN_SERVER);
    }

    public static String formatLongToShortString(Context context, Date date) {
        return format(date, PATTERN_SERVER);
    }

    public static String toServerTime(Context context, Date date) {
        return format(date, PATTERN_SERVER);
    }

    /** 去掉毫秒（服务器时间只到秒） */
    public static Date toServerTime(Date date) {
        if (date == null) {
            return null;
        }
        // Integer division drops the milliseconds: a time ending in 1500 ms becomes one ending in
        // 1000.
        return new Date(date.getTime() / 1000 * 1000);
    }

    public static long toTimestamp(Date date) {
        return date == null ? 0L : date.getTime();
    }

    // ---- 一天的起止 ----

    /** 当天 00:00:00.000 */
    public static Date startOfDay(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = calendar(date);
        // HOUR_OF_DAY is the 24-hour field, so the result is midnight at the start of the day.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** 当天 23:59:59 */
    public static Date endOfDay(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = calendar(date);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        // Milliseconds are zero, so the value is 23:59:59.000.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date getDayStart(Date date) {
        return startOfDay(date);
    }

    public static Date toDayStart(Date date) {
        return startOfDay(date);
    }

    public static Date toDateOnly(Date date) {
        return startOfDay(date);
    }

    public static Date normalize(Date date) {
        return startOfDay(date);
    }

    public static Date normalizeDate(Date date) {
        return startOfDay(date);
    }

    /** 过期的界限：当天开始，之前结束的都已过去 */
    public static Date getCutoffDate(Date date) {
        return startOfDay(date);
    }

    // ---- 比较与间隔 ----

    public static boolean isToday(Date date) {
        return isSameDay(date, new Date());
    }

    public static boolean isSameDay(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        Calendar ca = calendar(a);
        Calendar cb = calendar(b);
        // Same YEAR and DAY_OF_YEAR in the default zone; the time of day is ignored.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isCurrentYear(Date date) {
        return date != null && calendar(date).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    public static boolean isThisYear(Date date) {
        return isCurrentYear(date);
    }

    /** 相隔超过 7 天 */
    public static boolean isOverOneWeek(Date start, Date end) {
        if (start == null || end == null) {
            return false;
        }
        // Strictly more than seven 24-hour spans, measured in milliseconds: exactly seven days
        // gives false, as does an end before the start.
        return end.getTime() - start.getTime() > 7 * DAY_MILLIS;
    }

    /** 时间已过（不能解析的时间不算过期） */
    public static boolean isExpired(Context context, String time) {
        Date date = parseText(time);
        // Compared with the current moment, so a date-only text counts as expired from 00:00 of
        // that day.
        return date != null && date.before(new Date());
    }

    /** 两个时刻相差的整秒数 */
    public static int diffSeconds(Date start, Date end) {
        if (start == null || end == null) {
            return 0;
        }
        // Integer division truncates toward zero: 1999 ms gives 1; an end before the start gives a
        // negative count.
        return (int) ((end.getTime() - start.getTime()) / 1000);
    }

    /** 两个日期间隔的天数（按日历日，不计时刻） */
    public static int daysBetween(Context context, String start, String end) {
        // Both ends are moved to 00:00 first, so the times of day cannot change the count.
        Date s = startOfDay(parseText(start));
        Date e = startOfDay(parseText(end));
        if (s == null || e == null) {
            return 0;
        }
        Calendar cs = calendar(s);
        Calendar ce = calendar(e);
        // Adding each day's DST_OFFSET makes a span across a daylight saving change a whole number
        // of days: two days over a 23-hour day read 47 hours raw but 48 after the offsets, and
        // rounding gives 2.
        long diff = (ce.getTimeInMillis() + ce.get(Calendar.DST_OFFSET)) - (cs.getTimeInMillis() + cs.get(Calendar.DST_OFFSET));
        return (int) Math.round(diff / (double) DAY_MILLIS);
    }

    // ---- 天、周、月的选择项 (DayWeekMonthPicker) ----

    private static cn.soldalix.groups.logic.transport.data.TimeInfo timeInfo(Date start, Date end, String label) {
        cn.soldalix.groups.logic.transport.data.TimeInfo info = new cn.soldalix.groups.logic.transport.data.TimeInfo();
        info.setStartDate(format(start, PATTERN_DATE));
        info.setEndDate(format(end, PATTERN_DATE));
        // The single date of an entry is its start.
        info.setDate(format(start, PATTERN_DATE));
        info.setLabel(label);
        return info;
    }

    /** 第 position 天（从 startDate 数起）；currentYear 的日期写 MM-dd，其他年份写 yyyy-MM-dd */
    public static cn.soldalix.groups.logic.transport.data.TimeInfo getDayInfo(Context context, String startDate,
            int position, int currentYear) {
        Calendar c = calendar(startOfDay(parseText(startDate)));
        c.add(Calendar.DATE, position);
        Date day = c.getTime();
        // The year is compared with the currentYear argument: a day of that year shows as MM-dd,
        // any other day as yyyy-MM-dd.
        String label = c.get(Calendar.YEAR) == currentYear ? format(day, PATTERN_MONTH_DAY) : format(day, PATTERN_DATE);
        return timeInfo(day, day, label);
    }

    /** 第 position 周（周一到周日，从 startDate 所在周数起）；shortForm 时本年的日期不写年份 */
    public static cn.soldalix.groups.logic.transport.data.TimeInfo getWeekInfo(Context context, String startDate,
            int position, boolean shortForm) {
        // Reading the yyyy-MM-dd text from getWeekStart back in gives that Monday at 00:00; each
        // position moves seven days.
        Calendar c = calendar(parseText(getWeekStart(parseText(startDate))));
        c.add(Calendar.DATE, 7 * position);
        Date monday = c.getTime();
        c.add(Calendar.DATE, 6);
        Date sunday = c.getTime();
        String label = intervalEnd(format(monday, PATTERN_DATE), shortForm) + "~"
                + intervalEnd(format(sunday, PATTERN_DATE), shortForm);
        return timeInfo(monday, sunday, label);
    }

    /** 第 position 月（从 startDate 所在月数起）：yyyy-MM，起止为该月首末日 */
    public static cn.soldalix.groups.logic.transport.data.TimeInfo getMonthInfo(Context context, String startDate,
            int position, int currentYear) {
        Calendar c = calendar(startOfDay(parseText(startDate)));
        // Set to the 1st before adding months, so first is always the first day of the month
        // position months later.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, position);
        Date first = c.getTime();
        // getActualMaximum gives that month's length in that year, 28 to 31.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date last = c.getTime();
        return timeInfo(first, last, format(first, PATTERN_YEAR_MONTH));
    }

    /** 两个日期所在周（周一开始）相隔的周数 */
    public static int weeksBetween(String start, String end) {
        String s = getWeekStart(parseText(start));
        String e = getWeekStart(parseText(end));
        // Both ends are Mondays, so the day count is a multiple of seven and the division is
        // exact.
        return daysBetween(null, s, e) / 7;
    }

    /** 两个日期所在月相隔的月数 */
    public static int monthsBetween(String start, String end) {
        Date s = parseText(start);
        Date e = parseText(end);
        if (s == null || e == null) {
            return 0;
        }
        Calendar cs = calendar(s);
        Calendar ce = calendar(e);
        // MONTH is zero-based, but that cancels in the difference: November to February of the
        // next year gives 12 + (1 - 10) = 3.
        return (ce.get(Calendar.YEAR) - cs.get(Calendar.YEAR)) * 12 + ce.get(Calendar.MONTH) - cs.get(Calendar.MONTH);
    }

    /**
     * 用 fmtRes（两个占位：起、止）显示一段日期；shortForm 时本年的日期不写年份。
     */
    public static String formatInterval(Context context, String start, String end, boolean shortForm, int fmtRes) {
        // fmtRes must take two format arguments, filled with the start and the end.
        return context.getString(fmtRes, intervalEnd(start, shortForm), intervalEnd(end, shortForm));
    }

    private static String intervalEnd(String text, boolean shortForm) {
        Date date = parseText(text);
        if (date == null) {
            return StringUtils.nullToEmpty(text);
        }
        // The short form is used only for dates in the actual current year.
        return shortForm && isCurrentYear(date) ? format(date, PATTERN_MONTH_DAY) : format(date, PATTERN_DATE);
    }

    // ---- 时长 ----

    /** 毫秒时长：HH:mm:ss */
    public static String formatDuration(long millis) {
        // Negative durations show as zero and hours are not capped: 3725000 ms gives 3725 s, which
        // is 01:02:05.
        long seconds = Math.max(0L, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** 秒表：以 10 毫秒为一格的计数，显示 mm:ss.SS */
    public static String formatDuration(Long ticks) {
        long value = ticks == null ? 0L : Math.max(0L, ticks);
        long seconds = value / 100;
        // Each tick is a hundredth of a second: 12345 ticks gives 123 s and 45 hundredths, which
        // is 02:03.45; minutes are not capped at 59.
        return String.format(Locale.US, "%02d:%02d.%02d", seconds / 60, seconds % 60, value % 100);
    }

    /** 记下直播开始的时刻 */
    public static void setStartTime(Context context, Date date) {
        startTime = date;
    }
}
