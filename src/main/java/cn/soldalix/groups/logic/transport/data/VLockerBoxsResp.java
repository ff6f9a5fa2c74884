package cn.soldalix.groups.logic.transport.data;

public class VLockerBoxsResp {

    public static class Box {

    }
}
