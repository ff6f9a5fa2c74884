package cn.soldalix.groups.logic.transport.data.dd.e;

public class FreshmenReadReqHolder {

    public static class FreshmenReadRequest {

    }
}
