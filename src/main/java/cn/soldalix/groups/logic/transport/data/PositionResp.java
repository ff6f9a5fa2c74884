package cn.soldalix.groups.logic.transport.data;

public class PositionResp {

    public static class PositionItem {

    }
}
