package com.chinamobile.mcloud.sdk.backup.wechat.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * What the WeChat backup keeps in memory between its scans (the typed file list), by key.
 */
public final class WeChatLocalDataValueUtil {

    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    private WeChatLocalDataValueUtil() {
    }

    public static Object getValue(String key) {
        return key == null ? null : VALUES.get(key);
    }

    /** Keeps the value under the key; a null value forgets the key. */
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
}
