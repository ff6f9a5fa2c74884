package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PersonCourseTableResp {
    public List<PersonCourseTableResp.Table> tables;

    public static class Table {
        public String title;
    }
}
