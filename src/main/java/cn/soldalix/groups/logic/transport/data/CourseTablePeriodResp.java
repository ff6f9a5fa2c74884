package cn.soldalix.groups.logic.transport.data;

public class CourseTablePeriodResp extends BaseResp {
    public String datas;

    public static class Data {
        public String endTime;
        public String name;
        public String startTime;

        public static class Item {

            public static class Params {

            }
        }
    }
}
