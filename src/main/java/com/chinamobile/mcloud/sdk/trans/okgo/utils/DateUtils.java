package com.chinamobile.mcloud.sdk.trans.okgo.utils;

import java.util.Locale;

/**
 * Time texts of the transfer screens.
 */
public class DateUtils {

    private DateUtils() {
    }

    /** A duration in milliseconds as "mm:ss" (minutes may pass 59), e.g. 83000 gives "01:23". */
    public static String timeParse(long duration) {
        long seconds = Math.max(0, Math.round(duration / 1000.0));
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
