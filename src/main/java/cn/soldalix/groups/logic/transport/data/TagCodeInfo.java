/*
 * Groups two tag-code types. BookInfo is filled by setters, turned into JSON with toJson and
 * rebuilt with parse. ValueInfo is a read-only pair of a name and a value.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class TagCodeInfo {

    public static class BookInfo {
        /**
         * A primitive long, so it holds 0 when never set, unlike the boxed id, which stays null.
         */
        private long groupId;
        private Long id;
        private String tagCode;
        private String type;
        private String value;

        /**
         * Returns null for text that fails to parse and for any other exception thrown, so null is
         * the only failure signal.
         */
        public static BookInfo parse(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, BookInfo.class);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Serializes the current field values, so the setters must run first for the JSON to carry
         * them.
         */
        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setTagCode(String tagCode) {
            this.tagCode = tagCode;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static class ValueInfo {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
