package cn.soldalix.groups.logic.transport.data;

public class EnterAuditListResponse {

    public static class Item {

        public static class Params {

        }
    }
}
