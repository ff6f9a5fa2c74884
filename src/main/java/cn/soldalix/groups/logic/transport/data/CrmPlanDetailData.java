package cn.soldalix.groups.logic.transport.data;

public class CrmPlanDetailData {

    public static class ApproveRecord {

    }

    public static class PlanInfo {

        public static class PlanItem {

        }
    }

    public static class Section {

        public static class Cell {

        }
    }

    public static class SwitchBarData {

        public static class SwitchBarItem {

        }

        public static class SwitchBarTitle {
            private String title;

            public String getTitle() {
                return title;
            }
        }
    }
}
