/*
 * Reduces a host or URL to a lowercase host, then to its registrable domain using OkHttp's
 * public-suffix list, so isSameDomain can compare two addresses; each method feeds the next and
 * none keeps state.
 */
package cn.soldalix.groups.utils;

import android.net.Uri;

import okhttp3.HttpUrl;

/**
 * 网址的域名比较。
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** 主机名（也接受完整地址），小写；取不到为 null */
    public static String getDomain(String hostOrUrl) {
        if (StringUtils.isEmpty(hostOrUrl)) {
            return null;
        }
        // Only text containing "://" is parsed as a URI; a bare "Example.com:80/x" is cut by hand
        // below to "example.com".
        String host = hostOrUrl.contains("://") ? Uri.parse(hostOrUrl).getHost() : hostOrUrl;
        if (host == null) {
            return null;
        }
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        int slash = host.indexOf('/');
        if (slash >= 0) {
            host = host.substring(0, slash);
        }
        return host.toLowerCase(java.util.Locale.US);
    }

    /** 公共后缀之下的一级：a.b.example.com 得 example.com，a.example.com.cn 得 example.com.cn；IP 地址原样 */
    public static String getTopDomain(String hostOrUrl) {
        String host = getDomain(hostOrUrl);
        if (host == null || host.matches("[0-9.]+")) {
            return host;
        }
        String[] parts = host.split("\\.");
        if (parts.length <= 2) {
            return host;
        }
        // HttpUrl needs a full URL. When parsing or topPrivateDomain gives null, for example for a
        // host that is itself a public suffix, the host is returned unchanged.
        HttpUrl url = HttpUrl.parse("http://" + host + "/");
        String top = url != null ? url.topPrivateDomain() : null;
        return top != null ? top : host;
    }

    /** 同一顶级域名下 */
    public static boolean isSameDomain(String a, String b) {
        String da = getTopDomain(a);
        String db = getTopDomain(b);
        return da != null && da.equals(db);
    }
}
