package cn.soldalix.groups.logic.transport.data;

import app.monitoring.MonitoringListFragment;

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
    public String visionPlaces;

    public static class DataItem {
        public String startTime;
        public String title;
    }

    public static class GroupInfo implements Serializable {



    }

    public static class Place {
        private String displayValue;
        public String name;
        public String placeId;

        public String getDisplayValue() {
            return displayValue;
        }
    }

    /**
     * A recording of a monitored place, listed with its cover image and name.
     */
    public static class Recording implements MonitoringListFragment.MonitoringItem {
        private String cover;
        private String name;

        @Override
        public String getCover() {
            return cover;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
