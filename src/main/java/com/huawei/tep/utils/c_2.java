package com.huawei.tep.utils;

/**
 * Text check of the cloud SDK: a(s) tells a missing value (null, or only blanks).
 */
public class c_2 {

    private c_2() {
    }

    public static boolean a(String s) {
        return s == null || s.trim().length() == 0;
    }
}
