/*
 * Response listing users as serializable records of group id, user id, course id and name, all
 * public strings.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;

public class SubstitutionCourseUserResp extends BaseResp{
    public ArrayList<User> datas;
    public static class User implements Serializable {
        public String groupId;
        public String userId;
        public String courseId;
        public String name;
    }
}
