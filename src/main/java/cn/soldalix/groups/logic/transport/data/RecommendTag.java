/*
 * A tag that points at a recommended target by an id and a type, both strings. fromJson returns
 * null instead of throwing on bad input.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class RecommendTag {
    private String id;
    private String type;

    public static RecommendTag fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, RecommendTag.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
