package cn.soldalix.groups.logic.transport.data;

public class ClientSummary {

    public static class SummaryItem {

    }
}
