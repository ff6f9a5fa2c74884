package cn.soldalix.groups.logic.web;

import java.util.Locale;

/**
 * Addresses on the platform server: the API base url, files (download, thumbnail, preview) and
 * the web pages the app opens. Paths are joined to the base url; a value that already is a full
 * url ("http..." or "https...") is left as it is, so the helpers can be applied twice.
 *
 * The base url comes from the system property {@value #BASE_URL_PROPERTY}, else the environment
 * variable GROUPS_BASE_URL, else {@link #DEFAULT_BASE_URL}.
 */
public class WebUrls {

    public static final String BASE_URL_PROPERTY = "groups.base.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8090";

    private static final String FILE_DOWNLOAD = "/commons/file/download/";
    private static final String FILE_THUMB = "/commons/file/thumb/";
    private static final String FILE_PREVIEW = "/commons/file/preview/";
    private static final String FILE_VIEW = "/commons/file/view/";

    public static final String GROUP_ALBUM = "/rest/webpage/index?path=group-album&name=index";
    public static final String GROUP_IMAGE = "/rest/webpage/index?path=group-image&name=index";
    public static final String GROW_RECORD = "/rest/webpage/index?path=grow-record&name=index";
    public static final String SCHOOL_IMAGE_PATH = "/rest/webpage/index?path=school-image&name=index";
    public static final String WEB_APP_PATH = "/rest/webpage/index?path=web-app&name=index";
    public static final String ZONE_YEAR_URL = "/rest/webpage/index?path=zone-year&name=index";

    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            url = System.getenv("GROUPS_BASE_URL");
        }
        if (url == null || url.isEmpty()) {
            url = DEFAULT_BASE_URL;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static boolean isFull(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** A path joined to the base url; a full url is returned unchanged, null stays null. */
    public static String getFullUrl(String path) {
        if (path == null || isFull(path)) {
            return path;
        }
        return getBaseUrl() + (path.startsWith("/") ? path : "/" + path);
    }

    public static String fullUrl(String path) {
        return getFullUrl(path);
    }

    public static String getUrl(String path) {
        return getFullUrl(path);
    }

    public static String toUrl(String pathOrFileId) {
        if (pathOrFileId != null && pathOrFileId.startsWith("file://")) {
            return pathOrFileId;
        }
        if (pathOrFileId == null || isFull(pathOrFileId) || pathOrFileId.startsWith("/")) {
            return getFullUrl(pathOrFileId);
        }
        return getFileUrl(pathOrFileId);
    }

    public static String downloadUrl(String url) {
        return toUrl(url);
    }

    /** A format path (String.format placeholders) filled with args and made a full url. */
    public static String format(String format, Object... args) {
        return getFullUrl(String.format(Locale.US, format, args));
    }

    public static String buildUrl(String format, Object... args) {
        return format(format, args);
    }

    public static String formatUrl(String format, Object... args) {
        return format(format, args);
    }

    /** The host used when no server url is set. */
    public static final String DEFAULT_HOST = DEFAULT_BASE_URL;

    /** A media file id, path or url as a full url. */
    public static String getMediaUrl(String fileIdOrUrl) {
        return toUrl(fileIdOrUrl);
    }

    /** The logo icon (a file id, a path or a full url) as an image url. */
    public static String getLogoUrl(String icon) {
        return getImageUrl(icon);
    }

    public static String getFileUrl(String fileId) {
        return fileUrl(FILE_DOWNLOAD, fileId);
    }

    public static String getImageUrl(String fileId) {
        return fileUrl(FILE_VIEW, fileId);
    }

    public static String getThumbUrl(String fileId) {
        return fileUrl(FILE_THUMB, fileId);
    }

    public static String getPreviewUrl(String fileId) {
        return fileUrl(FILE_PREVIEW, fileId);
    }

    private static String fileUrl(String prefix, String fileId) {
        if (fileId == null || fileId.isEmpty() || isFull(fileId)) {
            return fileId;
        }
        if (fileId.startsWith("/")) {
            return getFullUrl(fileId);
        }
        return getBaseUrl() + prefix + fileId;
    }

    /** The file id of a file url made by these helpers; anything else is returned unchanged. */
    public static String parseFileId(String url) {
        if (url == null) {
            return null;
        }
        for (String prefix : new String[]{FILE_DOWNLOAD, FILE_THUMB, FILE_PREVIEW, FILE_VIEW}) {
            int at = url.indexOf(prefix);
            if (at >= 0) {
                String id = url.substring(at + prefix.length());
                int q = id.indexOf('?');
                return q >= 0 ? id.substring(0, q) : id;
            }
        }
        return url;
    }
}
