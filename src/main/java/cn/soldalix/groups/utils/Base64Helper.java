/*
 * Encodes bytes as one Base64 line (NO_WRAP); null input gives null.
 */
package cn.soldalix.groups.utils;

import android.util.Base64;

/**
 * Base64 编码（不换行）。
 */
public final class Base64Helper {

    private Base64Helper() {
    }

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
