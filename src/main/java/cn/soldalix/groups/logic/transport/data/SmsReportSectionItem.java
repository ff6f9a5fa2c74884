/*
 * Holds a section header of the SMS report as a name string and a summary string.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Section header of the SMS report (view type 2).
 */
public class SmsReportSectionItem implements MultiItemEntity {
    private String name;
    private String summary;

    /**
     * Fixed at 2, so a list that mixes headers with member rows of type 1 can tell the two apart.
     */
    @Override
    public int getItemType() {
        return 2;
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
