package cn.soldalix.groups.logic;

import cn.soldalix.groups.logic.web.WebUrls;

/**
 * Image addresses by kind.
 */
public class ImageUrls {

    public static class Avatar {

        /** An avatar (file id, path or url) as an image url. */
        public static String getUrl(String avatar) {
            return WebUrls.getImageUrl(avatar);
        }
    }
}
