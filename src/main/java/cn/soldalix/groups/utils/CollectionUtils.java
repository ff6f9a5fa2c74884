/*
 * Sizes a HashMap to hold expectedSize entries under load factor 0.75: 12 gives capacity 17, never
 * below 4.
 */
package cn.soldalix.groups.utils;

import java.util.HashMap;

/**
 * 新建集合。
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** 放得下 expectedSize 项而不扩容的 HashMap */
    public static <K, V> HashMap<K, V> newHashMap(int expectedSize) {
        return new HashMap<K, V>(Math.max(4, (int) (expectedSize / 0.75f) + 1));
    }
}
