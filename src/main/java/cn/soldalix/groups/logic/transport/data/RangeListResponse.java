package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class RangeListResponse extends BaseResp {
    private List<RangeItem> items;

    public static class RangeItem {
        private Integer groupNumber;
        private int id;
        private String name;
        public boolean isChecked;

        public Integer getGroupNumber() {
            return groupNumber;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public List<RangeItem> getItems() {
        return items;
    }
}
