package cn.soldalix.groups.logic.transport.data;

public class PersonCourseTableResp {

    public static class Table {

    }
}
