package cn.soldalix.groups.logic.transport.data;

public class RemindSettingsData {
    public String remindSets;

    public static class RemindSet {
        public String description;
        public Long id;
    }
}
