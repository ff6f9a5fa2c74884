package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class JumpRopeReportData {
    private List<ReportParams> reportParams;

    public static class ReportParams {
        private String name;
        private ReportParamValues params;

        public static class ReportParamValues {

        }

        public String getName() {
            return name;
        }

        public ReportParamValues getParams() {
            return params;
        }
    }

    public List<ReportParams> getReportParams() {
        return reportParams;
    }
}
