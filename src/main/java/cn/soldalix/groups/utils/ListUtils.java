/*
 * Creates an ArrayList; a negative capacity is clamped to 0 because ArrayList rejects it.
 */
package cn.soldalix.groups.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建列表。
 */
public final class ListUtils {

    private ListUtils() {
    }

    public static <T> List<T> newList(int capacity) {
        return new ArrayList<T>(Math.max(0, capacity));
    }
}
