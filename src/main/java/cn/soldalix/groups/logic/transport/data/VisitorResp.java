package cn.soldalix.groups.logic.transport.data;

public class VisitorResp extends BaseResp {
    public String groups;
}
