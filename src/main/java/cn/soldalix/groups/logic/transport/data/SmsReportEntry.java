/*
 * An SMS report entry with a category, a name and a summary. It holds groups, which hold entries
 * in turn, so the report nests to any depth.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class SmsReportEntry {
    private String category;
    private List<SmsReportGroup> groups;
    private String name;
    private String summary;

    public String getCategory() {
        return category;
    }

    public List<SmsReportGroup> getGroups() {
        return groups;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }
}
