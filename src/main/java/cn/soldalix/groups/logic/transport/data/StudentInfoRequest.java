package cn.soldalix.groups.logic.transport.data;

public class StudentInfoRequest {

    public static class StudentInfo {

    }
}
