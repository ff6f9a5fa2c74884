package com.chinamobile.mcloud.sdk.common.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Text helpers of the SDK's screens.
 */
public class CloudSdkStringUtil {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    private CloudSdkStringUtil() {
    }

    /**
     * Equal texts, null equal only to null.
     */
    public static boolean safeEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * An 11-digit mobile number starting with 1.
     */
    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    /**
     * Hides the middle of a number: "13812345678" with "*" gives "138****5678". Texts shorter than
     * eight characters come back unchanged.
     */
    public static String fuzzySensitiveText(String text, String mask) {
        if (text == null || text.length() < 8) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, 3));
        for (int i = 3; i < text.length() - 4; i++) {
            sb.append(mask);
        }
        return sb.append(text.substring(text.length() - 4)).toString();
    }
}
