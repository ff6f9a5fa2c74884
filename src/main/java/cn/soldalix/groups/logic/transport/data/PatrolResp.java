/*
 * Wraps one patrol result item that Gson parses from JSON. PatrolResultInfo carries the item id,
 * position, title and status, and only the status can be changed after parsing.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class PatrolResp {

    public static class PatrolResultInfo {
        private String itemId;
        private String position;
        private String status;
        private String title;

        /**
         * Returns null instead of throwing when the JSON does not fit this shape, so callers must
         * check for null before calling any getter.
         */
        public static PatrolResultInfo fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, PatrolResultInfo.class);
            } catch (Exception e) {
                return null;
            }
        }

        public String getItemId() {
            return itemId;
        }

        public String getPosition() {
            return position;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }
    }
}
