package cn.soldalix.groups.logic.transport.data;

public class ReportCategoryData {

    public static class Item {

        public static class Params {

        }
    }
}
