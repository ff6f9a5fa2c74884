package cn.soldalix.groups.logic.transport.data;

public class GroupUpdateRequest2 {

    public static class CourseInfo {

    }

    public static class CourseItem {

    }

    public static class Item {

        public static class Params {

        }
    }
}
