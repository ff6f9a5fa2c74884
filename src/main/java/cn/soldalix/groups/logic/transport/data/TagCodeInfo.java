package cn.soldalix.groups.logic.transport.data;

public class TagCodeInfo {

    public static class BookInfo {

    }

    public static class ValueInfo {

    }
}
