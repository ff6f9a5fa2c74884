package cn.soldalix.groups.logic.transport.data;

public class RemindSettingsData {
    public RemindSet remindSets;

    public static class RemindSet {
        public String description;
        public Long id;
    }
}
