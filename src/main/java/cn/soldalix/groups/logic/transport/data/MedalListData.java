package cn.soldalix.groups.logic.transport.data;

public class MedalListData {

    public static class MedalItem {

    }

    public static class MedalSubmitInfo {
        private String icon;
        private String medalId;
        private String medalName;
        private Integer number;
        private String status;
        private String suffix;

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
    }
}
