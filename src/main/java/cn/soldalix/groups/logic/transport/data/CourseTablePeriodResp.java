package cn.soldalix.groups.logic.transport.data;

public class CourseTablePeriodResp {

    public static class Data {

        public static class Item {

            public static class Params {

            }
        }
    }
}
