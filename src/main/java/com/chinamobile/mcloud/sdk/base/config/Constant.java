/*
 * Gathers constants shared across the SDK as static fields with no methods: numeric codes for
 * content, catalog, cloud and backup types, task status and pause reasons, keys for intents,
 * preferences and caches, server result codes in string form and in integer form, page sizes, and
 * HTTP request parameters. Callers compare against or pass these values. Many fields are non-final
 * statics, such as the content type codes and the request parameters, so any assignment changes
 * them for every reader in the process. The four nested annotation types have no members.
 */
package com.chinamobile.mcloud.sdk.base.config;

import android.os.Environment;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constant {

    /** 内容模块type*/
    //图片
    public static long TYPE_CONTENT_IMAGE = 1;
    //音频
    public static long TYPE_CONTENT_AUDIO = 2;
    //视频
    public static long TYPE_CONTENT_VIDEO = 3;
    //消息
    public static long TYPE_CONTENT_MESSAGE = 4;
    //文档
    public static long TYPE_CONTENT_DOCUMENT = 5;
    //其他
    public static long TYPE_CONTENT_OTHER = 0;
    //分享给我的
    public static long TYPE_CONTENT_SHARED_EDIT = 6;
    //分享给我的Excel
    public static long TYPE_CONTENT_SHARED_EXCEL = 7;
    //分享给我的PPT
    public static long TYPE_CONTENT_SHARED_PPT = 8;
    //应用
    public static long TYPE_CONTENT_APK = 12;

    //全部目录
    public static long CATALOG_TYPE_ALL = -1;
    //普通目录
    public static long CATALOG_TYPE_NORMAL = 0;
    //图片目录
    public static long CATALOG_TYPE_PHOTO = 1;
    //音频目录
    public static long CATALOG_TYPE_AUDIO = 2;
    //视频目录
    public static long CATALOG_TYPE_VIDEO = 3;
    // 消息目录
    public static long CATALOG_TYPE_MESSAGE = 4;
    // 文档目录
    public static long CATALOG_TYPE_DOCUMENT = 5;

    /** 动态内容类型：文件、目录 */
    public static final String CONTENT_TYPE_CONTENT = "1";
    /**
     * Content kinds are Strings ("1" for a file, "2" for a catalog), unlike the long type codes
     * above, so they must be compared with equals rather than ==.
     */
    public static final String CONTENT_TYPE_CATALOG = "2";

    /**
     * Booleans encoded as long 1 and 0, matching the long-typed fields above; both are non-final,
     * so an assignment would change every later comparison against them.
     */
    public static long TRUE = 1;
    public static long FALSE = 0;

    /** 任务运行状态 */

    public static final int STATUS_WAIT = 1;
    /**
     * Task states run 1 to 4 in order: waiting, running, complete, failed; 0 is not a state.
     */
    public static final int STATUS_RUNING = 2;
    public static final int STATUS_COMPLETE = 3;
    public static final int STATUS_FAIL = 4;

    /** 任务暂停状态*/
    public static final int PAUSE_NONE = 0;
    /**
     * PAUSE_NONE is 0, meaning not paused; 1 to 4 name why a task stopped.
     */
    public static final int PAUSE_NO_NETWORK = 1;
    public static final int PAUSE_NO_SPACE = 2;
    public static final int PAUSE_MOVE_TO_BACK = 3;
    public static final int PAUSE_NO_WIFI = 4;

    /**
     * Built with File.separator, so on Android it becomes "/backup/Data", a segment with a leading
     * separator meant to follow a root path.
     */
    public static final String DEFAULTPATH = File.separator + "backup" + File.separator + "Data";

    /**
     * 家庭共享相册选中内容的缓存key
     */
    public static final String CACHE_FAMILY_SELECTED_CONTENT = "CACHE_FAMILY_SELECTED_CONTENT";

    /**
     * MEMORY 缓存家庭相册的 根目录固定路径
     */
    public static String MEMORY_FAMILY_ROOT_PATH = "MEMORY_FAMILY_ROOT_PATH";

    /**
     * Each intent key's value is the same text as its field name.
     */
    public static final String INTENT_CLOUD_TYPE = "INTENT_CLOUD_TYPE";
    public static final String INTENT_CATALOG_ID = "INTENT_CATALOG_ID";
    public static final String INTENT_CATALOG_NAME = "INTENT_CATALOG_NAME";
    public static final String INTENT_CATALOG_PATH_LIST = "INTENT_CATALOG_PATH_LIST";
    public static final String INTENT_FULL_ID_PATH = "INTENT_FULL_ID_PATH";
    public static final String INTENT_BACK_FINISH = "INTENT_BACK_FINISH";
    public static final String INTENT_CONTENT_CLASS = "INTENT_CONTENT_CLASS";
    public static final String INTENT_PARAM_CLASS = "INTENT_PARAM_CLASS";
    public static final String INTENT_GROUP_ID = "INTENT_GROUP_ID";
    public static final String INTENT_FAMILY_CLOUD_ID = "INTENT_FAMILY_CLOUD_ID";
    public static final String INTENT_FAMILY_PHOTO = "INTENT_FAMILY_PHOTO";
    public static final String INTENT_FAMILY_PHOTO_ID = "INTENT_FAMILY_PHOTO_ID";
    public static final String INTENT_FILTER_EDIT_SHARE_GROUP = "com.chinamobile.mcloud.sdk.sharegroup.setting.EditShareGroup";
    public static final String INTENT_FILTER_DELETE_SHARE_GROUP = "com.chinamobile.mcloud.sdk.sharegroup.setting.DeleteShareGroup";
    public static final String INTENT_FAMILY_MUSIC = "INTENT_FAMILY_MUSIC";

    /**
     * Holds the same string as FUNCTION_ID, so an extra stored under one key is read back under
     * the other; its values 0 and 1 overlap FUNCTION_ID_MAIN and FUNCTION_ID_PERSONAL.
     */
    public static final String HOME_DYNAMIC_TAB = "FUNCTION_ID";
    public static final int HOME_DYNAMIC_TAB_PERSONAL = 0;
    public static final int HOME_DYNAMIC_TAB_FAMILY = 1;

    /**
     * Values 0 to 6 below pick the tab opened on the home screen.
     */
    public static final String FUNCTION_ID = "FUNCTION_ID";
    // 以下常量 指定打开首页对应的 tab
    public static final int FUNCTION_ID_MAIN = 0; //首页
    public static final int FUNCTION_ID_PERSONAL = 1; //个人文件
    public static final int FUNCTION_ID_SHARE_GROUP = 2; //共享文件夹
    public static final int FUNCTION_ID_FAMILY = 3; //家庭相册
    public static final int FUNCTION_ID_MEMBER = 4; //会员信息
    public static final int FUNCTION_ID_MINE = 5; //我的信息
    public static final int FUNCTION_ID_BACKUP = 6; //备份

    /**
     * Cloud types 0 to 3 form their own range; the same numbers mean other things in the content
     * and backup type codes.
     */
    public static final int TYPE_CLOUD_PERSONAL = 0; //个人云
    public static final int TYPE_CLOUD_SHARE_GROUP = 1;
    public static final int TYPE_CLOUD_FAMILY = 2;
    public static final int TYPE_CLOUD_IMAGE_BACKUP = 3;
    // 分享 微信频道
    public static String TYPE_INVITATION_CHANNEL_WX = "2";
    // 分享 手机qq频道
    public static String TYPE_INVITATION_CHANNEL_QQ = "3";
    // 群头像选择的类型
    public static int TYPE_PORTRAIT_PICTURE = 2;
    /**
     * Portrait types are declared out of numeric order: member is 1, picture 2, document 3.
     */
    public static int TYPE_PORTRAIT_DOCUMENT = 3;
    public static int TYPE_PORTRAIT_MEMBER = 1;

    public static final String SP_URL_PORTRAIT_TYPE_PIC = "SP_URL_PORTRAIT_TYPE_PIC";
    public static final String SP_URL_PORTRAIT_TYPE_MEMBER = "SP_URL_PORTRAIT_TYPE_MEMBER";
    public static final String SP_URL_PORTRAIT_TYPE_DOCUMENT = "SP_URL_PORTRAIT_TYPE_DOCUMENT";
    // 图片头像类型
    public static String URL_PORTRAIT_TYPE_PIC = "http://yun.mcloud.139.com/private_share/groupavatar_pic.png";
    // 成員头像类型
    public static String URL_PORTRAIT_TYPE_MEMBER = "http://yun.mcloud.139.com/private_share/groupavatar_file.png";
    // 文档头像类型
    public static String URL_PORTRAIT_TYPE_DOCUMENT = "http://yun.mcloud.139.com/private_share/groupavatar_video.png";

    /**
     * 通用
     * */
    public static final String ERROR_PERMISSION_DENY = "permission_deny";
    /**
     * Error identifiers are Strings, not numeric codes, and are compared as text.
     */
    public static final String ERROR_NO_LOGIN = "no_login";
    public static final String ERROR_NETWORK = "network_deny";


    // http请求所需参数
    /** 方式名*/
    public static String xmmSource = "official";
    /** app版本号*/
    public static String xVersionCode = "";
    /**
     * 手机信息
     */
    public static String  xDeviceInfo = "5";
    /**
     * logtype
     */
    public static String  xSvcType= "1";
    /**
     * android下载包平台来源渠道号
     */
    public static String  xhuaweichannedSrc= "10208700";
    /**
     * Starts empty and is not final, so a real value exists only after something assigns it at run
     * time.
     */
    public static String xUserAgent = "";

    /**
     * Evaluated once, when the class is first initialized, by calling
     * Environment.getExternalStorageDirectory(); later storage changes do not update it.
     */
    public static final String MCS_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/M_Cloud/download";

    public static final int PAGE_SIZE = 20;
    /**共享组成员默认加载条数 **/
    public static final int PAGE_SIZE_SHARE_GROUP_MEMBER = 500;
    /**
     * Backup type codes 1 to 6 are declared out of order; the value 3 also appears in
     * TYPE_CLOUD_IMAGE_BACKUP and FUNCTION_ID_FAMILY with unrelated meaning.
     */
    public static final int TYPE_APP = 3;
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_SMS = 2;
    public static final int TYPE_IMAGE = 4;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_WECHAT = 6;

    public static final String DB_CLOUD_SDK_CACHE = "mcloud_sdk_cache";

    /**
     * String result codes: success is "0" here, while XML_RESULT_CODE_SUCCESS below is the long 0,
     * so each must be checked against its own form.
     */
    public static final String RESULT_CODE_SUCCESS = "0";

    public static final String RESULT_CODE_FAILED = "1";

    /**
     * Server codes kept as Strings; compare with equals, since a code parsed as a number would not
     * match.
     */
    public static final String RESULT_CODE_GROUP_MOVE_LENGTH_MAXIMUM = "1909011500";

    /** 共享文件夹不存在 */
    public static final String RESULT_CODE_SHARE_GROUP_DISBAND = "1909011501";
    /** 不在共享文件夹中 */
    public static final String RESULT_CODE_SHARE_GROUP_NOT_IN = "1909011503";
    public static final String RESULT_CODE_CATALOG_NOT_EXISTS = "1909011509";
    /** 共享文件夹数量达到上限 */
    public static final String RESULT_CODE_SHARE_GROUP_MAX_NUM = "1909011512";
    public static final String RESULT_CODE_SENSITIVE_WORDS = "1909011520";
    /** 图册层级超过上限 */
    public static final String RESULT_CODE_CATALOG_LEVEL_MAX = "1909011536";
    /** 家庭云 家庭相册层级超过上限 */
    public static final String RESULT_CODE_FAMILY_CATALOG_LEVEL_MAX = "1809011800";
    /** 家庭云 家庭不存在*/
    public static final String RESULT_CODE_FAMILY_NOT_EXIST = "1809012303";
    /** 家庭云 非家庭成员*/
    public static final String RESULT_CODE_FAMILY_NOT_MEMBER = "1809011501";
    /** 家庭云 家庭数量达到最大*/
    public static final String RESULT_CODE_FAMILY_COUNT_MAX = "1809011503";
    /** 家庭云 家庭图册不存在*/
    public static final String RESULT_CODE_FAMILY_CATALOG_NOT_EXISTS = "1809011510";

    public static final String RESULT_CODE_FAMILY_SENSITIVE_WORDS = "1809012000";

    /**
     * XML result codes are ints while XML_RESULT_CODE_SUCCESS is long; comparing an int with it
     * works because Java widens the int to long.
     */
    public static final int  XML_RESULT_CODE_CATALOG_LEVEL_MAX = 200000650;
    public static final int  XML_RESULT_CODE_LENGTH_MAXIMUM_50 = 200000400;
    public static final int  XML_RESULT_CODE_SENSITIVE_WORDS = 9470;
    public static final int  XML_RESULT_CODE_FILE_NOT_EXIST = 9149;
    public static final int  XML_RESULT_CODE_MOVE_TO_SELF = 9464;
    public static final int  XML_RESULT_CODE_MOVE_LENGTH_MAXIMUM = 200000411;
    public static final long XML_RESULT_CODE_SUCCESS = 0;


    /** 家庭文件根目录 音乐*/
    public static int FAMILY_CATALOG_TYPE_MUSIC= 2;
    /** 家庭文件根目录 相册*/
    public static int FAMILY_CATALOG_TYPE_ALBUM= 5;
    /** 家庭文件根目录 文件*/
    public static int FAMILY_CATALOG_TYPE_DOC= 3;
    /** 家庭文件根目录 杂志*/
    public static int FAMILY_CATALOG_TYPE_MAGAZINE= 6;


    /**家庭文件云 音乐缓存*/
    public static final String FAMILY_FILE_CATALOG_MUSIC = "FAMILY_FILE_CATALOG_MUSIC";

    /**存储服务基本配置开关*/
    /**共享组成员数上限, 实际要加群主自身*/
    public static final String CFG_KEY_GROUP_MEMBER_MAX_AMOUNT = "isbo.groupMemberMaxAmount";

    /**
     * Retention SOURCE keeps these annotations out of class files, so nothing can read them
     * through reflection at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ERROR {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface Reason {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskType {}
}
