package cn.soldalix.groups.logic.transport.data.report.traffic;

public class TrafficReport {

    public static class TrafficStation {

        public static class TrafficStationInfo {

        }
    }
}
