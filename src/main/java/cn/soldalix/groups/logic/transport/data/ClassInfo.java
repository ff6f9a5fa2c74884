package cn.soldalix.groups.logic.transport.data;

public class ClassInfo {

    public static class ClassItem {

    }
}
