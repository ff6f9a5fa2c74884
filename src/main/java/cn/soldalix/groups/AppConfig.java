package cn.soldalix.groups;

import android.content.Context;

/**
 * 应用的配置：版本、界面开关与运行环境。
 */
public final class AppConfig {

    /** 产品版本（{@link Versions}） */
    public static final int VERSION = Versions.TO_C;
    public static final int type = VERSION;

    /** 透明状态栏 */
    public static final boolean translucentStatus = true;
    /** 沉浸式标题栏 */
    public static final boolean IMMERSIVE_ENABLED = true;
    public static final boolean IMMERSIVE_MODE = true;
    /** 页面自己设置状态栏颜色 */
    public static final boolean STATUS_BAR_ENABLED = true;
    /** 页面根视图包进刘海屏容器 */
    public static final boolean NOTCH_CONTAINER_ENABLED = false;

    /** 显示管理入口 */
    public static final boolean showManager = true;
    public static final boolean managerEnabled = true;
    public static final boolean managerHidden = false;

    /** 运行环境 */
    public static final AppEnvironment environment = new AppEnvironment();

    private AppConfig() {
    }

    /**
     * 运行环境：应用名、可用的功能，以及推送服务器地址。
     * The push (MQTT) server can be pointed elsewhere with the system property
     * {@value #MQTT_URL_PROPERTY} or the environment variable GROUPS_MQTT_URL.
     */
    public static class AppEnvironment {

        public static final String MQTT_URL_PROPERTY = "groups.mqtt.url";
        private static final String APP_NAME = "Groups";

        public static String getAppName() {
            return APP_NAME;
        }

        /** 蓝牙设备（手环、笔、终端） */
        public static boolean isBleEnabled() {
            return true;
        }

        /** 统计 */
        public static boolean isAnalyticsEnabled() {
            return false;
        }

        /** 可切换界面语言 */
        public static boolean isLanguageSwitchEnabled() {
            return true;
        }

        /** 显示充值入口 */
        public static boolean isPayEnabled(Context context, Object host) {
            return true;
        }

        /** 推送服务器地址：设置了时代替 serverUri，否则为 null */
        public static String getMqttServerOverride(String serverUri) {
            String url = System.getProperty(MQTT_URL_PROPERTY);
            if (url == null || url.isEmpty()) {
                url = System.getenv("GROUPS_MQTT_URL");
            }
            return url == null || url.isEmpty() ? null : url;
        }

        /**
         * 连接用的密码。The password is kept as the user typed it, so there is nothing to decrypt:
         * null tells the caller to use the stored one.
         */
        public static String decrypt(String password) {
            return null;
        }

        public static String resolvePassword(String password) {
            return decrypt(password);
        }
    }
}
