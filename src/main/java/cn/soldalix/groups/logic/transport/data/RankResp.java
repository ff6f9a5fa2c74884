/*
 * A base response listing ranked entries. Each entry has an avatar, a numeric id, a name and a
 * value that is kept as a string.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class RankResp extends BaseResp {
    private List<RankItem> items;

    public static class RankItem {
        private String avatar;
        /**
         * Boxed Long, so for an entry without an id getId returns null instead of 0.
         */
        private Long id;
        private String name;
        private String value;

        public String getAvatar() {
            return avatar;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public List<RankItem> getItems() {
        return items;
    }
}
