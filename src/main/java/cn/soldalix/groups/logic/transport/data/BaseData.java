package cn.soldalix.groups.logic.transport.data;

/**
 * Common part of the stored records (groups, members, apps, settings, messages): the number of
 * the group a record belongs to and its status ("d" marks a deleted record in sync replies).
 */
public class BaseData {
    private String groupNumber;
    private String status;

    public String getGroupNumber() {
        return groupNumber;
    }

    /**
     * Returns this, so a subclass's setters can be chained after it.
     */
    public BaseData setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
