package cn.soldalix.groups.logic;

/**
 * The web pages the classroom screens reach through UrlManager.WebUrls (those of logic.web.WebUrls).
 */
public class UrlManager {

    public static class WebUrls extends cn.soldalix.groups.logic.web.WebUrls {
    }
}
