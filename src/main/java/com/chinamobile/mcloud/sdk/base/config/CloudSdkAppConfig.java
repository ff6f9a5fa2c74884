/*
 * Holds SDK-wide settings as static fields: feature-module switches, HTTP connect, write and read
 * timeouts in milliseconds (30000L, so 30 seconds each), an update download address, a logging
 * flag, a shared-preferences file name and a package name. Final fields are fixed constants; the
 * rest can be reassigned at run time, and every reader then sees the new value.
 */
package com.chinamobile.mcloud.sdk.base.config;

public class CloudSdkAppConfig {
    /**
     * 模块开关
     */
    //文件
    public static final boolean MODULE_FILE = true;
    //备份
    public static final boolean MODULE_BACKUP = true;
    //共享组
    public static final boolean MODULE_SHARE_GROUP = true;
    //我的
    public static final boolean MODULE_MINE = true;
    //会员
    public static final boolean MODULE_MEMBER = true;
    //家庭
    public static final boolean MODULE_FAMILY = true;
    //微聊
    public static final boolean MODULE_WE_CHAT = false;
    //智慧家
    public static final boolean MODULE_SMART_HOME = false;
    /**
     * 设备加载超时时间
     **/
    public static final long HTTP_CONNECTION_TIMEOUT = 30000L;
    /**
     * 设备提交超时时间
     **/
    public static final long HTTP_WRITE_TIMEOUT = 30000L;
    /**
     * 设备加载读取状态超时时间
     **/
    public static final long HTTP_READ_TIMEOUT = 30000L;

    public static String APP_UPDATE_URL = "https://caiyun.feixin.10086.cn/download_mcloud.jsp?p=android";

    /**
     * Not final, unlike the module switches, so it can be changed at run time.
     */
    public static boolean FLAG_LOG = true;

    public static final String KEY_SHARE_PREFERENCES_DEFAULT = "china_mobile_share_preferences_default";

    public static String APP_CHINA_MOBILE_CLOUD_APK_PACKAGE_NAME = "com.chinamobile.mcloud";
}
