package cn.soldalix.groups.logic.transport.data;

public class PraxisCategory {

    public static class CategoryGroup {

    }
}
