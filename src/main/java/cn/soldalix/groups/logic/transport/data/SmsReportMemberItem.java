package cn.soldalix.groups.logic.transport.data;

public class SmsReportMemberItem {
    private String category;
    private String name;
    private String summary;

    public void setCategory(String category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
