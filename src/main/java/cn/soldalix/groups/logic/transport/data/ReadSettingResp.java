/*
 * Carries reading setting items, each with a flag, an id, a name and a type, plus a request
 * object. The items come from JSON, and only their flag can be changed in place. The caller builds
 * the request through setters with a category, a group number and the selected ids, then attaches
 * it with setRequest.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ReadSettingResp extends BaseResp {
    private List<ReadSettingItem> items;
    private ReadSettingResp.ReadSettingRequest request;

    public static class ReadSettingItem {
        /**
         * 1 (selected) or 0, as Constants.AnswerFlags.
         */
        private Integer flag;
        private String id;
        private String name;
        private String type;

        public Integer getFlag() {
            return flag;
        }

        /**
         * Changes the flag in place, so an item selected on screen carries 1 when the items are
         * read back.
         */
        public void setFlag(Integer flag) {
            this.flag = flag;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }

    public static class ReadSettingRequest {
        private Long categoryId;
        private String groupNumber;
        /**
         * A single string rather than a list, so the caller must join all selected ids into it
         * before setting it.
         */
        private String selectedIds;

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setSelectedIds(String selectedIds) {
            this.selectedIds = selectedIds;
        }
    }

    public List<ReadSettingItem> getItems() {
        return items;
    }

    public void setRequest(ReadSettingResp.ReadSettingRequest request) {
        this.request = request;
    }
}
