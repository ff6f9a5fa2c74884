package cn.soldalix.groups.logic.transport.data;

public class TipResp {

    public static class Entry {

    }
}
