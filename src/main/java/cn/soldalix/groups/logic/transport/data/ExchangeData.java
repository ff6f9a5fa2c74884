package cn.soldalix.groups.logic.transport.data;

public class ExchangeData {

    public static class ExchangeReason {

    }
}
