package cn.soldalix.groups.logic.url;

/**
 * The same url helpers as {@link cn.soldalix.groups.logic.web.WebUrls}, under the name some
 * screens import.
 */
public class WebUrls extends cn.soldalix.groups.logic.web.WebUrls {
}
