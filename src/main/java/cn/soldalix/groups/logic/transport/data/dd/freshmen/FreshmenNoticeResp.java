package cn.soldalix.groups.logic.transport.data.dd.freshmen;

public class FreshmenNoticeResp {

    public static class Item {

        public static class Params {

        }
    }
}
