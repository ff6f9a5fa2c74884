package cn.soldalix.groups.logic.transport.data.dd.e;

public class FreshmenNoticeResp {

    public static class Item {

        public static class Params {

        }
    }
}
