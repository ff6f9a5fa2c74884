package com.huawei.mcs.cloud.trans.util;

/**
 * Text checks of the transfer code.
 */
public class TransStringUtil {
    private TransStringUtil() {
    }

    /** True when the text is null or empty. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True when the text holds something. */
    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
