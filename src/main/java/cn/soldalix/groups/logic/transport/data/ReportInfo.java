/*
 * Names a report by its report type, a template id and a further type string.
 */
package cn.soldalix.groups.logic.transport.data;

public class ReportInfo {
    public String reportType;
    public String templetId;
    public String type;
}
