package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class VisitorResp extends BaseResp {
    /** The groups of the visitor records, saved like a group list. */
    public List<GroupInfo> groups;
}
