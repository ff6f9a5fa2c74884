/*
 * Holds a title read from JSON by fromJson, which returns null instead of throwing when Gson fails
 * on the input.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class ExtraInfo {
    private String title;

    public static ExtraInfo fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, ExtraInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getTitle() {
        return title;
    }
}
