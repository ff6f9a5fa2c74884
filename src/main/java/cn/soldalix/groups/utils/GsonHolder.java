/*
 * Hands out the Gson from JsonUtils.getGson and adds nothing of its own.
 */
package cn.soldalix.groups.utils;

import com.google.gson.Gson;

/**
 * 应用的 Gson（即 {@link JsonUtils#getGson()}）。
 */
public final class GsonHolder {

    private GsonHolder() {
    }

    public static Gson getGson() {
        return JsonUtils.getGson();
    }
}
