package cn.soldalix.groups.logic.transport.data;

public class PersonMemoReq {
    // TODO a(cn.soldalix.groups.logic.transport.data.PersonMemo): GroupManager.java:2516 memoRequest.a(memo);
}
