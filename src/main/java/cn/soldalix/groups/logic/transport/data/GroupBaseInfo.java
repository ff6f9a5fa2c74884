/*
 * Base identity for a group: a numeric id, a text groupId and a name, with a text form of the id
 * and the group number. GroupInfo extends it.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.NumberUtils;

public class GroupBaseInfo extends BaseData {
    private Long id;
    private String groupId;
    private String name;

    public void setId(Long id) {
        this.id = id;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Writes the same field as setGroupId, so the two setters have the same effect.
     */
    public void setGroupIdCopy(String groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupId() {
        return this.groupId;
    }

    /**
     * Passes id through NumberUtils.nonNull before toString, so a null id is handled by that
     * helper.
     */
    public String getIdString() {
        return NumberUtils.nonNull(id).toString();
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The group's number (the groupNumber the server sends with it).
     */
    public String getNumber() {
        // getGroupNumber is not declared here, so it is inherited from BaseData.
        return getGroupNumber();
    }
}
