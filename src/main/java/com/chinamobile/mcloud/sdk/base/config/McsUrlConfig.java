/*
 * Lists fixed request paths, grouped by service: richlifeApp interfaces, isbo open-API calls,
 * group avatars, login and token refresh, advertising and out-links. Every field is a final
 * String, so paths cannot change while the hosts in CloudSdkBaseUrlConfig can. Some paths start
 * with "/" and some do not, so when a path is joined to a host by plain concatenation the slashes
 * must line up.
 */
package com.chinamobile.mcloud.sdk.base.config;

public class McsUrlConfig {
    /**
     * No leading slash: with BASE_URL_OSE, which ends in "/", plain concatenation yields exactly
     * one slash before richlifeApp.
     */
    public static final String  ICATALOG = "richlifeApp/devapp/ICatalog";
    public static final String  ICONTENT = "richlifeApp/devapp/IContent";
    /**
     * Starts with "/", unlike the three paths above, so it pairs with a base that has no trailing
     * slash.
     */
    public static final String  ICHANG = "/richlifeApp/devapp/IChange";
    public static final String  IUSER = "richlifeApp/devapp/IUser";
    public static final String IUPLOAD_AND_DOWNLOAD = "richlifeApp/devapp/IUploadAndDownload";
    /**
     * Like the later richlifeApp paths, this one carries its own leading slash.
     */
    public static final String URL_OSE_RECORD_ILOG = "/richlifeApp/devapp/ILog";
    /**群发请求获取 群头像*/
    public static final String URL_GET_SHARE_GROUP_AVATARS = "/gateway/fetch_avatars";

    /**存储服务基本配置开关*/
    public static final String URL_GET_SYS_CFG = "/isbo/openApi/getSysCfg";
    /**新增用户动态信息*/
    public static final String URL_ISBO_CREATE_USER_DYNAMICINFO = "/isbo/openApi/createUserDynamicInfo";
    /**VSBO*/
    public static final String URL_VSBO_QUERY_SUBSCRIBE_RELATION = "/cloudSEE/openApi/querySubscribeRelationV1";
    /** saes */
    public static final String URL_IUSER_SAES = "/richlifeApp/devapp/saes_user.IUser";
    /**
     * The isbo paths all begin with "/"; BASE_URL_ISBO ends at its port with no slash, so
     * concatenation gives one slash.
     */
    public static final  String URL_ISBO_UPLOAD_CONS_TOGROCATALOG = "/isbo/openApi/uploadConsToGroCatalog";
    /**查询群动态最新标志 */
    public static final String URL_QUERY_GROUP_LATEST_FLAG = "/isbo/openApi/queryGroupLatestFlag";
    /**更新群动态最新标志 */
    public static final String URL_UPDATE_GROUP_LATEST_READ_STATUS = "/isbo/openApi/updateGroupLatestReadStatus";
    /** 查询用户群动态消息 */
    public static final String QUERY_USER_GROUP_MESSAGE = "/isbo/openApi/queryUserGroupMessage";
    /** 登录*/
    public static final String THIRD_LOGIN = "tellin/thirdlogin.do";
    /**
     * Login paths have no leading slash, matching BASE_URL_LOGIN, which ends in "/".
     */
    public static final String GET_TMPTICKET = "tellin/usr/puc/ispace/sso/gettmpticket.do";
    public static final String REFRESH_TOKEN = "tellin/authTokenRefresh.do";
    /**共享文件夹*/
    public static final String CREATE_GROUP = "/isbo/openApi/createGroup";
    /**
     * Group operations share the "/isbo/openApi/" prefix and differ only in the final segment.
     */
    public static final String COPY_CONS_TO_PRO_CATALOG = "/isbo/openApi/copyConsToProCatalog";
    public static final String CREATE_GROUP_CATALOG = "/isbo/openApi/createGroupCatalog";
    public static final String DELETE_GROUP_CATALOG_CONTENT = "/isbo/openApi/deleteGroupCatalogContent";
    public static final String DELETE_GROUP = "/isbo/openApi/deleteGroup";
    public static final String GET_GROUP_FILE_DOWNLOAD_URL = "/isbo/openApi/getGroupFileDownLoadURL";
    /**查看共享文件*/
    public static final String URL_GET_GROUP_FILE_WATCH = "/isbo/openApi/getGroupFileWatchURL";
    public static final String GET_GROUP_FILE_UPLOAD_URL = "/isbo/openApi/getGroupFileUploadURL";
    public static final String GET_GROUP_SYNC_UPLOAD_TASK_INFO = "/isbo/openApi/getSyncUploadTaskInfo";
    public static final String GENERATE_INVITATION_URL = "/isbo/openApi/generateInvitationUrl";
    public static final String INVITE_MEMBERS_BY_SMS = "/isbo/openApi/inviteMembersBySms";
    public static final String DELETE_MEMBERS = "/isbo/openApi/deleteMembers";
    public static final String UPDATE_GROUP = "/isbo/openApi/updateGroup";
    public static final String QUERY_GROUP = "/isbo/openApi/queryGroup";
    public static final String QUERY_MEMBERS = "/isbo/openApi/queryMembers";
    public static final String QUERY_USER_DYNAMIC_INFO = "/isbo/openApi/queryUserDynamicInfo";
    public static final String MODIFY_GROUP_CATALOG = "/isbo/openApi/modifyGroupCatalog";
    public static final String MODIFY_GROUP_CONTENT = "/isbo/openApi/modifyGroupContent";
    public static final String QUERY_GROUP_CONTENT_LIST = "/isbo/openApi/queryGroupContentList";
    public static final String QUERY_DYNAMIC_CONTENT_INFO = "/isbo/openApi/queryDynamicContentInfo";
    public static final String UPDTE_MEMBER = "/isbo/openApi/updateMember";
    public static final String MOVE_GROUP_CONTENT_CATALOG = "/isbo/openApi/moveGroupContentCatalog";
    // 广告
    public static final String IADVERT = "mcmm/api/IAdvert";
    /**
     * Starts with "/" like URL_OSE_RECORD_ILOG, unlike IADVERT just above.
     */
    public static final String URL_GET_OUT_LINK = "/richlifeApp/devapp/IOutLink";
}
