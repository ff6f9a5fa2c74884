/*
 * Lazily created singleton that keeps one context for the SDK; init must run before getContext
 * returns anything but null.
 */
package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;

/**
 * Holds the application context the SDK's resources are read through.
 */
public class CloudSdkResourcesUtil {

    private static CloudSdkResourcesUtil instance;

    private Context mContext;

    private CloudSdkResourcesUtil() {
    }

    public static CloudSdkResourcesUtil getInstance() {
        if (instance == null) {
            synchronized (CloudSdkResourcesUtil.class) {
                if (instance == null) {
                    instance = new CloudSdkResourcesUtil();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context when there is one, else the given context; a null argument
        // clears the stored context.
        mContext = context == null ? null : context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }
}
