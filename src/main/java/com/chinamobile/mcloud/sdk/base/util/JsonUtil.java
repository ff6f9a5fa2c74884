package com.chinamobile.mcloud.sdk.base.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * JSON of the SDK's requests and answers (Gson, field names as declared).
 */
public class JsonUtil {

    private static final String TAG = "JsonUtil";
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String object2JsonString(Object object) {
        return GSON.toJson(object);
    }

    /**
     * The object read from the text, or null when the text is empty or not JSON of that type.
     */
    public static <T> T parseJsonObject(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            Logger.e(TAG, "parseJsonObject failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the body of an HTTP answer as JSON; null when there is no body or it can't be read.
     */
    public static <T> T parseObject(Response response, Class<T> clazz) {
        if (response == null) {
            return null;
        }
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        try {
            return parseJsonObject(body.string(), clazz);
        } catch (IOException e) {
            Logger.e(TAG, "parseObject failed: " + e.getMessage());
            return null;
        }
    }
}
