package cn.soldalix.groups.logic.transport.data;

public class ClockStatisticsResp {

    public static class ClockRecord {

    }

    public static class ClockRecordsResp {

    }

    public static class ClockStatistic {

    }
}
