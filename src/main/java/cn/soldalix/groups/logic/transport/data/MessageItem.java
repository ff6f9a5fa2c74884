/*
 * Declares three shapes of a message entry, Data, Entry and Item. Each carries the same three
 * public string fields: content, creation time and group id. The Params classes nested under
 * Data.Item and Item declare no fields at all.
 */
package cn.soldalix.groups.logic.transport.data;

public class MessageItem {

    public static class Data {
        public String content;
        public String createTime;
        public String groupId;

        public static class Item {

            public static class Params {

            }
        }
    }

    public static class Entry {
        public String content;
        public String createTime;
        public String groupId;
    }

    public static class Item {
        public String content;
        public String createTime;
        public String groupId;

        public static class Params {

        }
    }
}
