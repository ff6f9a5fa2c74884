package cn.soldalix.groups.logic.transport.data;

public class UserBaseInfoResp {

    public static class UserBaseData {

    }

    public static class UserState {

    }
}
