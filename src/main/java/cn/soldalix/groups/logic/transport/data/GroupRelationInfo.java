/*
 * Represents one membership row, or a relation between two users, used both as a JSON record and
 * as a list item. toJson, fromJson, listFromJson and toJsonList go through JsonUtils' Gson. As a
 * MultiItemEntity its item type selects the adapter view type, and as a
 * SelectManagerView.ManagerItem it is keyed by its parsed user id. Factory methods build partial
 * rows from ContentHelper.GroupMember and MessageReceiver, copying only identity and display
 * fields. Most fields are public, so code can bypass the accessors; the getters for row, column,
 * itemType, isSelect and isUnusual turn null into 0 or false.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 组成员与组,用户与用户关系信息
 */
public class GroupRelationInfo extends BaseData implements MultiItemEntity, SelectManagerView.ManagerItem {
    /**
     * type and userType are separate fields; both factory methods fill both of them from their
     * source.
     */
    public String type;
    public String groupId;
    public String userType;
    /**
     * The user id is kept as text; getUserIdAsLong and getKey parse it, so it must hold a valid
     * long whenever they are called.
     */
    public String userId;
    public String remark;
    /**
     * Relation id; a null id together with a non-empty userId is what isUnsaved treats as not yet
     * saved.
     */
    public Long id;
    public UserState userState;
    public String pinyin;
    public String job;
    public String appType;
    public Integer isStay;

    public String rule;

    public List<MetaData> metaDatas;

    /**
     * 来自哪里的id
     */
    public Long fromId;

    public Long categoryId; //	类目

    public String value;
    public String studentNo; //学生编号

    /**
     * Package-private, unlike most fields here, and accessed through getUserName and setUserName.
     */
    String userName;

    /**
     * Nested relations of the same type; setUserRelations stores the given list itself.
     */
    public List<GroupRelationInfo> userRelations;
    public String parentId;
    public String isNeedLoadMore;

    public String name;
    public String extension;

    /**
     * 其它备注
     */
    public String localRemark;

    public String isGroup;

    public String isHeadteacher;

    public String msgId;

    /**
     * 性别
     */
    public Integer sex;

    /**
     * 鞋子尺码
     */
    public Integer shoeSize;

    public String subject;

    /**
     * 是否审核
     */
    public Integer isAudit;

    /**
     * 身高
     */
    public Integer height;

    public Integer level;

    public Integer weight;

    /**
     * 头像
     */
    public String avatar;

    private String logo;

    private Integer row;

    /**
     * 生日
     */
    public String birthDay;

    /**
     * 年龄
     */
    public Integer age;

    private Integer column;

    public Integer index;

    public String commonJson;

    public String idcard;

    public HealthInfo data;

    /**
     * 手机号
     */
    public String mobile;

    /**
     * 创建时间
     */
    public String createTime;

    /**
     * 更新时间
     */
    public String modifyTime;

    /**
     * Boxed so it can be absent; getItemType turns null into 0, while setItemType takes a
     * primitive int.
     */
    public Integer itemType;

    /**
     * 列表中item是否选中
     */
    private Boolean isSelect;

    /**
     * Like isSelect, null reads as false through getIsUnusual; this field has no setter here.
     */
    private Boolean isUnusual;

    public String qrcode;

    public String userJson;

    public String groupName;

    /**
     * devices and cards use the same BandRequest.BindResult element type.
     */
    public List<BandRequest.BindResult> devices;

    public List<BandRequest.BindResult> cards;
    public static class School implements Serializable {
        /**
         * Static nested and Serializable, so a School exists without an enclosing row, unlike
         * HealthInfo.
         */
        public Long id;
        public String name;
        public String extension;
        public Long userId;
        public String groupId;
        public String avatar;
    }

    public List<School> schools;

    public Integer openAccount;

    /** 执行审批顺序 */
    public Integer approveOrder;

    /**
     * Non-static inner class, so each instance belongs to an enclosing GroupRelationInfo, whose
     * data field holds one.
     */
    public class HealthInfo {
        public String diagnosisCauseText;
        public String diagnosisCauseId;
        public String sickData;
        public Double temperature;
        public String extension;
        public String groupId;
        public String data;
        public String name;
        public String type;
        public Long userId;
        public String categoryIds;

        public String getCategoryIds() {
            return categoryIds;
        }

        public String getData() {
            return data;
        }

