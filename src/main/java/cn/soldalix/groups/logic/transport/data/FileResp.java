/*
 * Wraps a FileData that holds a path and a user name.
 */
package cn.soldalix.groups.logic.transport.data;

public class FileResp {
    public FileResp.FileData data;

    public static class FileData {
        public String path;
        public String userName;
    }
}
