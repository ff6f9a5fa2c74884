package cn.soldalix.groups.logic.transport.data;

public class ClassTimeTable {

    public static class ClassHour {

    }
}
