/*
 * Holds freshmen notices, each with an id, a name, content and a read status behind getters;
 * Item.Params has no members.
 */
package cn.soldalix.groups.logic.transport.data.dd.freshmen;

import java.util.List;

public class FreshmenNoticeResp extends cn.soldalix.groups.logic.transport.data.BaseResp {
    private List<Item> items;

    public static class Item {
        private Long id;
        private String name;
        private String content;
        private String readStatus;

        public static class Params {

        }

        public String getName() {
            return name;
        }

        /**
         * The read status is a string, not a boolean, so compare it as text.
         */
        public String getReadStatus() {
            return readStatus;
        }

        public Long getId() {
            return id;
        }

        /** The notice's text (may be HTML). */
        public String getContent() {
            return content;
        }
    }

    /**
     * Returns the stored list, or null when none was set.
     */
    public List<Item> getItems() {
        return items;
    }
}
