package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class JumpRopeReportData {
    private List<ReportParams> reportParams;

    public static class ReportParams {
        private String name;
        private ReportParamValues params;

        /** A report's parameters as the server sends them: name -> value, in the server's order. */
        public static class ReportParamValues extends java.util.LinkedHashMap<String, Object> {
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
