package cn.soldalix.groups.logic.transport.data;

public class MediaUploadInfo {

    public static class MediaUploadResult {

    }
}
