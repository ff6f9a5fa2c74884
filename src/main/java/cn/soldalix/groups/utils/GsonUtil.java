/*
 * Hands out the Gson from JsonUtils.getGson and adds nothing of its own.
 */
package cn.soldalix.groups.utils;

import com.google.gson.Gson;

/**
 * 应用的 Gson（即 {@link JsonUtils#getGson()}）。
 */
public final class GsonUtil {

    private GsonUtil() {
    }

    public static Gson getGson() {
        return JsonUtils.getGson();
    }
}
