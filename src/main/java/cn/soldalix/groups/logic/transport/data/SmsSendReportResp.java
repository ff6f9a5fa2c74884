/*
 * Extends BaseResp with a list of SmsReportEntry items, which is exposed only through a getter.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class SmsSendReportResp extends BaseResp {
    private List<SmsReportEntry> reports;

    public List<SmsReportEntry> getReports() {
        return reports;
    }
}
