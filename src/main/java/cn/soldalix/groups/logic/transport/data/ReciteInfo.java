/*
 * Recitation info read from JSON: a media description, a recite type and a list of recite type
 * categories. fromJson returns null when parsing fails.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;
import java.util.List;

public class ReciteInfo {
    public static ReciteInfo fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, ReciteInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
    private Media description;
    private String reciteType;
    public List<CategoryResp.Category> reciteTypes;

    public Media getDescription() {
        return description;
    }

    public String getReciteType() {
        return reciteType;
    }
}
