package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class JumpRopeReportData {
    private List<String> reportParams;

    public static class ReportParams {
        private String name;
        private List<String> params;

        public static class ReportParamValues {

        }

        public String getName() {
            return name;
        }

        public List<String> getParams() {
            return params;
        }
    }

    public List<String> getReportParams() {
        return reportParams;
    }
}
