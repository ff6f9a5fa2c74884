/*
 * Reply carrying a list of grade entries, each an id with title and subtitle text, filled by
 * parsing and exposed only through getters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GradeListResp extends BaseResp {
    /**
     * items is null when the reply omits the key, so check it before iterating.
     */
    private List<Item> items;

    public static class Item {
        private String id;
        private String subtitle;
        private String title;

        public static class Params {

        }

        public String getId() {
            return id;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }
    }

    public List<Item> getItems() {
        return items;
    }
}
