/*
 * Both start methods turn the params map into a Bundle with toBundle and navigate with ARouter.
 * startActivity picks its own context from CloudSdkLifeCycleManager, while startActivityForResult
 * uses the caller's activity so the result returns there. isReception reads that same manager's
 * started count, and a null map gives an empty Bundle.
 */
package com.chinamobile.mcloud.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkLifeCycleManager;

import java.io.Serializable;
import java.util.Map;

/**
 * Opens the SDK's screens by their route path (ARouter); map entries become the intent's extras.
 */
public class ActivityUtil {

    private ActivityUtil() {
    }

    public static void startActivity(String path) {
        startActivity(path, null);
    }

    /**
     * Opens the screen from the top activity, or from the application when none is shown.
     */
    public static void startActivity(String path, Map<String, Object> params) {
        Context context = CloudSdkLifeCycleManager.getInstance().getTopActivity();
        if (context == null) {
            // With no activity shown, the application context is used; ARouter adds
            // FLAG_ACTIVITY_NEW_TASK whenever the context is not an Activity.
            context = CloudSdkApplication.getInstance().getGlobalContext();
        }
        ARouter.getInstance().build(path).with(toBundle(params)).navigation(context);
    }

    public static void startActivityForResult(Activity activity, String path, Map<String, Object> params, int requestCode) {
        // The result comes back to this activity's onActivityResult with requestCode.
        ARouter.getInstance().build(path).with(toBundle(params)).navigation(activity, requestCode);
    }

    /**
     * Whether the application is in the foreground.
     */
    public static boolean isReception(Context context) {
        return CloudSdkLifeCycleManager.getInstance().appIsForeground();
    }

    private static Bundle toBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();
        if (params == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Order matters: String and the boxed numbers are Serializable too, so they are tested
            // first to keep their types. {"n": 2} gives putInt("n", 2), not putSerializable, and a
            // value that is both Parcelable and Serializable goes in as Parcelable.
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) value);
            } else if (value != null) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
