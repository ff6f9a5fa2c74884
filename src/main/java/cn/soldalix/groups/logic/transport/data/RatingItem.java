/*
 * A rating item with a name and a score, optionally nesting a dormitory rating of the same type.
 * It is parsed from JSON and gives null on failure.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class RatingItem {
    private String name;
    /**
     * Primitive, so a missing score reads as 0.
     */
    private float score;
    public RatingItem dormitoryRating;
    public String id;

    public static RatingItem fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, RatingItem.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public float getScore() {
        return score;
    }
}
