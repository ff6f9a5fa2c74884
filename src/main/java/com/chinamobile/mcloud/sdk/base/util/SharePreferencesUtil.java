package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkAppConfig;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;

/**
 * The SDK's settings, kept in one SharedPreferences file of the host application. Objects are kept
 * as JSON. Before CloudSdkApplication.init, reads give the default and writes are dropped.
 */
public class SharePreferencesUtil {

    private SharePreferencesUtil() {
    }

    private static SharedPreferences prefs() {
        Context context = CloudSdkApplication.getInstance().getGlobalContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(CloudSdkAppConfig.KEY_SHARE_PREFERENCES_DEFAULT, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        SharedPreferences sp = prefs();
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = prefs();
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences sp = prefs();
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences sp = prefs();
        return sp == null ? defValue : sp.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    public static <T> T getObject(String key, Class<T> clazz) {
        String json = getString(key, null);
        if (json == null || json.length() == 0) {
            return null;
        }
        return JsonUtil.parseJsonObject(json, clazz);
    }

    public static void putObject(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            putString(key, JsonUtil.object2JsonString(value));
        }
    }

    public static void remove(String key) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }
}
