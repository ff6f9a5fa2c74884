package com.chinamobile.mcloud.sdk.backup.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Number helpers of the backup SDK.
 */
public final class NumberUtils {

    private static final Random RANDOM = new SecureRandom();

    private NumberUtils() {
    }

    /** The shared random source for ids and codes. */
    public static Random getRandom() {
        return RANDOM;
    }
}
