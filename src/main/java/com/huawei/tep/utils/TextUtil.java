package com.huawei.tep.utils;

/**
 * Text check of the cloud SDK: a(s) tells a missing value (null, or only blanks).
 */
public class TextUtil {

    private TextUtil() {
    }

    public static boolean a(String s) {
        return s == null || s.trim().length() == 0;
    }
}
