package cn.soldalix.groups.logic.transport.data;

public class StaffAppealResponse {

    public static class StaffAppealData {

    }
}
