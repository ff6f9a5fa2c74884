package cn.soldalix.groups.logic.transport.data;

public class ConsumptionRecordResp {

    public static class ConsumptionMonth {

        public static class ConsumptionRecord {

        }
    }
}