        public String getExtension() {
            return extension;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Copies name, userId (as text via String.valueOf), userType, avatar and type. id stays null,
     * so isUnsaved is true for the result whenever the userId text is non-empty.
     */
    public static GroupRelationInfo fromContentItem(ContentHelper.GroupMember groupMember) {
        GroupRelationInfo info = new GroupRelationInfo();
        info.setName(groupMember.getName());
        info.setUserId(String.valueOf(groupMember.getUserId()));
        info.setUserType(groupMember.getUserType());
        info.setAvatar(groupMember.getAvatar());
        info.setType(groupMember.getType());
        return info;
    }


    /**
     * The result carries id, name, userId as text, userType, avatar and type from the receiver;
     * every other field stays null.
     */
    public static GroupRelationInfo fromGroupShareItem(MessageReceiver messageReceiver) {
        GroupRelationInfo groupRelationInfo = new GroupRelationInfo();
        groupRelationInfo.setId(messageReceiver.getId());
        groupRelationInfo.setName(messageReceiver.getName());
        groupRelationInfo.setUserId(String.valueOf(messageReceiver.getUserId()));
        groupRelationInfo.setUserType(messageReceiver.getUserType());
        groupRelationInfo.setAvatar(messageReceiver.getAvatar());
        groupRelationInfo.setType(messageReceiver.getType());
        groupRelationInfo.setUserId(String.valueOf(messageReceiver.getUserId()));
        groupRelationInfo.setId(messageReceiver.getId());
        return groupRelationInfo;
    }

    /**
     * 该条成员信息未保存(在服务器上没有)
     */
    public static boolean isUnsaved(GroupRelationInfo relationInfo) {
        // For example, userId "15" with id null gives true, and the same row after setId(7L) gives
        // false. A row whose userId StringUtils.isNotEmpty rejects is never unsaved. relationInfo
        // must not be null.
        return StringUtils.isNotEmpty(relationInfo.getUserId()) && relationInfo.getId() == null;
    }

    public static String toJsonList(List<GroupRelationInfo> groupRelationInfos) {
        // A null list gives the literal "[]" without calling Gson.
        if (groupRelationInfos == null) {
            return "[]";
        }
        Gson gson = JsonUtils.getGson();
        // The TypeToken supplies the full generic list type, so Gson serializes each element as a
        // GroupRelationInfo.
        String json = gson.toJson(groupRelationInfos, new TypeToken<List<GroupRelationInfo>>() {
        }.getType());

        return json;
    }

    public static ArrayList<String> toUserIdStrings(List<GroupRelationInfo> groupRelationInfos) {
        // Starts as null and stays null when Utility.isNotEmpty rejects the input, so callers get
        // null rather than an empty list.
        ArrayList<String> infos = null;
        if (Utility.isNotEmpty((Collection<?>) groupRelationInfos)) {
            int size = groupRelationInfos.size();
            infos = new ArrayList<String>(size);
            for (GroupRelationInfo info : groupRelationInfos) {
                // Rows with a null userId are skipped, so the result can be shorter than the
                // input; for example, three rows with one missing userId give two strings.
                if (info.userId != null) {
                    infos.add(String.valueOf(info.getUserId()));
                }
            }
        }

        return infos;
    }

    public static GroupRelationInfo fromJson(String json) {
        GroupRelationInfo message = null;
        try {
            // Any parse exception is printed and swallowed, which leaves message null.
            message = JsonUtils.getGson().fromJson(json, GroupRelationInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    public static List<GroupRelationInfo> listFromJson(String json) {
        List<GroupRelationInfo> list = null;
        try {
            Gson gson = JsonUtils.getGson();
            // Same failure handling as fromJson, returning null on error; the TypeToken gives Gson
            // the element type of the list.
            list = gson.fromJson(json, new TypeToken<List<GroupRelationInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getRemark() {
        return remark;
    }

    public Integer getRow() {
        // A null row reads as 0; getColumn does the same for column.
        return row == null ? 0 : row;
    }

    public Integer getSex() {
        return sex;
    }

    public Integer getShoeSize() {
        return shoeSize;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public String getSubject() {
        return subject;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public Long getUserIdAsLong() {
        // Null when userId is null; text that is not a valid long, such as an empty string, makes
        // Long.parseLong throw NumberFormatException.
        return userId != null ? Long.parseLong(userId) : null;
    }

    public String getUserJson() {
        return userJson;
    }

    public String getUserName() {
        return userName;
    }

    public List<GroupRelationInfo> getUserRelations() {
        return userRelations;
    }

    public UserState getUserState() {
        return userState;
    }

    public String getUserType() {
        return userType;
    }

    public Integer getWeight() {
        return weight;
    }

    public Boolean getIsSelect() {
        // Null reads as false, so the result can be unboxed in conditions without a null check.
        return isSelect == null ? false : isSelect;
    }

    public Boolean getIsUnusual() {
        return isUnusual == null ? false : isUnusual;
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setIsSelect(Boolean select) {
        isSelect = select;
    }

    public void setColumn(Integer column) {
        this.column = column;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** The relation id as a member row keeps it (text); empty or null clears it. */
    public void setId(String id) {
        // For example, "12" stores 12L, while non-numeric text makes Long.valueOf throw
        // NumberFormatException.
        this.id = id == null || id.isEmpty() ? null : Long.valueOf(id);
    }

    public void setMetaDatas(List<MetaData> metaDatas) {
        this.metaDatas = metaDatas;
    }

    @Override
    public Long getKey() {
        // The key is the parsed user id, not the relation id from getId, so two rows for the same
        // user share a key; this method fails the same way getUserIdAsLong does.
        return getUserIdAsLong();
    }

    public void setIsAudit(Integer isAudit) {
        this.isAudit = isAudit;
    }

    public void setUserRelations(List<GroupRelationInfo> userRelations) {
        this.userRelations = userRelations;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setRow(Integer row) {
        this.row = row;
    }

    public void setCommonJson(String commonJson) {
        this.commonJson = commonJson;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Integer getAge() {
        return age;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Integer getColumn() {
        return column == null ? 0 : column;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public int getItemType() {
        // A null itemType maps to 0.
        return itemType == null ? 0 : itemType;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getCommonJson() {
        return commonJson;
    }

    public void setIsHeadteacher(String isHeadteacher) {
        this.isHeadteacher = isHeadteacher;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setIsNeedLoadMore(String isNeedLoadMore) {
        this.isNeedLoadMore = isNeedLoadMore;
    }

    public HealthInfo getData() {
        return data;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getExtension() {
        return extension;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Integer getHeight() {
        return height;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIsGroup() {
        return isGroup;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsHeadteacher() {
        return isHeadteacher;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIsNeedLoadMore() {
        return isNeedLoadMore;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getIsStay() {
        return isStay;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getJob() {
        return job;
    }

    public String getLocalRemark() {
        return localRemark;
    }

    public String getLogo() {
        return logo;
    }

    public List<MetaData> getMetaDatas() {
        return metaDatas;
    }

    public String getMobile() {
        return mobile;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public Integer getOpenAccount() {
        return openAccount;
    }

    /**
     * These read public fields and return null while the fields are unset.
     */
    public String getRule() { return rule; }
    public String getAppType() { return appType; }
    public Integer getIsAudit() { return isAudit; }
    public Integer getIndex() { return index; }
    public Integer getLevel() { return level; }
    public Integer getApproveOrder() { return approveOrder; }

    /** The answer to a join request: "1" accepted, "2" refused. */
    public void setValue(String value) { this.value = value; }

    /**
     * These fields are private with getters only, except relationId, relationType and type2, which
     * also have setters, and action, contact and operation, which have setters only.
     */
    private String accountType;
    private String approveStatus;
    private String category;
    private String contactId;
    private String evaluateState;
    private String groupType;
    private String memberId;
    private String mobileNum;
    private String namePinyin;
    private String number;
    private String personId;
    /**
     * relationId is separate from id; neither setId overload nor getId touches it.
     */
    private Long relationId;
    private String relationType;
    private String roles;
    private String shortPinyin;
    private String showType;
    private String studentId;
    private String targetGroupId;
    private String targetId;
    private String type2;
    private String action;
    private String contact;
    private String operation;

    public String getAccountType() {
        return accountType;
    }

    public String getApproveStatus() {
        return approveStatus;
    }

    public String getCategory() {
        return category;
    }

    public String getContactId() {
        return contactId;
    }

    public String getEvaluateState() {
        return evaluateState;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public String getNumber() {
        return number;
    }

    public String getPersonId() {
        return personId;
    }

    public Long getRelationId() {
        return relationId;
    }

    public void setRelationId(Long relationId) {
        this.relationId = relationId;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public String getRoles() {
        return roles;
    }

    public String getShortPinyin() {
        return shortPinyin;
    }

    public String getShowType() {
        return showType;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getTargetGroupId() {
        return targetGroupId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getType2() {
        return type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setRemark(String remark) {
        // remark is also a public field, so this setter and a direct write have the same effect.
        this.remark = remark;
    }

    /**
     * Same as fromGroupShareItem(MessageReceiver).
     */
    public static GroupRelationInfo fromMessageReceiver(MessageReceiver messageReceiver) {
        return fromGroupShareItem(messageReceiver);
    }

    /**
     * Same as fromGroupShareItem(MessageReceiver).
     */
    public static GroupRelationInfo fromReceiver(MessageReceiver messageReceiver) {
        return fromGroupShareItem(messageReceiver);
    }
}
