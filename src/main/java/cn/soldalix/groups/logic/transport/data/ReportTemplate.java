/*
 * Nests a report item, which has a name and the parameter values it goes with.
 */
package cn.soldalix.groups.logic.transport.data;

public class ReportTemplate {

    public static class ReportTemplateGroup {

        public static class ReportItem {
            public String name;
            public JumpRopeReportData.ReportParams.ReportParamValues params;
        }
    }
}
