/*
 * Medal reply and the submit message built from it. The reply's medalData holds a list of
 * MedalItem, which a caller can mark with setChecked. The caller then fills a MedalSubmitInfo
 * through setters and writes it with toJson.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class MedalListData extends BaseResp {
    /**
     * medalData and its medals list may each be null when the reply omits them.
     */
    private MedalData medalData;

    /** The medals of the reply. */
    public static class MedalData {
        private List<MedalListData.MedalItem> medals;

        public List<MedalListData.MedalItem> getMedals() {
            return medals;
        }
    }

    public static class MedalItem {
        private String icon;
        private String id;
        private String name;
        private Integer number;
        private String status;
        private String suffix;
        /**
         * checked is the only MedalItem field a caller can change; it is false after parsing
         * unless the JSON carries it.
         */
        private boolean checked;

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Integer getNumber() {
            return number;
        }

        public String getStatus() {
            return status;
        }

        public String getSuffix() {
            return suffix;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    public static class MedalSubmitInfo {
        private String icon;
        private String medalId;
        private String medalName;
        /**
         * number is boxed, so an unset value stays null rather than 0.
         */
        private Integer number;
        private String status;
        private String suffix;
        /**
         * Holds the MedalItem objects as given, not copies, so toJson writes each item's current
         * fields, checked included.
         */
        private List<MedalListData.MedalItem> medals;

        /**
         * Writes every field with the shared Gson from JsonUtils; how unset fields appear depends
         * on that instance's settings.
         */
        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setMedalId(String medalId) {
            this.medalId = medalId;
        }

        public void setMedalName(String medalName) {
            this.medalName = medalName;
        }

        public void setNumber(Integer number) {
            this.number = number;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public void setMedals(List<MedalListData.MedalItem> medals) {
            this.medals = medals;
        }
    }

    public MedalData getMedalData() {
        return medalData;
    }
}
