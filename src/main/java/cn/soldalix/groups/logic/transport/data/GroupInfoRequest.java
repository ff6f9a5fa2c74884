package cn.soldalix.groups.logic.transport.data;

public class GroupInfoRequest {
    // TODO a(java.util.ArrayList<cn.soldalix.groups.logic.transport.data.GroupInfo>): GroupManager.java:1727 groupRequest.a(groups); | GroupManager.java:1738 groupRequest.a(groups); | GroupManager.java:1761 groupRequest.a(groups);
}
