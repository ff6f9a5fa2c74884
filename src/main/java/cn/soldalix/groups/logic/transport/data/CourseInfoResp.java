package cn.soldalix.groups.logic.transport.data;

public class CourseInfoResp {

    public static class CourseInfo {

    }
}
