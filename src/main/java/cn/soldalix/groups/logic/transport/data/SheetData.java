package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class SheetData {
    private List<CrmPlanDetailData.Section.Cell> cells;
    private List<String> titles;

    public void setCells(List<CrmPlanDetailData.Section.Cell> cells) {
        this.cells = cells;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    /** The rows of the table (each a cell with the values of its columns). */
    public List<CrmPlanDetailData.Section.Cell> getCells() {
        return cells;
    }

    /** The column titles. */
    public List<String> getTitles() {
        return titles;
    }
}
