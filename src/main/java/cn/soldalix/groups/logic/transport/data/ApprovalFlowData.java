package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Document approval flow: the types with their approvers, and the request that sets the
 * approvers and watchers of a message.
 */
public class ApprovalFlowData extends BaseResp {
    public List<ApprovalType> items;
    public List<GroupRelationInfo> approvers;
    public List<GroupRelationInfo> persons;
    public String msgId;
    public String msgJson;

    public static class ApprovalType {
        public Long id;
        public String name;
        public List<GroupRelationInfo> users;
    }

    public static class WatchPerson {
        public String groupId;
        public String userId;
    }
}
