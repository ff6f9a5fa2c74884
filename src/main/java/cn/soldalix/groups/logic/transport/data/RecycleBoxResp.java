package cn.soldalix.groups.logic.transport.data;

public class RecycleBoxResp {

    public static class Item {

        public static class Params {

        }
    }
}
