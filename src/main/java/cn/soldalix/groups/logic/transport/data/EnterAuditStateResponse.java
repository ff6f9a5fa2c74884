package cn.soldalix.groups.logic.transport.data;

public class EnterAuditStateResponse {

    public static class Item {

        public static class Params {

        }
    }
}
