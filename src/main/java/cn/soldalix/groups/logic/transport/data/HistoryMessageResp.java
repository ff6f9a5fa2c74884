package cn.soldalix.groups.logic.transport.data;

public class HistoryMessageResp {

    public static class Data {

        public static class Item {

            public static class Params {

            }
        }
    }
}
