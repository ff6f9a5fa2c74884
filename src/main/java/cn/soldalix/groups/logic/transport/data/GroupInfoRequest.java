/*
 * Request body holding GroupInfo entries as an ArrayList, set either from any List or from an
 * ArrayList directly.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;
import java.util.ArrayList;

public class GroupInfoRequest {
    private ArrayList<GroupInfo> groupInfos;

    /**
     * Copies into a new ArrayList, so later changes to the caller's list don't reach the request;
     * the GroupInfo elements themselves are shared, and null stays null.
     */
    public void setGroupInfoList(List<GroupInfo> groups) {
        this.groupInfos = groups == null ? null : new ArrayList<>(groups);
    }

    public void setGroupInfos(ArrayList<GroupInfo> groupInfos) {
        this.groupInfos = groupInfos;
    }
}
