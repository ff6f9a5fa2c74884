package cn.soldalix.groups.utils;

import com.google.gson.Gson;

/**
 * The one Gson the app reads and writes its JSON with (beans, caches, request bodies).
 */
public final class JsonUtils {

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static Gson getInstance() {
        return GSON;
    }
}
