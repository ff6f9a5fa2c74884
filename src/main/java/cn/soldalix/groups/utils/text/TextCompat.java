/*
 * Checks two strings for equality by passing them straight to StringUtils.isEqual, with no logic
 * of its own.
 */
package cn.soldalix.groups.utils.text;

import cn.soldalix.groups.utils.StringUtils;

/**
 * 文字比较（null 只等于 null）。
 */
public final class TextCompat {

    private TextCompat() {
    }

    public static boolean isEqual(String a, String b) {
        return StringUtils.isEqual(a, b);
    }
}
