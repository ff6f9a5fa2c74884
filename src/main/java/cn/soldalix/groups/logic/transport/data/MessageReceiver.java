/*
 * Describes one receiver of a message, a user or group in some role, with many optional ids and
 * type strings. The static factories turn group members into receivers: fromRelationInfo builds
 * one, fromRelations builds a list and skips null members, and add appends one to a list.
 * fromGroupRelation, fromGroupRelations and addReceivers are plain aliases of these. Each id field
 * stored as a Long also has a String overload that turns null or empty text into null and parses
 * the rest.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;
public class MessageReceiver {
    private String avatar;
    private String category;
    private String groupType;
    private Long id;
    private String likeState;
    private String name;
    private String replyId;
    private String role;
    private String status;
    private String targetId;
    private String targetType;
    private String type;
    private Long userId;
    private String userType;
    private String appType;
    private String groupId;
    private String parentId;
    private String personId;
    private String receiveType;
    private String receiverType;
    private String roleType;
    private String sendType;
    private String state;
    private String userName;
    private Float value;
    public String job;
    public Integer sort;

    /**
     * Parses with Long.valueOf: "42" gives 42, and null or "" gives null. Text that is not a whole
     * number, such as "4a", throws NumberFormatException instead of being ignored.
     */
    public void setUserId(String userId) {
        this.userId = userId == null || userId.isEmpty() ? null : Long.valueOf(userId);
    }

    /**
     * A receiver for the member, in the given role (to, cc, executor, from ...).
     */
    public static MessageReceiver fromRelationInfo(GroupRelationInfo info, String role) {
        MessageReceiver receiver = new MessageReceiver();
        // info is dereferenced without a check, so callers must pass a non-null member;
        // fromRelations and add do that check first.
        receiver.setUserId(info.getUserId());
        receiver.setName(info.getName());
        receiver.setAvatar(info.getAvatar());
        // Whatever string the other factories pass as appType is stored here as the role; the
        // appType field stays unset.
        receiver.setRole(role);
        // type is fixed to "user" for every receiver built here, so getGroupType returns "user"
        // unless setGroupType is called.
        receiver.setType("user");
        return receiver;
    }

    /**
     * Alias of fromRelationInfo; the appType argument becomes the receiver's role.
     */
    public static MessageReceiver fromGroupRelation(GroupRelationInfo info, String appType) {
        return fromRelationInfo(info, appType);
    }

    public static List<MessageReceiver> fromRelations(List<GroupRelationInfo> infos, String appType) {
        // A new list on every call, empty when infos is null, so callers can iterate the result
        // without a null check.
        List<MessageReceiver> list = new ArrayList<>();
        if (infos != null) {
            for (GroupRelationInfo info : infos) {
                // Null entries are skipped, so the result can be shorter than infos: [m1, null,
                // m2] yields two receivers.
                if (info != null) {
                    list.add(fromRelationInfo(info, appType));
                }
            }
        }
        return list;
    }

    /**
     * Alias of fromRelations, with the same null handling.
     */
    public static List<MessageReceiver> fromGroupRelations(List<GroupRelationInfo> infos, String appType) {
        return fromRelations(infos, appType);
    }

    /**
     * Adds a receiver for the member to list; a null member adds nothing.
     */
    public static void add(GroupRelationInfo info, String appType, List<MessageReceiver> list) {
        // A null list is ignored rather than failing, so the call then does nothing.
        if (info != null && list != null) {
            list.add(fromRelationInfo(info, appType));
        }
    }

    /**
     * Alias of add.
     */
    public static void addReceivers(GroupRelationInfo info, String appType, List<MessageReceiver> list) {
        add(info, appType, list);
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** The kind of group it is (place, class, group); a receiver read back from the store keeps it as its type. */
    public String getGroupType() {
        // Example: with groupType null and type "class" it gives "class"; once
        // setGroupType("place") is called it gives "place" whatever type holds.
        return groupType != null ? groupType : type;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLikeState() {
        return likeState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * Stores the value directly; the String overload above is the one that parses.
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setReceiveType(String receiveType) {
        this.receiveType = receiveType;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    /**
     * Further contact ids, set through setters only. relationId also accepts a String, parsed the
     * same way as setUserId.
     */
    private String accountType;
    private String contactId;
    private String memberId;
    private String mobileNum;
    private Long relationId;

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public void setRelationId(Long relationId) {
        this.relationId = relationId;
    }

    public void setRelationId(String relationId) {
        // Same rule as setUserId(String): null or empty clears the value, and anything else goes
        // through Long.valueOf, which throws on non-numeric text.
        this.relationId = relationId == null || relationId.isEmpty() ? null : Long.valueOf(relationId);
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setId(String id) {
        // Example: "7" sets id to 7 and "" sets it to null; setId(Long) stores its argument
        // unchanged.
        this.id = id == null || id.isEmpty() ? null : Long.valueOf(id);
    }
}
