package cn.soldalix.groups.logic;

import cn.soldalix.groups.logic.web.WebUrls;

/**
 * The page of a link media: its file id is the link itself (a full url, or a path on the server),
 * or the id of a file on the server.
 */
public class LinkUrls {

    public static String getLinkUrl(String fileId) {
        return WebUrls.toUrl(fileId);
    }
}
