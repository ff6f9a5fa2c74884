/*
 * A process-wide key-value store shared across threads through a concurrent map; entries stay
 * until they are removed or replaced.
 */
package com.chinamobile.mcloud.sdk.base.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values the SDK's screens hand to each other in memory for the life of the process.
 */
public class CloudCacheMemoryUtil {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    private CloudCacheMemoryUtil() {
    }

    /**
     * A null value removes the key, since the concurrent map accepts no null values, and get then
     * returns null for it.
     */
    public static void put(String key, Object value) {
        if (value == null) {
            CACHE.remove(key);
        } else {
            CACHE.put(key, value);
        }
    }

    public static Object get(String key) {
        return CACHE.get(key);
    }

    /**
     * A missing key, or a value of another type such as a Long, gives defValue.
     */
    public static int get(String key, int defValue) {
        Object value = CACHE.get(key);
        return value instanceof Integer ? (Integer) value : defValue;
    }

    public static Object remove(String key) {
        return CACHE.remove(key);
    }
}
