/*
 * Reply listing group members; getMembers hands back the stored list as is, or null when the reply
 * lacked it.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class MemberListResp extends BaseResp {
    private List<GroupRelationInfo> members;

    public List<GroupRelationInfo> getMembers() {
        return members;
    }
}
