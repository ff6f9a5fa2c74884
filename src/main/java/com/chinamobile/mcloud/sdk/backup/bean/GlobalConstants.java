package com.chinamobile.mcloud.sdk.backup.bean;

import android.os.Environment;

/**
 * Constants shared across the backup SDK: server defaults, local paths and file kinds.
 */
public final class GlobalConstants {

    private GlobalConstants() {
    }

    /**
     * Default server addresses. BackupApplication reads the stored ones from the preferences
     * "mcs_server_cfg_hidden" (keys aas_url_http, aas_url_https, ose_url, ose_url_https) and falls
     * back to these, so a setting can point the SDK at another server.
     */
    public static final class Common {
        public static final String AAS_URL_HTTP = "http://aas.caiyun.feixin.10086.cn:80";
        public static final String AAS_URL_HTTPS = "https://aas.caiyun.feixin.10086.cn:443";
        public static final String OSE_URL = "http://ose.caiyun.feixin.10086.cn:80";
        public static final String OSE_URL_HTTPS = "https://ose.caiyun.feixin.10086.cn:443";
        /** Asset holding the server certificate, read through AssetCryptUtil. */
        public static final String AAS_CERT_PEM = "aas_cert.pem";

        private Common() {
        }
    }

    /** Cloud catalog ids and names and the local camera folders, as the image backup has them. */
    public static final class CatalogConstant
            extends com.chinamobile.mcloud.sdk.backup.imagebackup.image.CatalogConstant {
    }

    /** Local folders the SDK writes to and the file name suffixes of each file kind. */
    public static final class DisplayConstants {

        private static final String ROOT = Environment.getExternalStorageDirectory() + "/M_Cloud/";

        /** Where downloaded cloud files go. */
        public static final String CLOUD_FILE_DOWNLOAD_PATH = ROOT + "download/";
        public static final String TEMP_CAMARE_PATH = ROOT + "camera/";
        public static final String TEMP_CLOUD_IMAGE_PATH = ROOT + "temp/cloudimage/";
        public static final String TEMP_SMALL_CLOUD_IMAGE_PATH = ROOT + "temp/smallcloudimage/";
        public static final String TEMP_COMPRESS_IMAGE = ROOT + "temp/compress/";

        public static final String[] IMAGE_TYPES_SUFFIX = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic",
                "tif", "tiff"};
        public static final String[] VIDEO_TYPES_SUFFIX = {"mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rm",
                "rmvb", "mpg", "mpeg", "m4v", "ts"};
        public static final String[] MUSIC_TYPES_SUFFIX = {"mp3", "wav", "wma", "aac", "amr", "ogg", "flac", "m4a",
                "ape", "mid"};
        public static final String[] DOCUMENT_TYPES_SUFFIX = {"txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx",
                "pdf", "wps", "rtf", "htm", "html", "xml", "csv"};

        private DisplayConstants() {
        }
    }
}
