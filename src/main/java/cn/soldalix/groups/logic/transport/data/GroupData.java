package cn.soldalix.groups.logic.transport.data;

public class GroupData {
    private String currentGroupId;

    public String getCurrentGroupId() {
        return currentGroupId;
    }
}
