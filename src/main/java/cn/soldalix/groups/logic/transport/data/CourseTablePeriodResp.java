/*
 * Class-period reply: datas lists Serializable Data periods, each with a name and start and end
 * time strings; the nested Item and Params classes declare no fields.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseTablePeriodResp extends BaseResp {
    public ArrayList<CourseTablePeriodResp.Data> datas;

    public static class Data implements Serializable {
        public String endTime;
        public String name;
        public String startTime;

        public static class Item {

            public static class Params {

            }
        }
    }
}
