/*
 * Wraps a category id in an item, which the caller fills only through setters, and serializes the
 * wrapper with toJson.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class ReportCategoryData {
    private ReportCategoryData.Item item;

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public static class Item {
        /**
         * Boxed, so an id that is never set stays null rather than 0.
         */
        private Long categoryId;

        public static class Params {

        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }
    }

    public void setItem(ReportCategoryData.Item item) {
        this.item = item;
    }
}
