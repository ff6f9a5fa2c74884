package cn.soldalix.groups.logic.transport.data;

public class MemberCountResp {

    public static class CountData {

    }

    public static class Counts {

    }
}
