/*
 * Reply for a CRM plan detail view: it may carry a sheet detail, a plan table, one section, a list
 * of sections and switch bars. Sections hold Cells with values, row titles and display flags, and
 * PlanInfo rows extend Cell with a JsonObject of their own. Switch bars group items whose
 * SwitchBarTitle carries a title, URL and query fields, and each bar's mode and params use that
 * same type.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonObject;
import java.util.List;
import java.io.Serializable;

public class CrmPlanDetailData extends BaseResp {
    private SheetData detail;
    private PlanInfo planInfo;
    private CrmPlanDetailData.Section section;
    private List<Section> sections;
    private List<SwitchBarData> switchBars;

    public static class ApproveRecord {
        public int approveResult;
        /**
         * An ApproveRecord can nest another in record, so the JSON can chain records; the chain
         * ends where record is null.
         */
        public ApproveRecord record;
        public String reportId;
    }

    /** A plan table (book records ...): column titles and one item per row. */
    public static class PlanInfo {
        private List<String> titles;
        private List<PlanItem> items;

        public List<String> getTitles() {
            return titles;
        }

        public List<PlanItem> getItems() {
            return items;
        }

        /** One row (its values per column); jsonObject, when there, is the query of its own detail. */
        public static class PlanItem extends Section.Cell {
            /**
             * Kept as a raw Gson JsonObject so the detail query can hold any keys; null when the
             * row has none.
             */
            private JsonObject jsonObject;

            public JsonObject getJsonObject() {
                return jsonObject;
            }
        }
    }

    public static class Section {
        /**
         * cells holds the section's Cell entries, and extra keeps data with no fixed shape as a
         * Gson JsonObject.
         */
        private List<CrmPlanDetailData.Section.Cell> cells;
        private JsonObject extra;
        private String title;
        private List<String> titles;

        public static class Cell {
            /**
             * A cell's extra can be set as well as read, so code can attach a JsonObject to a cell
             * after parsing; rowTitles can be replaced the same way.
             */
            private JsonObject extra;
            private List<String> rowTitles;
            private String type;
            private String url;
            private List<String> values;
            /**
             * The flags are primitive booleans, so a flag absent from the JSON reads as false;
             * clickable, highlight and secondTitle have setters and no getters here.
             */
            private boolean header;
            private boolean clickable;
            private boolean highlight;
            private boolean secondTitle;
            public String color;
            public String customAction;

            public JsonObject getExtra() {
                return extra;
            }

            public void setExtra(JsonObject extra) {
                this.extra = extra;
            }

            public List<String> getRowTitles() {
                return rowTitles;
            }

            public void setRowTitles(List<String> rowTitles) {
                this.rowTitles = rowTitles;
            }

            public String getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            public List<String> getValues() {
                return values;
            }

            public boolean isHeader() {
                return header;
            }

            public void setClickable(boolean clickable) {
                this.clickable = clickable;
            }

            public void setHighlight(boolean highlight) {
                this.highlight = highlight;
            }

            public void setSecondTitle(boolean secondTitle) {
                this.secondTitle = secondTitle;
            }
        }

        public List<CrmPlanDetailData.Section.Cell> getCells() {
            return cells;
        }

        public JsonObject getExtra() {
            return extra;
        }

        public String getTitle() {
            return title;
        }

        public List<String> getTitles() {
            return titles;
        }
    }

    public static class SwitchBarData {
        private List<CrmPlanDetailData.SwitchBarData.SwitchBarItem> items;
        /**
         * mode and params share the SwitchBarTitle type with each item's title, so all of them
         * carry a title, URL and query fields.
         */
        private CrmPlanDetailData.SwitchBarData.SwitchBarTitle mode;
        private String name;
        private SwitchBarTitle params;

        public static class SwitchBarItem {
            private String name;
            private CrmPlanDetailData.SwitchBarData.SwitchBarTitle title;

            public String getName() {
                return name;
            }

            public CrmPlanDetailData.SwitchBarData.SwitchBarTitle getTitle() {
                return title;
            }
        }

        /**
         * Serializable so a title can be passed where Java serialization is required; userId is a
         * boxed Long, null when absent, and the other query fields are strings.
         */
        public static class SwitchBarTitle implements Serializable {
            private String title;
            private String url;
            public String level;
            public String queryType;
            public String schoolId;
            public String type;
            public Long userId;

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }
        }

        public List<CrmPlanDetailData.SwitchBarData.SwitchBarItem> getItems() {
            return items;
        }

        public CrmPlanDetailData.SwitchBarData.SwitchBarTitle getMode() {
            return mode;
        }

        public String getName() {
            return name;
        }

        public SwitchBarTitle getParams() {
            return params;
        }
    }

    /**
     * Each of detail, planInfo, section, sections and switchBars is null when the reply omits it,
     * so a view reading one must check it first.
     */
    public SheetData getDetail() {
        return detail;
    }

    public PlanInfo getPlanInfo() {
        return planInfo;
    }

    public CrmPlanDetailData.Section getSection() {
        return section;
    }

    public List<Section> getSections() {
        return sections;
    }

    public List<SwitchBarData> getSwitchBars() {
        return switchBars;
    }
}
