package com.chinamobile.mcloud.sdk.base.util;

import java.util.UUID;

/**
 * String checks of the SDK.
 */
public class StringUtil {

    /**
     * Characters a cloud file or catalog name may not hold.
     */
    private static final String ILLEGAL_NAME_CHARS = "\\/:*?\"<>|";

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * A new unique id (32 hex digits) for a local task.
     */
    public static String getOID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Whether a name typed for a cloud file, catalog or group holds a character the service refuses.
     */
    public static boolean isErrorCodeStr(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (ILLEGAL_NAME_CHARS.indexOf(s.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }
}
