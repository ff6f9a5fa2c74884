package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class SmsSendReportResp extends BaseResp {
    private List<String> reports;

    public List<String> getReports() {
        return reports;
    }
}
