package com.huawei.mcs.util;

import android.util.Base64;

/**
 * Base64 of the cloud SDK.
 */
public class Base64Util {
    private Base64Util() {
    }

    /** Decodes Base64 text with the android.util.Base64 flags given. */
    public static byte[] decode(String text, int flags) {
        return Base64.decode(text, flags);
    }
}
