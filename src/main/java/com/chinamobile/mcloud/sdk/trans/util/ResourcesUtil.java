package com.chinamobile.mcloud.sdk.trans.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.chinamobile.mcloud.sdk.base.util.CloudSdkResourcesUtil;

/**
 * Reads the transfer screens' resources through the SDK's application context.
 */
public class ResourcesUtil {

    private ResourcesUtil() {
    }

    /** The string, or "" before the SDK is initialised. */
    public static String getString(int id) {
        Context context = CloudSdkResourcesUtil.getInstance().getContext();
        return context == null ? "" : context.getString(id);
    }

    /** The colour, or 0 before the SDK is initialised. */
    public static int getColor(int id) {
        Context context = CloudSdkResourcesUtil.getInstance().getContext();
        return context == null ? 0 : ContextCompat.getColor(context, id);
    }

    /** The drawable, or null before the SDK is initialised. */
    public static Drawable getDrawable(int id) {
        Context context = CloudSdkResourcesUtil.getInstance().getContext();
        return context == null ? null : ContextCompat.getDrawable(context, id);
    }
}
