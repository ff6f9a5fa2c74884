package cn.soldalix.groups.logic.transport.data;

public class JumpRopeReportData {

    public static class ReportParams {

        public static class ReportParamValues {

        }
    }
}
