package cn.soldalix.groups.logic;

/**
 * The addresses the screens reach through Urls.WebUrls: those of logic.web.WebUrls, and a group's
 * or school's logo.
 */
public class Urls {

    public static class WebUrls extends cn.soldalix.groups.logic.web.WebUrls {

        /** The logo icon (a file id, a path or a full url) as an image url. */
        public static String getLogoUrl(String icon) {
            return getImageUrl(icon);
        }
    }
}
