package cn.soldalix.groups.logic;

/**
 * The server addresses the message screens reach through ServerConfig.WebUrls: those of
 * logic.web.WebUrls, media urls and the default host.
 */
public class ServerConfig {

    public static class WebUrls extends cn.soldalix.groups.logic.web.WebUrls {

        /** The host used when no server url is set. */
        public static final String DEFAULT_HOST = DEFAULT_BASE_URL;

        /** A media file id, path or url as a full url. */
        public static String getMediaUrl(String fileIdOrUrl) {
            return toUrl(fileIdOrUrl);
        }
    }
}
