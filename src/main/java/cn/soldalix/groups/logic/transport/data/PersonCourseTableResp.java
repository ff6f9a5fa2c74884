package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PersonCourseTableResp extends BaseResp {
    public List<PersonCourseTableResp.Table> tables;

    /** One course table of the user: its title, the column titles and the rows of course cells. */
    public static class Table {
        public String title;
        public List<String> headers;
        public List<List<MediationCourseTableResp.TableData.CourseItem>> rows;
    }
}
