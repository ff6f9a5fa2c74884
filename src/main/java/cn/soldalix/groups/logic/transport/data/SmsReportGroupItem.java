/*
 * Adapts a report group for the expandable list adapter. It keeps the group's category, name and
 * summary and collects member rows as sub items. It returns level 0 and item type 0 for every
 * instance. The adapter reads and changes the expanded state through isExpanded and setExpanded,
 * and that state is stored here.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable row of the SMS report (view type 0): a group with the members under it.
 */
public class SmsReportGroupItem implements IExpandable<SmsReportMemberItem>, MultiItemEntity {
    /**
     * Set through setCategory but never read back, since there is no getter.
     */
    private String category;
    private String name;
    private String summary;
    private boolean expanded;
    private List<SmsReportMemberItem> subItems;

    /**
     * Creates the list on the first add, so getSubItems returns null until at least one member has
     * been added.
     */
    public void addSubItem(SmsReportMemberItem item) {
        if (subItems == null) {
            subItems = new ArrayList<>();
        }
        subItems.add(item);
    }

    @Override
    public List<SmsReportMemberItem> getSubItems() {
        return subItems;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public int getItemType() {
        // Always 0, which matches view type 0 for group rows; member rows must use a different
        // type to get their own layout.
        return 0;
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
