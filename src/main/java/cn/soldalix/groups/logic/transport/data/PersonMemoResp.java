package cn.soldalix.groups.logic.transport.data;

public class PersonMemoResp {
    // TODO a(): GroupManager.java:3154 memo = ((PersonMemoResp) baseResp).a();
}
