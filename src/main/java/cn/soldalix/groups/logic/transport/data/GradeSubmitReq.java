package cn.soldalix.groups.logic.transport.data;

public class GradeSubmitReq {

    public static class GradeItem {

    }
}
