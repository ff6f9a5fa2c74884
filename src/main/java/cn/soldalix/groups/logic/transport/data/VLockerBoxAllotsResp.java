package cn.soldalix.groups.logic.transport.data;

public class VLockerBoxAllotsResp {

    public static class Allot {

    }
}
