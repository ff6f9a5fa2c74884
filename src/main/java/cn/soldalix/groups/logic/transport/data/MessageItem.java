package cn.soldalix.groups.logic.transport.data;

public class MessageItem {

    public static class Data {

        public static class Item {

            public static class Params {

            }
        }
    }

    public static class Entry {

    }

    public static class Item {

        public static class Params {

        }
    }
}
