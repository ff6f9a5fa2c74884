package cn.soldalix.groups.logic.transport.data;

public class FileResp {

    public static class FileData {

    }
}
