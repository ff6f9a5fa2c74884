package cn.soldalix.groups.logic.model;

public class ActionItem {
    private String name;

    public String getName() {
        return name;
    }

    private String userId;

    /** The user who took the action (a like ...). */
    public String getUserId() {
        return userId;
    }
}
