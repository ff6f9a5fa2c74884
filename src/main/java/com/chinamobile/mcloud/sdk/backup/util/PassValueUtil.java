package com.chinamobile.mcloud.sdk.backup.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands values between screens of the process by key, where they are too large for an Intent.
 */
public final class PassValueUtil {

    private static final Map<String, Object> VALUES = new ConcurrentHashMap<String, Object>();

    private PassValueUtil() {
    }

    public static void putValue(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            VALUES.remove(key);
        } else {
            VALUES.put(key, value);
        }
    }

    public static Object getValue(String key) {
        return key == null ? null : VALUES.get(key);
    }

    public static void clearValue(String key) {
        if (key != null) {
            VALUES.remove(key);
        }
    }
}
