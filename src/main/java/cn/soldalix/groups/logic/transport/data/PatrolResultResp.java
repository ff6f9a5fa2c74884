package cn.soldalix.groups.logic.transport.data;

public class PatrolResultResp {

    public static class CardVideo {

    }
}
