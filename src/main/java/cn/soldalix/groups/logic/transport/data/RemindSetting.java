package cn.soldalix.groups.logic.transport.data;

/**
 * A remind of an app (messageType) in a group (groupId) as SetRemindFragment saves it: the stored
 * set's id (none for a new one) and the text of the remind.
 */
public class RemindSetting {
    public Long id;
    public String groupId;
    public String messageType;
    public String description;
}
