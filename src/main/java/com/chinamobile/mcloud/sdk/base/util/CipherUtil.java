package com.chinamobile.mcloud.sdk.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the login answer, which the service seals with a key both sides derive from the login
 * secrets: AES (ECB, PKCS#5 padding) under the key's text bytes (16, 24 or 32 of them), Base64.
 */
public class CipherUtil {

    private static final String TAG = "CipherUtil";

    private CipherUtil() {
    }

    /**
     * The plain text, or null when it can't be opened with this key.
     */
    public static String decrypt(String key, String data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.e(TAG, "decrypt failed: " + e.getMessage());
            return null;
        }
    }
}
