package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.List;

public class VVisionResp {
    public int currentPage;
    public Integer hasNextPage;

    /**
     * Whether another page can be loaded (hasNextPage 1).
     */
    public boolean hasMore() {
        return hasNextPage != null && hasNextPage == 1;
    }
    public List<VVisionResp.DataItem> datas;
    public List<VVisionResp.GroupInfo> groups;
    public List<VVisionResp.Recording> recordings;
    public List<VVisionResp.Place> visionPlaces;

    public static class DataItem {
        public String startTime;
        public String title;
    }

    /**
     * A class one may patrol (getPatrolPlaces): its group, its name (the row's key in the patrol
     * place list) and its camera's live stream (path) with a cover.
     */
    public static class GroupInfo extends cn.soldalix.groups.ui.base.BaseKeyValueItem implements Serializable {
        public String groupId;
        public String groupName;
        public String path;
        public String cover;

        @Override
        public String getKey() {
            return groupName;
        }

        @Override
        public String getValue() {
            return null;
        }
    }

    public static class Place {
        private String displayValue;
        public String name;
        public Long placeId;

        public String getDisplayValue() {
            return displayValue;
        }
    }

    /**
     * A recording of a monitored place, listed with its cover image and name (the two members of
     * MonitoringListFragment.MonitoringItem, which it is to implement once that screen builds).
     */
    public static class Recording implements app.monitoring.MonitoringListFragment.MonitoringItem {
        private String cover;
        private String name;

        public String getCover() {
            return cover;
        }

        public String getName() {
            return name;
        }
    }
}
