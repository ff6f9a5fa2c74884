/*
 * Reads a model essay's title, author name and author description from JSON. fromJson returns null
 * instead of throwing on text it cannot map, and the getters only read.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class ModelEssayInfo {
    private String authorDesc;
    private String authorName;
    private String title;

    public static ModelEssayInfo fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, ModelEssayInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getAuthorDesc() {
        return authorDesc;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getTitle() {
        return title;
    }
}
