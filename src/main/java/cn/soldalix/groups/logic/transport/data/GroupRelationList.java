/*
 * Holds a selection of groups and relations that travels as JSON text: toJson writes it with the
 * shared Gson, and fromJson reads it back. It keeps four lists and a selectAll flag. groupInfos
 * has only a getter, so it gets its value only from parsing.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class GroupRelationList {
    private List<GroupInfo> groupInfos;
    private List<GroupRelationInfo> groupRelations;
    private List<GroupRelationInfo> members;
    private List<GroupRelationInfo> relations;
    /**
     * selectAll is a primitive, so it reads false when the JSON leaves it out.
     */
    private boolean selectAll;

    /**
     * Any exception from Gson, such as malformed JSON, is caught and turned into null, so callers
     * must check the result before use.
     */
    public static GroupRelationList fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, GroupRelationList.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public List<GroupInfo> getGroupInfos() {
        return groupInfos;
    }

    public List<GroupRelationInfo> getGroupRelations() {
        return groupRelations;
    }

    /**
     * The setters store the caller's list itself, so later changes to that list show up here and
     * in toJson.
     */
    public void setGroupRelations(List<GroupRelationInfo> groupRelations) {
        this.groupRelations = groupRelations;
    }

    public List<GroupRelationInfo> getMembers() {
        return members;
    }

    public void setMembers(List<GroupRelationInfo> members) {
        this.members = members;
    }

    public List<GroupRelationInfo> getRelations() {
        return relations;
    }

    public void setRelations(List<GroupRelationInfo> relations) {
        this.relations = relations;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }
}
