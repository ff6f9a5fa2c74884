/*
 * Parses RFC 2445 duration text into a sign and per-unit fields, and getMillis turns those fields
 * into milliseconds. parse must run before getMillis. Each parse first resets every field, so a
 * parse that throws leaves zeros or partial values rather than the previous duration.
 */
package com.chinamobile.mcloud.sdk.backup.bean.sms;

import java.text.ParseException;

/**
 * A calendar duration in the RFC 2445 form ("P1D", "PT1H30M", "-P2W", "P1DT2H3M4S").
 */
public class Duration {

    private int sign = 1;
    private int weeks;
    private int days;
    private int hours;
    private int minutes;
    private int seconds;

    /** Reads the text; throws when it is not a duration. */
    public void parse(String text) throws ParseException {
        // The reset keeps values from an earlier parse out of this one.
        sign = 1;
        weeks = days = hours = minutes = seconds = 0;
        if (text == null) {
            throw new ParseException("null duration", 0);
        }
        String s = text.trim();
        int i = 0;
        int len = s.length();
        if (len == 0) {
            throw new ParseException("empty duration", 0);
        }
        char c = s.charAt(0);
        if (c == '-') {
            sign = -1;
            i++;
        } else if (c == '+') {
            i++;
        }
        // Text that is only a sign, such as "-", or that lacks the leading P fails here.
        if (i >= len || s.charAt(i) != 'P') {
            throw new ParseException("duration must start with P: " + text, i);
        }
        i++;
        boolean time = false;
        boolean any = false;
        int n = 0;
        boolean digits = false;
        // Digits build up in n until a unit letter takes them. Before T only W and D are accepted;
        // after T only H, M and S. For example, "P1DT2H" reads 1 then D to set days=1, then T,
        // then 2 then H to set hours=2.
        for (; i < len; i++) {
            c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                n = n * 10 + (c - '0');
                digits = true;
            } else if (c == 'T') {
                // "P1T2H" fails here because the 1 has no unit.
                if (digits) {
                    throw new ParseException("unit missing before T: " + text, i);
                }
                time = true;
            } else {
                if (!digits) {
                    throw new ParseException("number missing before " + c + ": " + text, i);
                }
                // A repeated unit overwrites the earlier one, so "P1D2D" gives 2 days. Units
                // before or after T may come in any order.
                if (c == 'W' && !time) {
                    weeks = n;
                } else if (c == 'D' && !time) {
                    days = n;
                } else if (c == 'H' && time) {
                    hours = n;
                } else if (c == 'M' && time) {
                    minutes = n;
                } else if (c == 'S' && time) {
                    seconds = n;
                } else {
                    throw new ParseException("unexpected " + c + " in duration: " + text, i);
                }
                any = true;
                n = 0;
                digits = false;
            }
        }
        // "P" and "PT" fail because no unit was read. "P5" fails because its digits are still
        // pending at the end.
        if (!any || digits) {
            throw new ParseException("incomplete duration: " + text, len);
        }
    }

    /** The duration in milliseconds (negative for a "-" duration). */
    public long getMillis() {
        // Example: "PT1H30M" gives (1*60+30)*60 = 5400 seconds, so getMillis returns 5,400,000.
        // The long literals keep the whole product in long arithmetic.
        long total = (((weeks * 7L + days) * 24L + hours) * 60L + minutes) * 60L + seconds;
        // sign is always 1 or -1, as set by parse.
        return sign * total * 1000L;
    }
}
