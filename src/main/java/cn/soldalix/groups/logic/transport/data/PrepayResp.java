package cn.soldalix.groups.logic.transport.data;

public class PrepayResp {

    public static class PrepayOrder {

    }
}
