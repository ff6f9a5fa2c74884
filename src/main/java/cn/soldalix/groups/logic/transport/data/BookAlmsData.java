/*
 * Reads a message's book donation card from JSON into BookInfo, whose title, quantity and amount
 * are kept as strings exactly as sent.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * Book donation card of a message.
 */
public class BookAlmsData {

    public static class BookInfo {
        /**
         * Only parsing fills these fields, since there are no setters.
         */
        private String title;
        private String quantity;
        private String amount;

        public static BookInfo fromJson(String json) {
            // Returns null when parsing throws rather than passing the exception on.
            try {
                return JsonUtils.getGson().fromJson(json, BookInfo.class);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Same as fromJson.
         */
        public static BookInfo parse(String json) {
            return fromJson(json);
        }

        public String getTitle() {
            return title;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getAmount() {
            return amount;
        }
    }
}
