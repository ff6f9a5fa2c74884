package cn.soldalix.groups.logic;

/**
 * The addresses of files the classroom screens reach through ApiUrls.WebUrls (those of
 * logic.web.WebUrls).
 */
public class ApiUrls {

    public static class WebUrls extends cn.soldalix.groups.logic.web.WebUrls {
    }
}
