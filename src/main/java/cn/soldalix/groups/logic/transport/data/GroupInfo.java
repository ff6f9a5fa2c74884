/*
 * Holds one group or class record, written to and read from JSON with JsonUtils' Gson in toJson
 * and fromJson. It converts to and from MessageReceiver (fromEntity, toEntity, toEntities) and
 * acts as an ActionMenu item whose text is the group name. Several setters are second names for
 * flag fields: setJoinType, setJoinRemind and the other join and member settings write viewType,
 * isNew, isReview, isAddressList, isModifyNickname, isInvite and isAudit. Each of those fields
 * therefore holds the value from whichever of its two setters ran last.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.ui.adapter.ActionMenu;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 组信息
 */
public class GroupInfo extends GroupBaseInfo implements ActionMenu.Item {

    /**
     * Log tag passed to LogUtils.log when fromJson fails.
     */
    private static final String TAG = "GroupInfo";

    private Long parentId;
    /**
     * cId is a different field from the public cid declared further down; getCId reads only cId,
     * never cid.
     */
    private Long cId;
    private Long gId;
    private Long nId;

    /**
     * 是否订阅
     */
    private Integer isSubscribe;

    /**
     * 是否置顶
     */
    private Integer isTop;

    /**
     * 组或班级头像
     */
    private String logo;

    private String modifyTime;

    /**
     * 是否公开
     */
    private Integer isOpen;

    private String orgType;

    private String pinyin; //拼音

    private String qrcode;

    private String rgcId;

    private String schoolGroupId;

    private String schoolName;

    private Integer sort; //排序

    private String time;

    private String title;

    private String type; //组或班级类型

    private String viewType; //查看类型

    /**
     * Public, and also returned by both getYear and getGroupSetting, so those two getters always
     * agree.
     */
    public String year;

    private String gradeType;

    public String groupName;

    public Long rootId;

    public Long schoolId;

    public Long cid;

    public Integer rootType;

    public Integer contractNum;

    public Integer isWithdraw;

    public Integer projectNum;

    public Integer childCount;

    /**
     * Classes nested under this group, typed as ClassInfo.ClassItem rather than GroupInfo.
     */
    public List<ClassInfo.ClassItem> classes;

    public String isGroupUser;

    public Integer isShowApp;

    public String remark;

    private Integer count;

    public String campusId;

    private String identify;

    /**
     * Child groups of the same type, so the tree can nest to any depth; getGroups returns this
     * list itself, or null when it is absent.
     */
    private List<GroupInfo> groups;

    private Integer isNew;

    private String extension;

    private String description;

    private String createTime;

    /**
     * 校区信息
     */
    private String campus;

    /**
     * 年级id
     */
    private String gradeId;

    /**
     * 邀请功能
     */
    private Integer isInvite;

    /**
     * 群聊是否允许成员修改自己昵称
     */
    private Integer isModifyNickname;

    private Integer isStudentNew;

    /**
     * 是否查找联系人
     */
    private Integer isAddressList;

    /**
     * 是否进群审核
     */
    private Integer isAudit;

    /**
     * 群是否开启聊天记录权限
     */
    private Integer isChat;

    /**
     * 是否毕业班
     */
    private Integer isOver;

    /**
     * 审核信息
     */
    private AuditInfo audit;
    /**
     * 是否审核
     */
    private Integer isReview;

    /**
     * 是否选修班
     */
    private Integer isElectiveClass;

    /**
     * Copies only id, groupId and name from the receiver; every other field stays null, so flags
     * such as isTop read as null on the result.
     */
    public static GroupInfo fromEntity(MessageReceiver receiver) {
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.setId(receiver.getId());
        groupInfo.setGroupId(receiver.getGroupId());
        groupInfo.setName(receiver.getName());
        return groupInfo;
    }

    /**
     * Reverse of fromEntity, except that it also fixes appType to "cc" and derives the receiver
     * type from getType().
     */
    public static MessageReceiver toEntity(GroupInfo groupInfo) {
        MessageReceiver messageReceiver = new MessageReceiver();
        messageReceiver.setId(groupInfo.getId());
        messageReceiver.setName(groupInfo.getName());
        messageReceiver.setAppType("cc");
        // Only type "2" maps to "class"; any other value, including null, gives "group". For
        // example, type "2" gives "class", and type "1" or null gives "group".
        messageReceiver.setType("2".equals(groupInfo.getType()) ? "class" : "group");
        messageReceiver.setGroupId(groupInfo.getGroupId());
        return messageReceiver;
    }

