package cn.soldalix.groups.logic.transport.data;

public class GroupSelectResult {
    // TODO add(cn.soldalix.groups.logic.transport.data.GroupInfo): PublishSchoolNoticeFragment.java:342 selectResult.add(GroupInfo.fromEntity(receiver));
}
