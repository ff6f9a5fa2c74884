/*
 * Compares two strings by handing both to StringUtils.isEqual, adding no logic of its own.
 */
package cn.soldalix.groups.utils.objects;

import cn.soldalix.groups.utils.StringUtils;

/**
 * 值比较（null 只等于 null）。
 */
public final class ValueUtils {

    private ValueUtils() {
    }

    public static boolean isEqual(String a, String b) {
        return StringUtils.isEqual(a, b);
    }
}
