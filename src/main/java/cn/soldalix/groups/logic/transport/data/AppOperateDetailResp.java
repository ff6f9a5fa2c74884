/*
 * Maps the reply as data.items. Each Item names a key and a type, plus an optional Detail with id,
 * msgId, name and value. Callers walk getData().getItems(). There are only getters, so the object
 * is filled by parsing alone.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Operation details of an app: a list of entries, each opening either its history or a detail.
 */
public class AppOperateDetailResp extends BaseResp {
    private Data data;

    public static class Data {
        private List<Item> items;

        public List<Item> getItems() {
            return items;
        }
    }

    public static class Item {
        private String key;
        private String type;
        private Detail detail;

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public Detail getDetail() {
            return detail;
        }
    }

    public static class Detail {
        private String id;
        private String msgId;
        private String name;
        private String value;

        public String getId() {
            return id;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Null when the reply has no data object, so check it before calling getItems.
     */
    public Data getData() {
        return data;
    }
}
