/*
 * Request body holding GroupRelationInfo entries as an ArrayList, set either from any List or from
 * an ArrayList directly.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;
import java.util.ArrayList;

public class GroupRelationRequest {
    private ArrayList<GroupRelationInfo> relations;

    public void setRelationList(List<GroupRelationInfo> relations) {
        // Copies into a new ArrayList so the caller's list can change afterwards without affecting
        // the request; null stays null.
        this.relations = relations == null ? null : new ArrayList<>(relations);
    }

    public void setRelations(ArrayList<GroupRelationInfo> relations) {
        this.relations = relations;
    }
}
