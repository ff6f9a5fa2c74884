package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Summary reply holding a list of SummaryItem entries, each a read-only record of ids, a count and
 * several text fields that Gson fills from the reply.
 */
public class ClientSummary extends BaseResp {
    private List<ClientSummary.SummaryItem> items;

    public static class SummaryItem {
        /**
         * bizId and typeId are boxed Longs and count is a boxed Integer, so each is null when the
         * reply omits it.
         */
        private Long bizId;
        private Integer count;
        private String key;
        private String msgType;
        private String name;
        private String text;
        private String title;
        private Long typeId;
        private String value;

        public Long getBizId() {
            return bizId;
        }

        public Integer getCount() {
            return count;
        }

        public String getKey() {
            return key;
        }

        public String getMsgType() {
            return msgType;
        }

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public Long getTypeId() {
            return typeId;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Null, not empty, when the reply has no items key; iterate only after a null check.
     */
    public List<ClientSummary.SummaryItem> getItems() {
        return items;
    }
}
