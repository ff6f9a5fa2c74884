package cn.soldalix.groups.logic.transport.data;

public class LoginRegionInfo {

    public static class Account {

    }

    public static class Region {

    }
}
