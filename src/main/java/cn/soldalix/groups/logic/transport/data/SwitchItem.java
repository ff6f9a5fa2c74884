package cn.soldalix.groups.logic.transport.data;

public class SwitchItem {
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