    public static List<MessageReceiver> toEntities(List<GroupInfo> groupInfos) {
        List<MessageReceiver> messageReceivers = new ArrayList<>();
        // When Utility.isNotEmpty rejects the input, the loop is skipped and an empty list is
        // returned, never null; otherwise the receivers keep the input order.
        if (Utility.isNotEmpty((Collection<?>) groupInfos)) {
            for (GroupInfo groupInfo : groupInfos) {
                messageReceivers.add(toEntity(groupInfo));
            }
        }
        return messageReceivers;
    }

    /**
     * Audit state attached to a group. Its fields are package-private, and only auditName, isAudit
     * and describe have accessors here; auditId and auditTime have none.
     */
    public static class AuditInfo {
        /**
         * Primitive int, so a new AuditInfo reads 0 until it is set, unlike the nullable
         * GroupInfo.isAudit.
         */
        int isAudit;
        String describe;

        String auditId;

        String auditTime;

        String auditName;

        public String getAuditName() {
            return auditName;
        }

        public void setIsAudit(int isAudit) {
            this.isAudit = isAudit;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public int getIsAudit() {
            return isAudit;
        }
    }

    public Integer getIsSubscribe() {
        return isSubscribe;
    }

    public Integer getIsTop() {
        return isTop;
    }

