package cn.soldalix.groups.logic.transport.data;

public class RangeListResponse {

    public static class RangeItem {

    }
}
