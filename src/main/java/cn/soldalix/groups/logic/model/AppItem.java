package cn.soldalix.groups.logic.model;

public class AppItem {

    public static class ValueGetter {

    }
}
