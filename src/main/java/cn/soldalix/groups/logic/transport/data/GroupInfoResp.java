package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * A group reply (GroupResp) that also carries the group's contacts and its reach information.
 */
public class GroupInfoResp extends GroupResp {
    private List<ClientContact> contacts;
    private String reachInfo;

    public List<ClientContact> getContacts() {
        return contacts;
    }

    public String getReachInfo() {
        return reachInfo;
    }
}
