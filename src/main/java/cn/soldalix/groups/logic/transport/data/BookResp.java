/*
 * Parses a reply holding a reading task's book. parseJson reads the whole reply, including the
 * code and message from BaseResp, while BookInfo.fromJson reads a bare book object.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * Book of a reading task.
 */
public class BookResp extends BaseResp {
    private BookInfo bookInfo;

    public static BookResp parseJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, BookResp.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static class BookInfo {
        /**
         * bookId is a boxed Long and is null when absent, while pageCount is an int and reads 0.
         */
        private Long bookId;
        private String bookName;
        private String coverUrl;
        private int pageCount;

        public static BookInfo fromJson(String json) {
            // Returns null when parsing throws.
            try {
                return JsonUtils.getGson().fromJson(json, BookInfo.class);
            } catch (Exception e) {
                return null;
            }
        }

        public Long getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public int getPageCount() {
            return pageCount;
        }
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }
}
