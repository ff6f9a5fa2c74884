package cn.soldalix.groups.logic.transport.data;

public class MessageResp {

    public static class FileInfo {

    }

    public static class MediaWatcher {

    }
}
