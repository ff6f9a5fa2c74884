package cn.soldalix.groups.logic.transport.data;

public class MeetingAddressInfo {

    public static class Address {

    }
}
