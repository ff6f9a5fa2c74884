/*
 * Reply whose data holds a list of items, each with a name, type, action and count, plus a Params
 * block of a group, id, message id, date range and time type. Every level is read only through
 * getters, except timeType.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class HistoryMessageResp extends BaseResp {
    /**
     * data, items and params may each be null when the reply omits them, so code walking data,
     * then items, then params must check each level.
     */
    private HistoryMessageResp.Data data;

    public static class Data {
        private List<HistoryMessageResp.Data.Item> items;

        public static class Item {
            private String action;
            /**
             * count is text, not a number, so callers parse it themselves.
             */
            private String count;
            private String name;
            private HistoryMessageResp.Data.Item.Params params;
            private String type;

            public static class Params {
                private String endDate;
                private String groupId;
                private String id;
                private String msgId;
                private String startDate;
                /**
                 * timeType is public and has no getter, unlike its private siblings, so it is read
                 * directly.
                 */
                public String timeType;

                public String getEndDate() {
                    return endDate;
                }

                public String getGroupId() {
                    return groupId;
                }

                public String getId() {
                    return id;
                }

                public String getMsgId() {
                    return msgId;
                }

                public String getStartDate() {
                    return startDate;
                }
            }

            public String getAction() {
                return action;
            }

            public String getCount() {
                return count;
            }

            public String getName() {
                return name;
            }

            public HistoryMessageResp.Data.Item.Params getParams() {
                return params;
            }

            public String getType() {
                return type;
            }
        }

        public List<HistoryMessageResp.Data.Item> getItems() {
            return items;
        }
    }

    public HistoryMessageResp.Data getData() {
        return data;
    }
}
