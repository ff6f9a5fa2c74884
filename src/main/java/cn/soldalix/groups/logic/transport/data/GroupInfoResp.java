package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * A group reply (GroupResp) that also carries the group's contacts and its reach information.
 */
public class GroupInfoResp extends GroupResp {
    private List<ClientContact> contacts;
    private ReachInfo reachInfo;

    /** A client's reach: last week's and in all (as the server writes them). */
    public static class ReachInfo {
        private String lastWeekReach;
        private String totalReach;

        public String getLastWeekReach() {
            return lastWeekReach;
        }

        public String getTotalReach() {
            return totalReach;
        }
    }

    public List<ClientContact> getContacts() {
        return contacts;
    }

    public ReachInfo getReachInfo() {
        return reachInfo;
    }
}
