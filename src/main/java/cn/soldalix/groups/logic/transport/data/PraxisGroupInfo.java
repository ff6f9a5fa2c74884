/*
 * Group entry that nests child groups of the same type, forming a tree, and carries a user id;
 * both values are read-only here.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PraxisGroupInfo extends GroupInfo {
    private List<PraxisGroupInfo> children;
    private Long userId;

    public List<PraxisGroupInfo> getChildren() {
        return children;
    }

    public Long getUserId() {
        return userId;
    }
}
