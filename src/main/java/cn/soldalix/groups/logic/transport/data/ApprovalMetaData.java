/*
 * Lets one approver row serve SelectManagerView as a ManagerItem, keyed by user id rather than row
 * id, and converts to GroupRelationInfo for screens that take that type. The category, meta key
 * and operation setters fill a row to be sent back; they have no getters.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.ui.view.SelectManagerView;

/**
 * An approver setting of a group: who approves which category.
 */
public class ApprovalMetaData extends BaseData implements SelectManagerView.ManagerItem {
    private Long id;
    private Long userId;
    private String name;
    private String avatar;
    private String categoryId;
    private String metaKey;
    private String operation;

    public GroupRelationInfo toGroupRelationInfo() {
        GroupRelationInfo info = new GroupRelationInfo();
        // The Long user id becomes a string, so 42L gives "42". A null id stays null rather than
        // becoming "null".
        info.setUserId(userId == null ? null : String.valueOf(userId));
        info.setName(name);
        info.setAvatar(avatar);
        return info;
    }

    /** The approver's user id: the key the manager list tells its members apart by. */
    @Override
    public Long getKey() {
        return userId;
    }

    @Override
    public Long getId() {
        // The setting's own row id, distinct from getKey's user id; two rows for one approver
        // share a key but not an id.
        return id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setMetaKey(String metaKey) {
        this.metaKey = metaKey;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
