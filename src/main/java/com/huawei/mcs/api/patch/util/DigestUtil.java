/*
 * Computes the MD5 of a string's UTF-8 bytes as 32 lower-case hex characters; dirDigest applies
 * the same digest to a directory path.
 */
package com.huawei.mcs.api.patch.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of the cloud SDK (MD5, lower-case hex).
 */
public class DigestUtil {
    private DigestUtil() {
    }

    /** Digest of a directory's path. */
    public static String dirDigest(String path) {
        return md5(path);
    }

    /** MD5 of the text. */
    public static String md5(String text) {
        // Null in gives null out rather than an exception.
        if (text == null) {
            return null;
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte x : d) {
                // x & 0xff turns the signed byte into 0–255, e.g. -16 becomes 240 and prints "f0".
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this is not expected to occur.
            throw new IllegalStateException(e);
        }
    }
}
