package cn.soldalix.groups.logic.transport.data;

public class TodoListResp {

    public static class Item {

        public static class Params {

        }
    }
}
