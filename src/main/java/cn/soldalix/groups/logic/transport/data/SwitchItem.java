/*
 * Pairs a name, a CrmPlanDetailData switch-bar title and a selected flag; only the title can be
 * read back.
 */
package cn.soldalix.groups.logic.transport.data;

public class SwitchItem {
    private String name;
    private CrmPlanDetailData.SwitchBarData.SwitchBarTitle title;
    /**
     * A boxed Boolean, so an item that was never set is null rather than false.
     */
    private Boolean selected;

    public void setName(String name) {
        this.name = name;
    }

    public CrmPlanDetailData.SwitchBarData.SwitchBarTitle getTitle() {
        return title;
    }

    public void setTitle(CrmPlanDetailData.SwitchBarData.SwitchBarTitle title) {
        this.title = title;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
