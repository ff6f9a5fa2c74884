package com.chinamobile.mcloud.sdk.base.util;

/**
 * Number parsing that gives 0 for text that is not a number.
 */
public class NumberUtil {

    private NumberUtil() {
    }

    public static long parseLong(String s) {
        if (s == null) {
            return 0L;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
