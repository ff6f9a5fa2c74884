package cn.soldalix.groups.logic.transport.data.dd.freshmen;

import java.util.List;

public class FreshmenNoticeResp extends cn.soldalix.groups.logic.transport.data.BaseResp {
    private List<Item> items;

    public static class Item {
        private String name;
        private String readStatus;

        public static class Params {

        }

        public String getName() {
            return name;
        }

        public String getReadStatus() {
            return readStatus;
        }
    }

    public List<Item> getItems() {
        return items;
    }
}
