/*
 * A page of recycle box files. Each item has a name, a description, a file id, a file type and a
 * size. The response also carries the current page and a has-more marker.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class RecycleBoxResp extends BaseResp {
    /**
     * The current page and the has-more marker are both strings rather than a number and a
     * boolean, so callers must compare or parse them as text.
     */
    private String currentPage;
    private String hasMore;
    private List<RecycleBoxResp.Item> items;

    public static class Item {
        private String description;
        private String fileId;
        private String fileType;
        private String name;
        /**
         * Boxed Long, so the size is null when the server omits it.
         */
        private Long size;

        public static class Params {

        }

        public String getDescription() {
            return description;
        }

        public String getFileId() {
            return fileId;
        }

        public String getFileType() {
            return fileType;
        }

        public String getName() {
            return name;
        }

        public Long getSize() {
            return size;
        }
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public String getHasMore() {
        return hasMore;
    }

    public List<RecycleBoxResp.Item> getItems() {
        return items;
    }
}
