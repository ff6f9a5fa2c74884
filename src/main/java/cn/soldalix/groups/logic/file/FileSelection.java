package cn.soldalix.groups.logic.file;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * Files a user picked to attach (to a message, to a question's option): each file's path, name,
 * size and kind. ContentParser is the JSON form the file chooser takes and gives back.
 */
public class FileSelection {

    /** A picked file. type: 0 a document the app can show, 1 a video, 2 any other file. */
    public static class FileInfo {
        private String path;
        private String localPath;
        private String name;
        private String size;
        private int type;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /** Same as getName. */
        public String getFileName() {
            return name;
        }

        /** The size in bytes, as text. */
        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        /** Same as getSize. */
        public String getFileSize() {
            return size;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /** The picked files as JSON: {"files": [...]}. */
    public static class ContentParser {
        private List<FileInfo> files;

        /** The parsed list, or null when json is not a file list. */
        public static ContentParser parse(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, ContentParser.class);
            } catch (Exception e) {
                return null;
            }
        }

        public List<FileInfo> getFiles() {
            return files;
        }

        public void setFiles(List<FileInfo> files) {
            this.files = files;
        }

        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }
    }
}
