package cn.soldalix.groups.logic.transport.data;

public class PayInfoResp {

    public static class PayInfo {

    }
}
