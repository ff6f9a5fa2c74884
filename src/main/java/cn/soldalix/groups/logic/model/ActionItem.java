package cn.soldalix.groups.logic.model;

public class ActionItem {
    private String name;

    public String getName() {
        return name;
    }
}
