/*
 * Reply to a media upload giving the stored file's ids, size and remark and its uri, thumbUri and
 * url, all read-only through getters.
 */
package cn.soldalix.groups.logic.transport.data;

public class MediaUploadInfo extends BaseResp {
    /**
     * result is null when the reply has none, so check it before reading any field.
     */
    private MediaUploadInfo.MediaUploadResult result;

    public static class MediaUploadResult {
        private String fileId;
        private String id;
        private String remark;
        /**
         * size is a boxed Integer and reads null when absent.
         */
        private Integer size;
        private String thumbUri;
        private String uri;
        private String url;

        public String getFileId() {
            return fileId;
        }

        public String getId() {
            return id;
        }

        public String getRemark() {
            return remark;
        }

        public Integer getSize() {
            return size;
        }

        public String getThumbUri() {
            return thumbUri;
        }

        public String getUri() {
            return uri;
        }

        public String getUrl() {
            return url;
        }
    }

    public MediaUploadInfo.MediaUploadResult getResult() {
        return result;
    }
}
