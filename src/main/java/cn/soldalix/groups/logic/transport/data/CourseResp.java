package cn.soldalix.groups.logic.transport.data;

/**
 * Course of a course group as the group reply carries it (GroupResp.course).
 */
public class CourseResp extends BaseResp {

    public static class CourseInfo {
    }
}
