/*
 * Static checks the app makes about where it runs, both answered without state or side effects.
 */
package cn.soldalix.groups;

import cn.soldalix.groups.logic.web.WebUrls;

/**
 * 运行环境的判断。
 */
public final class AppEnvironment {

    private AppEnvironment() {
    }

    /** 测试环境：服务器不走 https（本机或测试服务器） */
    public static boolean isTestEnv() {
        return !WebUrls.getBaseUrl().startsWith("https://");
    }

    /** 网页可交给其他浏览器打开 */
    public static boolean canOpenInBrowser() {
        return true;
    }
}
