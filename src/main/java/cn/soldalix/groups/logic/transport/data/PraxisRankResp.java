package cn.soldalix.groups.logic.transport.data;

public class PraxisRankResp {

    public static class PraxisRankData {

    }

    public static class PraxisRankItem {

    }
}
