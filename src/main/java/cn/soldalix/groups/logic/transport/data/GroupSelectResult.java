/*
 * Mutable result of picking groups: a public data list created on demand and a selectAll flag.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectResult {
    public List<GroupInfo> data;
    public boolean selectAll;

    /**
     * Creates the list on the first add, so data stays null until a group is added.
     */
    public void add(GroupInfo group) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(group);
    }
}
