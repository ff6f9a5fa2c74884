package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.List;

/**
 * Tabs of the appeal (and similar table) screens: each tab holds the templates shown as pages.
 */
public class AppealTabsResponse extends BaseResp {
    public List<AppealTab> tabs;

    public static class AppealTab implements Serializable {
        public List<AppealTemplet> templets;

        /**
         * One page: its id, title and template type, the group it belongs to, and the query
         * params it is opened with.
         */
        public static class AppealTemplet implements Serializable {
            public String id;
            public String name;
            public String groupId;
            public String templetType;
            public boolean isSelect;
            public CrmPlanDetailData.SwitchBarData.SwitchBarTitle params;
        }
    }
}
