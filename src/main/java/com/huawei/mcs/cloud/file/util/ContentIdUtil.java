package com.huawei.mcs.cloud.file.util;

/**
 * Checks of the cloud's content ids.
 */
public class ContentIdUtil {
    private ContentIdUtil() {
    }

    /** A content id is a non-blank token of letters, digits, '_' and '-' (no path separators). */
    public static boolean isValid(String contentId) {
        if (contentId == null || contentId.trim().length() == 0) {
            return false;
        }
        for (int i = 0; i < contentId.length(); i++) {
            char c = contentId.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-')) {
                return false;
            }
        }
        return true;
    }
}
