package cn.soldalix.groups.logic.transport.data;

public class ReadSettingResp {

    public static class ReadSettingItem {

    }

    public static class ReadSettingRequest {

    }
}
