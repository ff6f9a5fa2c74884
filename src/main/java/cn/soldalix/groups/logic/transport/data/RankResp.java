package cn.soldalix.groups.logic.transport.data;

public class RankResp {

    public static class RankItem {

    }
}
