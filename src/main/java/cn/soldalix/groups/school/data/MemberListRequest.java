/*
 * Wraps a List of MemberInfo under relations; it can be set but has no getter.
 */
package cn.soldalix.groups.school.data;

import java.util.List;

public class MemberListRequest {
    List<MemberInfo> relations;

    public void setRelations(List<MemberInfo> relations) {
        this.relations = relations;
    }
}
