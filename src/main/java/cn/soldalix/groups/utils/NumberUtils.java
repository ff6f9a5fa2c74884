/*
 * Null-safe handling of boxed numbers and numeric text. Nulls become 0, false or a caller's
 * default, and text that does not parse becomes 0 instead of throwing. Several methods are aliases
 * of one another.
 */
package cn.soldalix.groups.utils;

/**
 * 数值的空值处理：null 当作 0 / false / 默认值。
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    public static Integer orZero(Integer value) {
        return value == null ? Integer.valueOf(0) : value;
    }

    public static Long orZero(Long value) {
        return value == null ? Long.valueOf(0L) : value;
    }

    public static Double orZero(Double value) {
        return value == null ? Double.valueOf(0d) : value;
    }

    public static Float orZero(Float value) {
        return value == null ? Float.valueOf(0f) : value;
    }

    public static Long nonNull(Long value) {
        return orZero(value);
    }

    public static Long nullToZero(Long value) {
        return orZero(value);
    }

    public static Boolean orFalse(Boolean value) {
        return value == null ? Boolean.FALSE : value;
    }

    /** A number kept as text (a stored type ...); 0 when it is not one. */
    public static int toInt(String value) {
        // The pattern allows an optional minus and at most nine digits, so parseInt cannot
        // overflow. "1234567890", "+5" and "1.0" all give 0, while " 42 " gives 42 after trimming.
        if (value == null || !value.trim().matches("-?\\d{1,9}")) {
            return 0;
        }
        return Integer.parseInt(value.trim());
    }

    public static int toInt(Integer value) {
        return value == null ? 0 : value;
    }

    public static int valueOrZero(Integer value) {
        return value == null ? 0 : value;
    }

    public static int nonNullInt(Integer value, int defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static float nonNullFloat(Float value, float defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static double getOrDefault(Double value, double defaultValue) {
        return value == null ? defaultValue : value;
    }

    /** 数字文字转 Double；空或不是数字为 0 */
    public static Double toDouble(String value) {
        if (StringUtils.isBlank(value)) {
            return 0d;
        }
        try {
            // Double.valueOf also accepts forms such as "1e3", "NaN" or "Infinity"; only text it
            // rejects becomes 0.
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /** 计数文字：空为 "0" */
    /** A count as shown: never below 0. */
    public static int toCount(int value) {
        // Example: -3 is shown as 0.
        return Math.max(0, value);
    }

    public static String toCount(String value) {
        // Null or blank text gives "0"; other text is only trimmed and is not checked to be a
        // number.
        return StringUtils.isBlank(value) ? "0" : value.trim();
    }

    /** "1" 表示选中 */
    public static boolean isSelected(String value) {
        // Null, or any text other than exactly "1" (" 1" or "01", for example), counts as not
        // selected.
        return "1".equals(value);
    }
}
