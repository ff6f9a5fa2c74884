/*
 * A list of range items parsed from JSON. Each item has a group number, an id, a name, and a
 * checked flag that is set by the constructors or by the caller.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class RangeListResponse extends BaseResp {
    private List<RangeItem> items;

    public static class RangeItem {
        private String groupNumber;
        private int id;
        private String name;
        /**
         * Public, unlike the other fields, so callers read and set it directly on each row.
         */
        public boolean isChecked;

        /**
         * Gives Gson a no-argument constructor for items that are read from JSON.
         */
        public RangeItem() {
        }

        /** A row of the range list that is no group (the "all" row, id 0). */
        public RangeItem(int id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Delegates to the two-argument constructor, so id and name are set before checked, and
         * groupNumber stays null.
         */
        public RangeItem(int id, String name, boolean checked) {
            this(id, name);
            this.isChecked = checked;
        }

        public String getGroupNumber() {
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
