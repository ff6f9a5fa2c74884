package cn.soldalix.groups.logic.model;

public class PanelEntry {

    public static class ValueGetter {

    }
}
