package com.chinamobile.mcloud.sdk.base.util;

/**
 * Tells a second click that follows the last one too quickly.
 */
public class DoubleClickUtil {

    private static final long DEFAULT_INTERVAL = 500L;
    private static long lastClickTime;

    private DoubleClickUtil() {
    }

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    /**
     * True when this click comes within interval ms of the last accepted one; an accepted click
     * becomes the new last one.
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