    public String getLogo() {
        return logo;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public Integer getIsOpen() {
        return isOpen;
    }

    public String getOrgType() {
        return orgType;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getRgcId() {
        return rgcId;
    }

    public String getSchoolGroupId() {
        return schoolGroupId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public Integer getSort() {
        return sort;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getViewType() {
        return viewType;
    }

    public String getYear() {
        return year;
    }

    public Long getCId() {
        return cId;
    }

    public Long getGId() {
        return gId;
    }

    public Long getNId() {
        return nId;
    }

    /**
     * Serializes the whole object, including the fields inherited from GroupBaseInfo, with the
     * shared Gson from JsonUtils.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * Any exception during parsing is logged and swallowed, and null is returned, so callers must
     * check the result.
     */
    public static GroupInfo fromJson(String json) {
        try {
            Gson gson = JsonUtils.getGson();
            return gson.fromJson(json, GroupInfo.class);
        } catch (Exception ex) {
            LogUtils.log(TAG, "fromJson error", ex);
        }
        return null;
    }

    @Override
    public CharSequence getText(Object value) {
        return getName();
    }

    @Override
    public CharSequence getHint(Object value) {
        // Constant empty hint whatever the value passed.
        return "";
    }

    @Override
    public int getSortOrder(Object value) {
        // Always 0, so every GroupInfo has the same menu sort order.
        return 0;
    }

    public void setAudit(AuditInfo audit) {
        this.audit = audit;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * isAddressList is also written by setShowMemberList; the later call wins.
     */
    public void setIsAddressList(Integer isAddressList) {
        this.isAddressList = isAddressList;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * isAudit is also written by setTeacherVerifyJoin; the later call wins.
     */
    public void setIsAudit(Integer isAudit) {
        this.isAudit = isAudit;
    }

    public void setIsChat(Integer isChat) {
        this.isChat = isChat;
    }

    /**
     * isInvite is also written by setTeacherInviteLimit.
     */
    public void setIsInvite(Integer isInvite) {
        this.isInvite = isInvite;
    }

    public void setCampusId(String campusId) {
        this.campusId = campusId;
    }

    /**
     * isModifyNickname is also written by setTeacherCanEdit.
     */
    public void setIsModifyNickname(Integer isModifyNickname) {
        this.isModifyNickname = isModifyNickname;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AuditInfo getAudit() {
        return audit;
    }

    /**
     * isNew is also written by setJoinRemind.
     */
    public void setIsNew(Integer isNew) {
        this.isNew = isNew;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCampus() {
        return campus;
    }


    /**
     * isReview is also written by setMemberCanChat.
     */
    public void setIsReview(Integer isReview) {
        this.isReview = isReview;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public Integer getCount() {
        return count;
    }

    public void setIsStudentNew(Integer isStudentNew) {
        this.isStudentNew = isStudentNew;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setIsSubscribe(Integer isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public void setOrgType(String orgType) {
        this.orgType = orgType;
    }

    public String getDescription() {
        return description;
    }

    public void setIsTop(Integer isTop) {
        this.isTop = isTop;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * viewType is also written by setJoinType.
     */
    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getGradeType() {
        return gradeType;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public String getIdentify() {
        return identify;
    }

    public Integer getIsAddressList() {
        return isAddressList;
    }

    public Integer getIsAudit() {
        return isAudit;
    }

    public Integer getIsChat() {
        return isChat;
    }

    public Integer getIsElectiveClass() {
        return isElectiveClass;
    }

    public Integer getIsInvite() {
        return isInvite;
    }

    public Integer getIsModifyNickname() {
        return isModifyNickname;
    }

    public Integer getIsNew() {
        return isNew;
    }

    public Integer getIsOver() {
        return isOver;
    }

    public Integer getIsReview() {
        return isReview;
    }

    public Integer getIsStudentNew() {
        return isStudentNew;
    }

    /**
     * remark, rootId and childCount are public fields, so these getters are only one way to read
     * them; they have no setters.
     */
    public String getRemark() { return remark; }
    public Long getRootId() { return rootId; }
    public Integer getChildCount() { return childCount; }

    /**
     * These fields have getters only, except groupType, which has both, and chatOn, addressOn and
     * nickNameOn, which have setters but no getters in this class.
     */
    private String authState;
    private String avatar;
    private String campusName;
    private String campusText;
    private String eduDate;
    private String fromViewId;
    private String gradeName;
    private String groupType;
    private Integer chatOn;
    private Integer addressOn;
    private Integer nickNameOn;

    public String getAuthState() {
        return authState;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCampusName() {
        return campusName;
    }

    public String getCampusText() {
        return campusText;
    }

    public String getEduDate() {
        return eduDate;
    }

    public String getFromViewId() {
        return fromViewId;
    }

    public String getGradeName() {
        return gradeName;
    }

    /** The start year the class settings chose (year). */
    public String getGroupSetting() {
        // Returns the same field as getYear, so the two getters cannot differ.
        return year;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setChatOn(Integer chatOn) {
        this.chatOn = chatOn;
    }

    public void setAddressOn(Integer addressOn) {
        this.addressOn = addressOn;
    }

    public void setNickNameOn(Integer nickNameOn) {
        this.nickNameOn = nickNameOn;
    }

    // The class-creation defaults (CreateClassJoinSchoolFragment) under the names of the switches that the
    // class settings (CreateClassSettingFragment) read: the view type and the member permission flags.
    public void setJoinType(String joinType) {
        // Stored in viewType and read back through getViewType.
        this.viewType = joinType;
    }

    public void setJoinRemind(Integer joinRemind) {
        // Stored in isNew and read back through getIsNew.
        this.isNew = joinRemind;
    }

    public void setMemberCanChat(Integer memberCanChat) {
        // Stored in isReview and read back through getIsReview.
        this.isReview = memberCanChat;
    }

    public void setShowMemberList(Integer showMemberList) {
        // Stored in isAddressList and read back through getIsAddressList.
        this.isAddressList = showMemberList;
    }

    public void setTeacherCanEdit(Integer teacherCanEdit) {
        // Stored in isModifyNickname and read back through getIsModifyNickname.
        this.isModifyNickname = teacherCanEdit;
    }

    public void setTeacherInviteLimit(Integer teacherInviteLimit) {
        // Stored in isInvite and read back through getIsInvite.
        this.isInvite = teacherInviteLimit;
    }

    public void setTeacherVerifyJoin(Integer teacherVerifyJoin) {
        // Stored in isAudit and read back through getIsAudit.
        this.isAudit = teacherVerifyJoin;
    }

    public String getCampusId() {
        return campusId;
    }

    /** The id of the school the group belongs to, as text; null when the group has none. */
    public String getSchoolId() {
        // For example, schoolId 1024L gives "1024".
        return schoolId == null ? null : String.valueOf(schoolId);
    }

    /** The kind of a class ("3", "4": a course class with course columns). */
    private String subType;
    /** Who a course group is open to (0, 1, 2). */
    private Long openRange;
    /** The name of the group's sub campus, shown after the campus. */
    private String subCampusName;

    public String getSubType() {
        return subType;
    }

    public Long getOpenRange() {
        return openRange;
    }

    public String getSubCampusName() {
        return subCampusName;
    }

    public String getGradeId() {
        return gradeId;
    }
}
