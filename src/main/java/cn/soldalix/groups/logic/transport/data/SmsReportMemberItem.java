/*
 * Holds one member row of the SMS report: a category, a name and a summary, all plain strings that
 * callers fill through the setters before the row is shown.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Member row of the SMS report (view type 1).
 */
public class SmsReportMemberItem implements MultiItemEntity {
    private String category;
    private String name;
    private String summary;

    /**
     * Fixed at 1, which the multi-item adapter reads to pick this row's layout; it must stay
     * different from the section header's 2.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
