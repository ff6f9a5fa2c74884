/*
 * Creates empty ArrayLists, with or without a presized capacity. create is newList(int) under
 * another name.
 */
package cn.soldalix.groups.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建空列表（ArrayList），capacity 为预计的元素个数。
 */
public final class FragmentListFactory {

    private FragmentListFactory() {
    }

    public static <T> List<T> newList() {
        return new ArrayList<T>();
    }

    public static <T> List<T> newList(int capacity) {
        // A negative capacity, which ArrayList would reject with IllegalArgumentException, is
        // clamped to 0. For example, -5 gives an empty list with capacity 0.
        return new ArrayList<T>(Math.max(0, capacity));
    }

    public static <T> List<T> create(int capacity) {
        return newList(capacity);
    }

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }

    public static <T> ArrayList<T> newArrayList(int capacity) {
        return new ArrayList<T>(Math.max(0, capacity));
    }
}
