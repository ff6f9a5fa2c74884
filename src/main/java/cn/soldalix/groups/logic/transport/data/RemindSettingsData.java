package cn.soldalix.groups.logic.transport.data;

/** The remind set of an app in a group (request 351): its id and the text that describes it. */
public class RemindSettingsData extends BaseResp {
    public RemindSet remindSets;

    public static class RemindSet {
        public String description;
        public Long id;
    }
}
