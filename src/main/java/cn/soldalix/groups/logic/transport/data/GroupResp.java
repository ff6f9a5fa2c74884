/*
 * Holds the server's answer for group queries, read from JSON by parseJson and written back by
 * toJson. Fields missing from the JSON stay null, so callers must null-check what they read.
 * Several accessor pairs share one field. setRelations and setGroupRelations both write relations,
 * which getRelations and getGroupRelations both read. getTs and getTimestamp both return ts.
 * PesSchool is a nested school item that can be passed between Android components in a Parcel.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import cn.soldalix.groups.ui.base.BaseKeyValueItem;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;

public class GroupResp extends BaseResp {
    private static final String TAG = "GroupResp";
    /**
     * campuses and grades hold nested GroupResp objects, so Gson parses them with this same class.
     * Each nested item can carry any field of this class, including further campuses or grades, to
     * whatever depth the JSON has.
     */
    public List<GroupResp> campuses;
    public List<GroupInfo> classes;
    public List<GroupRelationInfo> depotManages;
    public GroupRelationInfo person;
    public List<GroupResp> grades;
    /**
     * Boxed Boolean, so an absent value reads as null rather than false; unboxing it in a
     * condition throws NullPointerException when the key was missing.
     */
    public Boolean hasAuth;
    public List<PesSchool> schools;
    public List<GroupRelationInfo> persons;
    public String name;
    private Integer graduatedCount;
    /***未认证的数量*/
    private Integer unCertifiedCount;
    public List<GroupInfo> places;
    public List<GroupInfo> treeGroups;
    private List<GroupInfo> groups;
    private List<GroupInfo> schoolGroups;
    private List<GroupAppRelationInfo> appRelations;
    private List<MetaData> metaDatas;
    private List<AppInfo> apps;
    private List<AppInfo> appManagers;
    private Long ts;
    private GroupInfo group;
    private GroupRelationInfo relation;
    private List<GroupRelationInfo> relations;
    private List<GroupRelationInfo> childs;
    private String extension;
    private Integer updateFlag;
    private Integer isAdmin;
    private List<GroupRelationInfo> userInfos;
    private List<GroupRelationInfo> groupUsers;
    private CourseResp.CourseInfo course;
    private Integer hasNextPage;
    private Integer currentPage;
    private String appUrl;
    private List<GroupInfo> datas;

    /**
     * Gson exceptions are caught and logged under TAG, so a malformed string yields null instead
     * of throwing and callers must check the result. Gson also returns null for null input.
     */
    public static GroupResp parseJson(String json) {
        GroupResp data = null;
        try {
            data = JsonUtils.getGson().fromJson(json, GroupResp.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "fromJson error", e);
        }
        return data;
    }

    public List<AppInfo> getAppManagers() {
        return appManagers;
    }

    public void setGroup(GroupInfo paramGroupInfo) {
        this.group = paramGroupInfo;
    }

    public void setRelation(GroupRelationInfo paramGroupRelationInfo) {
        this.relation = paramGroupRelationInfo;
    }

    public void setAppRelations(List<GroupAppRelationInfo> paramList) {
        this.appRelations = paramList;
    }

    public List<GroupAppRelationInfo> getAppRelations() {
        return this.appRelations;
    }

    public void setGroups(List<GroupInfo> paramList) {
        this.groups = paramList;
    }

    public String getAppUrl() {
        return this.appUrl;
    }

    public void setMetaDatas(List<MetaData> paramList) {
        this.metaDatas = paramList;
    }

    public List<AppInfo> getApps() {
        return this.apps;
    }

    /** Same as setRelations. */
    public void setGroupRelations(List<GroupRelationInfo> relations) {
        this.relations = relations;
    }

    /**
     * Stores the list in the userInfos field, whose name differs from this setter's.
     */
    public void setUsers(List<GroupRelationInfo> users) {
        this.userInfos = users;
    }

    public void setRelations(List<GroupRelationInfo> paramList) {
        this.relations = paramList;
    }

    public List<GroupRelationInfo> getChilds() {
        return this.childs;
    }

    public List<GroupInfo> getClasses() {
        return this.classes;
    }

    public Integer getCurrentPage() {
        return this.currentPage;
    }

    public String getExtension() {
        return this.extension;
    }

    public Integer getGraduatedCount() {
        return this.graduatedCount;
    }

    public GroupInfo getGroup() {
        return this.group;
    }

    public List<GroupRelationInfo> getGroupUsers() {
        return this.groupUsers;
    }

    public List<GroupInfo> getGroups() {
        return this.groups;
    }

    /**
     * Boxed Integer, null when absent. Paging can also arrive through hasMore, pageNo, nextPage
     * and totalCount, which are separate fields.
     */
    public Integer getHasNextPage() {
        return this.hasNextPage;
    }

    /** 1: the stored data is to be replaced, not merged. */
    public Integer getUpdateFlag() {
        return this.updateFlag;
    }

    public List<MetaData> getMetaDatas() {
        return this.metaDatas;
    }

    public GroupRelationInfo getRelation() {
        return this.relation;
    }

    public List<GroupRelationInfo> getRelations() {
        return this.relations;
    }

    public List<GroupInfo> getSchoolGroups() {
        return this.schoolGroups;
    }

    /** Server time of this answer (ms), the next incremental query's ts. */
    public Long getTs() {
        return this.ts;
    }

    public Integer getUnCertifiedCount() {
        return this.unCertifiedCount;
    }

    @Override
    public String toString() {
        // Prints only a chosen set of fields. treeGroups, schools, persons, depotManages, person,
        // datas, appUrl and every field declared after PesSchool are left out, so a new field
        // appears in logs only if it is added here.
        return "GroupResp{ts=" + this.ts + ", group=" + this.group + ", groups=" + this.groups + ", campuses=" + this.campuses + ", grades=" + this.grades + ", classes=" + this.classes + ", places=" + this.places + ", relations=" + this.relations + ", appRelations=" + this.appRelations + ", metaDatas=" + this.metaDatas + ", apps=" + this.apps + ", appManagers=" + this.appManagers + ", updateFlag=" + this.updateFlag + ", relation=" + this.relation + ", schoolGroups=" + this.schoolGroups + ", extension='" + this.extension + '\'' + ", isAdmin=" + this.isAdmin + ", userInfos=" + this.userInfos + ", groupUsers=" + this.groupUsers + ", name='" + this.name + '\'' + ", childs=" + this.childs + ", graduatedCount=" + this.graduatedCount + ", unCertifiedCount=" + this.unCertifiedCount + ", course=" + this.course + ", hasNextPage=" + this.hasNextPage + ", currentPage=" + this.currentPage + ", hasAuth=" + this.hasAuth + '}';
    }

    /**
     * Uses the same Gson as parseJson, so private fields and those declared after PesSchool are
     * written too, while the static TAG is skipped by Gson's default exclusion of static fields.
     * Unlike parseJson, it does not catch exceptions.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * School entry that serves as a key/value list item and can be passed in a Parcel.
     */
    public static class PesSchool extends BaseKeyValueItem implements Parcelable {
        /**
         * Android uses this static CREATOR to rebuild a PesSchool from a Parcel, or to make an
         * empty array of the requested size.
         */
        public static final Creator<PesSchool> CREATOR = new Creator<PesSchool>() {
            public PesSchool createFromParcel(Parcel paramAnonymousParcel) {
                return new PesSchool(paramAnonymousParcel);
            }

            public PesSchool[] newArray(int paramAnonymousInt) {
                return new PesSchool[paramAnonymousInt];
            }
        };
        public String areaName;
        public Long areaId;
        public String cityName;
        public String fullName;
        public Long id;
        public Integer currentPage;
        public String name;
        public Integer hasNextPage;
        public String schoolType;
        public String type;
        public String groupId;

        /**
         * Reads in exactly the order writeToParcel writes: id, name, groupId, type, schoolType,
         * areaId, currentPage, hasNextPage. Changing one side without the other shifts every later
         * value. areaName, cityName and fullName are not in the Parcel, so they are null after a
         * round trip.
         */
        protected PesSchool(Parcel paramParcel) {
            this.id = ((Long) paramParcel.readValue(Long.class.getClassLoader()));
            this.name = paramParcel.readString();
            this.groupId = paramParcel.readString();
            this.type = paramParcel.readString();
            this.schoolType = paramParcel.readString();
            this.areaId = ((Long) paramParcel.readValue(Long.class.getClassLoader()));
            this.currentPage = ((Integer) paramParcel.readValue(Integer.class.getClassLoader()));
            this.hasNextPage = ((Integer) paramParcel.readValue(Integer.class.getClassLoader()));
        }

        /**
         * 0 means the Parcel carries no file descriptors.
         */
        public int describeContents() {
            return 0;
        }

        /**
         * Uses the school name as the list key, passed through StringUtils.nullToEmpty.
         */
        public String getKey() {
            return StringUtils.nullToEmpty(this.name);
        }

        /**
         * Always returns null, since this item supplies only a key.
         */
        public String getValue() {
            return null;
        }

        /**
         * writeValue is used for the boxed Long and Integer fields because it can carry null,
         * which writeLong or writeInt cannot. A new field must be added here and in the Parcel
         * constructor at the same position.
         */
        public void writeToParcel(Parcel paramParcel, int param1Int) {
            paramParcel.writeValue(this.id);
            paramParcel.writeString(this.name);
            paramParcel.writeString(this.groupId);
            paramParcel.writeString(this.type);
            paramParcel.writeString(this.schoolType);
            paramParcel.writeValue(this.areaId);
            paramParcel.writeValue(this.currentPage);
            paramParcel.writeValue(this.hasNextPage);
        }
    }

    /**
     * A second set of answer fields, also filled by Gson by name. groupInfo and group are distinct
     * fields, as are groupInfos and groups.
     */
    private GroupInfo groupInfo;
    private List<GroupInfo> groupInfos;
    private List<GroupRelationInfo> members;
    private List<GroupRelationInfo> relationInfos;
    private Integer hasMore;
    private Integer pageNo;
    private Integer nextPage;
    private Integer totalCount;
    private Long refreshTime;

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public List<GroupInfo> getGroupInfos() {
        return groupInfos;
    }

    public List<GroupRelationInfo> getMembers() {
        return members;
    }

    public List<GroupRelationInfo> getRelationInfos() {
        return relationInfos;
    }

    public Integer getHasMore() {
        return hasMore;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public Integer getNextPage() {
        return nextPage;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public Long getRefreshTime() {
        return refreshTime;
    }

    /**
     * Reads relations, the same field that getRelations returns and that setRelations and
     * setGroupRelations write.
     */
    public List<GroupRelationInfo> getGroupRelations() {
        return relations;
    }

    /**
     * Returns ts, the same value as getTs; refreshTime is a separate field.
     */
    public Long getTimestamp() {
        return ts;
    }
}
