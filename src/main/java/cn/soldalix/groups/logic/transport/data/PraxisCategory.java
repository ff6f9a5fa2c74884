/*
 * Holds practice categories grouped by type and converts the whole structure to and from JSON
 * through the shared Gson instance. fromJson and parse have identical bodies, and both return null
 * when parsing throws. toJson writes the current groups out under the same field names that
 * parsing reads, so an object can be parsed, edited through the setters and serialized again.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class PraxisCategory {
    private List<PraxisCategory.CategoryGroup> groups;

    public static PraxisCategory fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, PraxisCategory.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same body as fromJson, so either one can be called; both give null for malformed input.
     */
    public static PraxisCategory parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, PraxisCategory.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * One type label together with the categories listed under it.
     */
    public static class CategoryGroup {
        private List<CategoryResp.Category> categories;
        private String type;

        public List<CategoryResp.Category> getCategories() {
            return categories;
        }

        public void setCategories(List<CategoryResp.Category> categories) {
            this.categories = categories;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public List<PraxisCategory.CategoryGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<PraxisCategory.CategoryGroup> groups) {
        this.groups = groups;
    }
}
