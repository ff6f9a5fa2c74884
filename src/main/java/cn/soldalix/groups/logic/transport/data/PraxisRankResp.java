/*
 * A ranking response made of a title and rank data, where the rank data has its own title and a
 * list of ranked entries. Each entry carries a user's avatar, name, value, status and a viewable
 * marker. All of these are strings exactly as Gson reads them, so callers must parse any numbers
 * themselves.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PraxisRankResp extends BaseResp {
    private PraxisRankResp.PraxisRankData rankData;
    /**
     * Separate from the rank data's own title; the two are read through different getters and can
     * differ.
     */
    private String title;

    public static class PraxisRankData {
        private List<PraxisRankItem> items;
        private String title;

        public List<PraxisRankItem> getItems() {
            return items;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class PraxisRankItem {
        private String avatar;
        private String name;
        private String status;
        private String userId;
        private String value;
        /**
         * A string rather than a boolean, so compare it against the server's values instead of
         * treating it as true or false.
         */
        private String viewable;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getUserId() {
            return userId;
        }

        public String getValue() {
            return value;
        }

        public String getViewable() {
            return viewable;
        }
    }

    public PraxisRankResp.PraxisRankData getRankData() {
        return rankData;
    }

    public String getTitle() {
        return title;
    }
}
