package cn.soldalix.groups.logic.transport.data;

public class CheckVersionUpdateResp {

    public static class VersionInfo {

    }
}
