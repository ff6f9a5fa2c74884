/*
 * Holds a patrol result list and a video card that adds course, group, teacher and time strings.
 * Because the list's elements are declared as Object, Gson leaves them untyped.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PatrolResultResp {
    public List<Object> datas;
    public PatrolResultResp.CardVideo tc;

    public static class CardVideo extends VideoCardResp.CardVideo {
        public String courseName;
        public String endTime;
        public String groupName;
        public String startTime;
        public String teacherName;
    }
}
