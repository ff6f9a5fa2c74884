package com.chinamobile.mcloud.sdk.base.config;

/**
 * Base addresses and fixed catalog IDs. The service addresses are settings: a host (or a test) may
 * point them at another server, such as one on this machine, before it calls the SDK, and readers
 * get the current value.
 */
public class CloudSdkBaseUrlConfig {

    /** 文件云url */
    public static String BASE_URL_PSBO = "https://photo.caiyun.feixin.10086.cn";

    /** ose url */
    public static String BASE_URL_OSE = "http://ose.caiyun.feixin.10086.cn:80/";
    public static String BASE_URL_OSE_1 = "http://ose.caiyun.feixin.10086.cn:80/";
    /** isbo url */
    public static String BASE_URL_ISBO = "https://ose1.caiyun.feixin.10086.cn:8542";
    /**
     * Starts equal to BASE_URL_ISBO but is a separate field, so assigning one leaves the other
     * unchanged.
     */
    public static String DSDP_ISBO_SERVER = "https://ose1.caiyun.feixin.10086.cn:8542";
    /** aas  url */
    public static String BASE_URL_AAS = "https://aas.caiyun.feixin.10086.cn:443/";
    /** vsbo url*/
    public static  String VSBO_SERVERL = "https://cmmedia.caiyun.feixin.10086.cn:443";
    /** login url */
    public static String BASE_URL_LOGIN = "https://login.example:443/";
    /** share group avatars url */
    public static String BASE_URL_AVATARS = "https://groups.example:7070/";
    /** 活动 url*/
    public static String BASE_URL_ACTIVITIES = "http://huodong.caiyun.feixin.10086.cn:7070";
    /** advertisement url*/
    public static String ADVERT_SERVERL = "http://mcmm.caiyun.feixin.10086.cn/";
    public static String ADVERT_SERVERL_TEST = "http://wap1.caiyun.feixin.10086.cn/";

    public static final String BASE_URL_FILE_UPLOAD = "";

    // 共同目录 图册
    public static String FAMILY_ROOT_PHOTO_CATALOG_ID = "00019700101000000071/00019700101000000085/";
    // 家庭公共区根目录path
    public static String FAMILY_ALBUM_PATH = "00019700101000000001/00019700101000000085/";

    /**
     * 会员默认跳转用户地址
     */
    public static String MEMBER_DEFAULT_LINK_URL = "http://mcmm.caiyun.feixin.10086.cn/marketPlat/membercenter/index.jsp?clientType=2&token=#rcstoken#&source=10000";

    /**
     * 139根目录ID
     */
    public static final String MCS_FILE_CATALOG_ROOT = "00019700101000000001";
    /**
     * 共享文件夹内部目录
     */
    public static String getGroupRootCatalog() {
        // Joins two constants to give "00019700101000000001/00019700101000000216/". The trailing
        // slash matches the family path strings above. Referring to the constant declared below is
        // allowed because it is a compile-time constant.
        return MCS_FILE_CATALOG_ROOT + "/" + MCS_FILE_CATALOG_GROUP_ROOT+"/";
    }

    /**
     * 我的应用根目录ID
     */
    public static final String MCS_FILE_APP_COLLECTION = "00019700101000000071";

    /**
     * 我的图片根目录ID
     */
    public static final String MCS_FILE_CATALOG_PHOTO = "00019700101000000043";

    /**
     * 我的视频根目录ID
     */
    public static final String MCS_FILE_CATALOG_VIDEO = "00019700101000000044";

    /**
     * 我的清理根目录ID
     */
    public static final String MCS_FILE_CATALOG_CLEAN = "00019700101000000054";

    /**
     * 共享文件夹根目录ID
     */
    public static final String MCS_FILE_CATALOG_GROUP_ROOT = "00019700101000000216";


}
