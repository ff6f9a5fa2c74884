package cn.soldalix.groups.logic.transport.data;

public class SmsReportSectionItem {
    private String name;
    private String summary;

    public void setName(String name) {
        this.name = name;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
