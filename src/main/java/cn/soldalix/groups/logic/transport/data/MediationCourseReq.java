package cn.soldalix.groups.logic.transport.data;

public class MediationCourseReq {

    public static class Item {
        private String courseId;
        private String date;
        private String exchangeCourseId;

        public static class Params {

        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setExchangeCourseId(String exchangeCourseId) {
            this.exchangeCourseId = exchangeCourseId;
        }
    }
}
