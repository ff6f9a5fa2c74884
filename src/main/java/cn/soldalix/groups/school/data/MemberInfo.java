/*
 * Describes one school member, with nested types for the member's group, related users and
 * metadata entries. The private fields of MemberInfo are written only through setters and have no
 * getters. Callers build the object up, and RelationRequest and MemberListRequest carry it in
 * their relations lists.
 */
package cn.soldalix.groups.school.data;

import java.util.ArrayList;

/**
 * description：学校成员信息
 */
public class MemberInfo {
    private String avatar;
    private MemberGroupInfo group;
    /**
     * Boxed Integer, so sex, age and isStay can be left null. age and isStay have no setter, so
     * only code that writes fields directly can fill them.
     */
    private Integer sex;
    private String realName;
    private String birthDay;
    private String extension;
    private String groupId;
    private String id;
    private String idcard;
    private String job;
    private String mobile;
    private String name;
    private String remark;
    private String userId;
    private String userType;
    /**
     * The setters store the caller's list reference rather than a copy, so later changes to that
     * list show through this object.
     */
    private ArrayList<RelatedUserInfo> userRelations;
    private ArrayList<MetaDataItem> metaDatas;

    private Integer age;
    private Integer isStay;

    public void setGroup(MemberGroupInfo paramMemberGroupInfo) {
        this.group = paramMemberGroupInfo;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMetaDatas(ArrayList<MetaDataItem> metaDatas) {
        this.metaDatas = metaDatas;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public void setUserRelations(ArrayList<RelatedUserInfo> userRelations) {
        this.userRelations = userRelations;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * These are separate from the groupNumber and type inside MemberGroupInfo; setting one pair
     * does not touch the other.
     */
    private String groupNumber;
    private String memberType;
    private String type;

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Group details attached to a member. schoolId is a Long while campusId and groupId are
     * Strings, so callers converting between them must keep each field's own type.
     */
    public static class MemberGroupInfo{
        private String campusId;
        private Long schoolId;

        private String groupId;
        private String logo;
        private String name;
        private String orgType;
        private String schoolType;
        private String type;
        private String year;
        public void setSchoolId(Long schoolId){
            this.schoolId = schoolId;
        }
        public void setCampusId(String campusId){
            this.campusId = campusId;
        }
        public void setGroupId(String groupId){
            this.groupId = groupId;
        }
        public void setLogo(String logo){
            this.logo = logo;
        }
        public void setName(String name){
            this.name = name;
        }
        public void setOrgType(String orgType){
            this.orgType = orgType;
        }
        public void setSchoolType(String schoolType){
            this.schoolType = schoolType;
        }
        public void setType(String type){
            this.type = type;
        }
        public void setYear(String year){
            this.year = year;
        }

        private String groupNumber;
        private String eduStartDate;
        private String eduLength;
        public void setGroupNumber(String groupNumber){
            this.groupNumber = groupNumber;
        }
        public void setEduStartDate(String eduStartDate){
            this.eduStartDate = eduStartDate;
        }
        public void setEduLength(String eduLength){
            this.eduLength = eduLength;
        }
    }
    /**
     * A related user entry; userId is public and has no setter, unlike the private fields beside
     * it.
     */
    public static class RelatedUserInfo {
        private String birthDay;
        private String id;
        private String name;
        private String status;
        private Integer sex;
        public String userId;
        public void setSex(Integer sex){
            this.sex = sex;
        }
        public void setBirthDay(String birthDay){
            this.birthDay = birthDay;
        }
        public void setId(String id){
            this.id = id;
        }
        public void setName(String name){
            this.name = name;
        }
        public void setStatus(String status){
            this.status = status;
        }
    }
    /**
     * getKey is the only getter, so key is the one field readable back through this class.
     */
    public static class MetaDataItem{
        private String extension;
        private String id;
        private String key;
        private String metaType;
        private String obj;
        private String status;
        private String userId;
        public String getKey(){
            return this.key;
        }
        public void setExtension(String extension){
            this.extension = extension;
        }
        public void setId(String id){
            this.id = id;
        }
        /** The id of a stored setting row (GroupSetting.getId()). */
        public void setId(Long id){
            // Stores the Long as its decimal text and keeps null as null, rather than the text
            // "null" that String.valueOf would give. For example, 42L becomes "42".
            this.id = id == null ? null : String.valueOf(id);
        }
        public void setKey(String key){
            this.key = key;
        }
        public void setMetaType(String metaType){
            this.metaType = metaType;
        }
        public void setObj(String obj){
            this.obj = obj;
        }
        public void setStatus(String status){
            this.status = status;
        }
        public void setUserId(String userId){
            this.userId = userId;
        }
    }
    /**
     * Public and without accessors, so callers assign it directly.
     */
    public String password;
}
