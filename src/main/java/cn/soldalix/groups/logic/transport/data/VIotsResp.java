package cn.soldalix.groups.logic.transport.data;

public class VIotsResp {

    public static class VIot {
        private String id;
        private String placeId;
        private String schoolId;

        public static class AirConditionSettings {

        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }
    }

    public static class VIotGroup {

    }

    public static class VIotStyle {

    }
}
