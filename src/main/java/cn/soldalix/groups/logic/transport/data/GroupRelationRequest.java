package cn.soldalix.groups.logic.transport.data;

public class GroupRelationRequest {
    // TODO a(java.util.ArrayList<cn.soldalix.groups.logic.transport.data.GroupRelationInfo>): GroupManager.java:1816 relationRequest.a(relations); | GroupManager.java:2149 relationRequest.a(relations); | GroupManager.java:2210 relationRequest.a(relations);
    // TODO a(java.util.List<cn.soldalix.groups.logic.transport.data.GroupRelationInfo>): GroupManager.java:1832 relationRequest.a(relations);
}
