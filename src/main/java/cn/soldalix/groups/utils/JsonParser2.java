/*
 * Thin helpers over Gson's JsonParser and JsonObject that accept a null object instead of
 * throwing.
 */
package cn.soldalix.groups.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * JSON 解析与取字段。
 */
public final class JsonParser2 {

    private JsonParser2() {
    }

    /** 解析；null 或空串为 JsonNull */
    public static JsonElement parse(String json) {
        // Input that StringUtils.isBlank accepts gives JsonNull instead of going to Gson;
        // malformed text still throws from Gson's parser.
        if (StringUtils.isBlank(json)) {
            return JsonNull.INSTANCE;
        }
        return JsonParser.parseString(json);
    }

    public static JsonElement parseJson(String json) {
        return parse(json);
    }

    /** 字段存在且不是 null */
    public static Boolean has(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull();
    }

    public static boolean hasMember(JsonObject object, String name) {
        return has(object, name);
    }

    /**
     * Unlike has, a member present as JSON null comes back as JsonNull; a missing member or null
     * object gives null.
     */
    public static JsonElement get(JsonObject object, String name) {
        return object == null ? null : object.get(name);
    }

    public static JsonElement getMember(JsonObject object, String name) {
        return get(object, name);
    }

    /** 字段的文字；没有或为 null 时为 null */
    public static String getString(JsonObject object, String name) {
        if (!has(object, name)) {
            return null;
        }
        JsonElement e = object.get(name);
        // Primitives give their plain text, e.g. the number 12 gives "12" and true gives "true";
        // objects and arrays give their JSON text.
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
