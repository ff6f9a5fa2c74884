package cn.soldalix.groups.logic.transport.data;

public class SmsReportGroupItem {
    private String category;
    private String name;
    private String summary;
    // TODO addSubItem(cn.soldalix.groups.logic.transport.data.SmsReportMemberItem): SchoolSmsReportFragment.java:152 rootGroup.addSubItem(user); | SchoolSmsReportFragment.java:175 memberGroup.addSubItem(user);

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
