package cn.soldalix.groups.logic.model;

public class PanelEntry {
    private String key;

    public static class ValueGetter {

    }

    public String getKey() {
        return key;
    }
}
