package com.huawei.mcs.cloud.f.h;

/**
 * Text checks of the transfer code.
 */
public class b {
    private b() {
    }

    /** True when the text is null or empty. */
    public static boolean c(String s) {
        return s == null || s.length() == 0;
    }

    /** True when the text holds something. */
    public static boolean d(String s) {
        return !c(s);
    }
}
