package cn.soldalix.groups.logic.transport.data;

public class RemindSettingsData {

    public static class RemindSet {

    }
}
