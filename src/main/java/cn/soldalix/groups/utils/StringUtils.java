/*
 * Null-safe string helpers for checking emptiness, turning null into "", comparing, joining,
 * URL-encoding and checking simple formats. Many public methods are aliases that only delegate to
 * nullToEmpty, toText, trimString or isEqual, so those four methods define their behaviour. The
 * three patterns are compiled once and reused by the format checks.
 */
package cn.soldalix.groups.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.regex.Pattern;

/**
 * 字符串工具：判空、空值转换、比较、拼接。
 * All methods are null-safe: a null string counts as empty and compares equal only to null.
 */
public final class StringUtils {

    /**
     * Requires the whole string to be ASCII digits, with an optional leading minus: "-12" matches,
     * while "+5", "1.5" and "" do not.
     */
    private static final Pattern NUMBER = Pattern.compile("^-?\\d+$");
    /**
     * Six hex pairs with ':' or '-' between them; each separator is matched on its own, so mixed
     * forms such as "00:1A-2B:3C:4D:5E" also pass.
     */
    private static final Pattern MAC_ADDRESS = Pattern.compile("^([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}$");
    private static final Pattern URL = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S+$");

    private StringUtils() {
    }

    // ---- 判空 ----

    /** null 或 "" */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** null 或 toString() 为 "" */
    public static boolean isEmpty(Object value) {
        // A String argument picks the CharSequence overload; this one judges other objects by
        // their toString, so an Integer 0 is not empty because its text is "0".
        return value == null || value.toString().length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean notEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /** null、"" 或只有空白 */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        // Character.isWhitespace covers spaces, tabs and line breaks, so " \t\n" is blank, but it
        // does not treat a non-breaking space as whitespace.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    // ---- null 转 "" ----

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static String emptyIfNull(String str) {
        return nullToEmpty(str);
    }

    public static String nonNull(String str) {
        return nullToEmpty(str);
    }

    public static String getStringNotNull(String str) {
        return nullToEmpty(str);
    }

    public static String safe(String str) {
        return nullToEmpty(str);
    }

    public static String safeString(String str) {
        return nullToEmpty(str);
    }

    public static String safeText(String str) {
        return nullToEmpty(str);
    }

    public static String toDisplayText(String str) {
        return nullToEmpty(str);
    }

    public static String formatText(String str) {
        return nullToEmpty(str);
    }

    /** 对象的文字形式，null 为 "" */
    public static String toText(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static String toSafeString(Object value) {
        return toText(value);
    }

    public static String toDisplayString(Object value) {
        return toText(value);
    }

    public static String valueOf(Integer value) {
        return toText(value);
    }

    /** 日志用：null 写作 "null" */
    public static String toLogText(String str) {
        return str == null ? "null" : str;
    }

    /** 去掉首尾空白，null 为 "" */
    public static String trimString(String str) {
        return str == null ? "" : str.trim();
    }

    public static String normalize(String str) {
        return trimString(str);
    }

    public static String defaultIfEmpty(String str, String defaultStr) {
        return isEmpty(str) ? defaultStr : str;
    }

    /** 第一个非空的串；都为空时为 "" */
    public static String firstNotEmpty(String... values) {
        if (values != null) {
            for (String value : values) {
                if (!isEmpty(value)) {
                    // Returns the first element that is neither null nor empty: ("", null, "x")
                    // gives "x".
                    return value;
                }
            }
        }
        return "";
    }

    // ---- 比较 ----

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSame(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isSameValue(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isSameString(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isEqualValue(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean matches(String a, String b) {
        return isEqual(a, b);
    }

    /** 文字相同：null 与 "" 视为相同 */
    public static boolean equalsText(String a, String b) {
        // Unlike isEqual, this method treats null and "" as equal.
        return nullToEmpty(a).equals(nullToEmpty(b));
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean contains(String str, String part) {
        return str != null && part != null && str.contains(part);
    }

    /** items 是以逗号分隔的列表，判断其中是否有 item */
    public static boolean containsItem(String item, String items) {
        if (item == null || isEmpty(items)) {
            return false;
        }
        // Only the list entries are trimmed, not item: "a, b" contains "b" but not " b".
        for (String one : items.split(",")) {
            if (item.equals(one.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsItem(String item, Collection<String> items) {
        return item != null && items != null && items.contains(item);
    }

    // ---- 拼接、编码、格式 ----

    /** 依次拼接，null 段略过 */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                if (part != null) {
                    // concat("a", null, "b") gives "ab", and a null array gives "".
                    sb.append(part);
                }
            }
        }
        return sb.toString();
    }

    /** UTF-8 URL 编码（用于请求头中的中文） */
    public static String encode(String str) {
        if (str == null) {
            return null;
        }
        try {
            // URLEncoder writes a space as '+' and each non-ASCII character as %XX escapes of its
            // UTF-8 bytes.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /** 整数（可带负号） */
    public static boolean isNumber(String str) {
        return str != null && NUMBER.matcher(str).matches();
    }

    public static boolean isMacAddress(String str) {
        return str != null && MAC_ADDRESS.matcher(str).matches();
    }

    /** 带协议的地址，如 http://、https://、rtmp:// */
    public static boolean isUrl(String str) {
        // The string is trimmed before matching, so spaces around it are allowed but any space
        // inside fails.
        return str != null && URL.matcher(str.trim()).matches();
    }

    /** 网络地址（http / https），本地路径不是 */
    public static boolean isRemoteUrl(String str) {
        if (str == null) {
            return false;
        }
        String lower = str.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
