package cn.soldalix.groups.logic.model;

public class AppItem {
    private String appKey;

    public static class ValueGetter {

    }

    public String getAppKey() {
        return appKey;
    }
}
