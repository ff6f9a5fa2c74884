package com.huawei.mcs.core.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cloud SDK's settings: service addresses, client identity, thread counts and switches.
 * Text settings are read with get(key); objects and flags with getObject(key).
 */
public class SdkSettings {
    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    static {
        VALUES.put("HiCloud_TransTask_MaxTotal", "10");
        VALUES.put("HiCloud_FileTask_Threads", "2");
    }

    private SdkSettings() {
    }

    /** The setting as text, or null. */
    public static String get(String key) {
        Object v = VALUES.get(key);
        return v == null ? null : String.valueOf(v);
    }

    public static void set(String key, String value) {
        put(key, value);
    }

    public static void set(String key, int value) {
        put(key, String.valueOf(value));
    }

    public static void set(String key, Object value) {
        put(key, value);
    }

    /** The setting as it was stored, or null. */
    public static Object getObject(String key) {
        return VALUES.get(key);
    }

    public static void setBoolean(String key, boolean value) {
        put(key, value);
    }

    private static void put(String key, Object value) {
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
