package cn.soldalix.groups.logic.transport.data;

public class CollegeCourseResp {

    public static class CollegeCourseParams {

    }
}
