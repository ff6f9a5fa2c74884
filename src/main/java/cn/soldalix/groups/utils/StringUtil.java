/*
 * Forwards each call to the StringUtils method of the same name, except equals, which goes to
 * StringUtils.isEqual, so null handling follows StringUtils.
 */
package cn.soldalix.groups.utils;

/**
 * 字符串判空与比较（同 {@link StringUtils}）。
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(CharSequence str) {
        return StringUtils.isEmpty(str);
    }

    public static String nullToEmpty(String str) {
        return StringUtils.nullToEmpty(str);
    }

    public static boolean equals(String a, String b) {
        return StringUtils.isEqual(a, b);
    }
}
