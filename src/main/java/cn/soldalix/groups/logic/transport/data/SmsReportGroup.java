/*
 * The counterpart of SmsReportEntry: a named, summarized group that holds entries, each of which
 * can hold groups again. It is read-only after parsing.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class SmsReportGroup {
    private String category;
    private List<SmsReportEntry> entries;
    private String name;
    private String summary;

    public String getCategory() {
        return category;
    }

    public List<SmsReportEntry> getEntries() {
        return entries;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }
}
