package cn.soldalix.groups.logic.transport.data;

public class VVisionResp {
    // TODO hasMore(): MonitoringSettingFragment.java:95 if (resp.hasMore()) {

    public static class DataItem {

    }

    public static class GroupInfo {

    }

    public static class Place {

    }

    public static class Recording {

    }
}
