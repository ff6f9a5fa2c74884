/*
 * Holds an app's name read from JSON; parse gives null for null input or for any exception Gson
 * throws.
 */
package cn.soldalix.groups.logic.model;

import cn.soldalix.groups.utils.JsonUtils;

public class AppExtra {
    private String name;

    public static AppExtra parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, AppExtra.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }
}
