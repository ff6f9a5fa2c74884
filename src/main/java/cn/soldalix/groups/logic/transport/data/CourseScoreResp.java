package cn.soldalix.groups.logic.transport.data;

public class CourseScoreResp {

    public static class CourseScoreItem {

    }
}
