package cn.soldalix.groups.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

/**
 * The text and date rules the screens rely on: null-safe comparisons, comma lists, the server's time
 * text both ways, lenient reading of unpadded dates, and the Monday-to-Sunday week.
 */
public class TextAndDateRulesTest {

    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, 0);
        return c.getTime();
    }

    @Test
    public void textComparisonsAreNullSafe() {
        assertTrue(StringUtils.isEqual(null, null));
        assertFalse(StringUtils.isEqual(null, ""));
        assertTrue(StringUtils.equalsText(null, ""));
        assertEquals("", StringUtils.nullToEmpty(null));
        assertTrue(StringUtils.isEmpty((CharSequence) null));
        assertTrue(StringUtils.isBlank(" \t"));
        assertFalse(StringUtils.isEmpty(" "));
    }

    @Test
    public void commaListHoldsItemsTrimmed() {
        assertTrue(StringUtils.containsItem("1062", "1046, 1062"));
        assertFalse(StringUtils.containsItem("106", "1046,1062"));
        assertFalse(StringUtils.containsItem("1046", (String) null));
    }

    @Test
    public void serverTimeTextRoundTrips() {
        Date date = DateUtils.parseServerTime(null, "2024-05-06 08:30:00");
        assertEquals(at(2024, 5, 6, 8, 30), date);
        assertEquals("2024-05-06 08:30:00", DateUtils.formatServerTime(null, date));
        assertEquals("2024-05-06", DateUtils.formatDate(date));
        assertEquals("08:30", DateUtils.formatTime(null, date));
    }

    @Test
    public void unpaddedDatesAreReadAndBadTextIsNull() {
        assertEquals(at(2024, 5, 6, 8, 0), DateUtils.parseDate("2024-5-6 8:00"));
        assertEquals(at(2024, 5, 6, 0, 0), DateUtils.parseDate("2024-05-06"));
        assertNull(DateUtils.parseDate("  "));
        assertNull(DateUtils.parseDate("tomorrow"));
        assertNull(DateUtils.parseDate("2024-13-40"));
    }

    @Test
    public void weekRunsFromMondayToSunday() {
        Date sunday = at(2024, 5, 12, 10, 0);
        assertEquals("2024-05-06", DateUtils.getWeekStart(sunday));
        assertEquals("2024-05-12", DateUtils.getWeekEnd(sunday));
        Date monday = at(2024, 5, 13, 10, 0);
        assertEquals("2024-05-13", DateUtils.getWeekStart(monday));
        assertEquals("2024-05-19", DateUtils.getWeekEnd(monday));
    }

    @Test
    public void pickerItemsCoverWholeWeeksAndMonths() {
        cn.soldalix.groups.logic.transport.data.TimeInfo week = DateUtils.getWeekInfo(null, "2024-05-12", 1, false);
        assertEquals("2024-05-13", week.getStartDate());
        assertEquals("2024-05-19", week.getEndDate());
        cn.soldalix.groups.logic.transport.data.TimeInfo month = DateUtils.getMonthInfo(null, "2024-01-31", 1, 2024);
        assertEquals("2024-02-01", month.getStartDate());
        assertEquals("2024-02-29", month.getEndDate());
        assertEquals("2024-02", month.getLabel());
        assertEquals("12-31", DateUtils.getDayInfo(null, "2024-12-30", 1, 2024).getLabel());
        assertEquals("2025-01-01", DateUtils.getDayInfo(null, "2024-12-30", 2, 2024).getLabel());
    }
}
