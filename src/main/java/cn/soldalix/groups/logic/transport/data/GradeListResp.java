package cn.soldalix.groups.logic.transport.data;

public class GradeListResp {

    public static class Item {

        public static class Params {

        }
    }
}
