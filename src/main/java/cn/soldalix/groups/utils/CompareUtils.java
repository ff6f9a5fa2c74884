/*
 * CompareUtils.Strings passes both strings to StringUtils.isEqual unchanged.
 */
package cn.soldalix.groups.utils;

/**
 * 比较。
 */
public final class CompareUtils {

    private CompareUtils() {
    }

    /** 字符串比较（null 只等于 null） */
    public static final class Strings {

        private Strings() {
        }

        public static boolean isEqual(String a, String b) {
            return StringUtils.isEqual(a, b);
        }
    }
}
