package cn.soldalix.groups.logic.transport.data;

public class MediationCourseTableResp {

    public static class TableData {

        public static class CourseItem {

        }
    }
}
