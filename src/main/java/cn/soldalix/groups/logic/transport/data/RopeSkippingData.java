package cn.soldalix.groups.logic.transport.data;

public class RopeSkippingData {

    public static class RopeSkippingHistory {

    }
}
