package cn.soldalix.groups.logic.transport.data;

public class PatrolResp {

    public static class PatrolResultInfo {

    }
}
