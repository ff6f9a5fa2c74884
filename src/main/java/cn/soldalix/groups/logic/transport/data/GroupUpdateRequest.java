package cn.soldalix.groups.logic.transport.data;

public class GroupUpdateRequest {

    public static class UpdateUser {

    }
}
