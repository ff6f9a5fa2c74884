package cn.soldalix.groups.logic.transport.data;

public class PraxisResponse {

    public static class PraxisAnswerItem {

    }
}
