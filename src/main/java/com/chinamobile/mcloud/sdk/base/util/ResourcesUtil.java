package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;

/**
 * Reads the SDK's resources without a screen at hand.
 */
public class ResourcesUtil {

    private ResourcesUtil() {
    }

    /**
     * The string, or "" before the SDK is initialised.
     */
    public static String getString(int id) {
        Context context = CloudSdkResourcesUtil.getInstance().getContext();
        return context == null ? "" : context.getString(id);
    }
}
