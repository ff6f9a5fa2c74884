/*
 * Request body wrapping a MemberInfo list under relations; it is write-only, with a setter and no
 * getter.
 */
package cn.soldalix.groups.school.data;

import java.util.ArrayList;

public class RelationRequest {
    private ArrayList<MemberInfo> relations;

    public void setRelations(ArrayList<MemberInfo> relations){
        this.relations = relations;
    }

}
