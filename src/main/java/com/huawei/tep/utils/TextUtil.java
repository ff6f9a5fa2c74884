package com.huawei.tep.utils;

/**
 * Text check of the cloud SDK: isBlank(s) tells a missing value (null, or only blanks).
 */
public class TextUtil {

    private TextUtil() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
