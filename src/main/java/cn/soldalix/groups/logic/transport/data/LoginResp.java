/*
 * Models a login answer: account details, WeChat and QQ profile data, app colors, and session data
 * with server addresses and a token. The session data may arrive under userData or under aasInfo.
 * Each delegating getter goes through resolveUserData, which copies aasInfo into userData when
 * userData is null. These getters return null, or "" for the token, when neither is present. A
 * second shape for region logins carries a User with hosts and a list of regions.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class LoginResp extends BaseResp {
    /**
     * Primitive, so it reads as false when the value is absent.
     */
    public boolean isVistor;
    public WeixinUserInfo weixinUserInfo;
    public QqUserInfo qqUserInfo;
    protected AppSkin appSkin;
    public AccountInfo account;
    /**
     * Alternative source for the same UserData, read only through resolveUserData.
     */
    protected UserData aasInfo;

    /***密码错误*/
    public static final int PASSWORD_ERROR = 27;

    /** 错误码：需要绑定 */
    public static final int NEED_TO_BINDING = 18;

    protected UserData userData;
    /**
     * Colors are kept as the strings received; turning them into color values is left to the
     * caller.
     */
    public static class AppSkin {
        private String color;
        private String fontColor;
        private String pressColor;
        private String tipColor;

        public String getColor() {
            return color;
        }

        public String getFontColor() {
            return fontColor;
        }

        public String getPressColor() {
            return pressColor;
        }

        public String getTipColor() {
            return tipColor;
        }
    }

    /**
     * Server endpoint: getProtocol and getUri give the parts callers read, and the int type
     * defaults to 0 when absent.
     */
    public static class ServerInfo extends BaseData {
        private String protocol;
        private int type;
        private String uri;

        public String getProtocol() {
            return protocol;
        }

        public String getUri() {
            return uri;
        }
    }

    /**
     * Boxed Integer fields such as age, isStay and sex stay null when not sent, so unboxing them
     * without a check throws.
     */
    public static class Children extends CommonContactInfo {
        private Integer age;
        private String birthDay;
        private String createTime;
        private String idcard;
        private Integer isStay;
        private String modifyTime;
        private Integer sex;

        public Integer getAge() {
            return this.age;
        }

        public String getBirthDay() {
            return this.birthDay;
        }

        public String getCreateTime() {
            return this.createTime;
        }

        public String getIdcard() {
            return this.idcard;
        }

        public Integer getIsStay() {
            return this.isStay;
        }

        public String getModifyTime() {
            return this.modifyTime;
        }

        public Integer getSex() {
            return this.sex;
        }
    }

    public static class OnLineServer extends CommonContactInfo {
        private String createTime;
        private List<MetaData> metaDatas;
        private String modifyTime;

        public String getCreateTime() {
            return this.createTime;
        }

        public List<MetaData> getMetaDatas() {
            return this.metaDatas;
        }

        public String getModifyTime() {
            return this.modifyTime;
        }
    }

    public static class UserInfo extends CommonContactInfo {
        private List<Children> children;

        public List<Children> getChildren() {
            return this.children;
        }
    }

    /**
     * Terminal settings held as strings and boxed numbers with no accessors, reached as
     * UserData.vpos.
     */
    public static class VposInfo {
        private String attendanceTakePhoto;
        private String canteenName;
        private String code;
        private String createTime;
        private String extension;
        private String floorName;
        private Long id;
        private String isFaceDetect;
        private String isTakeMealModel;
        private String modelType;
        private String modifyTime;
        private String name;
        private Integer offLineDay;
        private Integer offLineDayLimit;
        private Long placeId;
        private String roadGateId;
        private Long schoolId;
        private String status;
        private String type;
        private String vPosOffLineConsumer;
        private String vPosType;
    }

    public static class AccountInfo {
        private String account;
        private String createtime;
        private Long id;
        private String modifytime;
        private String status;
        private String type;
        private String updateAccount;
        private String userid;

        public String getStatus() {
            return this.status;
        }

        public String getUpdateAccount() {
            return this.updateAccount;
        }
    }

    /**
     * Session data after login: token, account status and type, and the address of each server.
     * LoginResp reads it only through resolveUserData.
     */
    public static class UserData {
        private String accountStatus;
        /**
         * int, so a missing accountType reads as 0, not null.
         */
        private int accountType;
        private String id;
        private ServerInfo businessServer;
        private ServerInfo channelServer;
        private ServerInfo fileServer;
        private List<MetaData> metaDatas;
        private ServerInfo painterServer;
        private List<OnLineServer> onlineServices;
        private ServerInfo privateServer;
        /**
         * termianlServer and terminalServer are two separate fields with separate setters; setting
         * one leaves the other unchanged.
         */
        private ServerInfo termianlServer;
        private String tokenId;
        private ServerInfo terminalServer;
        /**
         * screen and vscreenData are kept as raw Gson trees rather than typed objects.
         */
        private JsonObject screen;
        private Map<String, JsonElement> vscreenData;
        private String updateAccount;
        private String groupId;
        private UserInfo userInfo;
        private VposInfo vpos;

        public String getAccountStatus() {
            return this.accountStatus;
        }

        public void setBusinessServer(ServerInfo businessServer) {
            this.businessServer = businessServer;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public void setAccountStatus(String accountStatus) {
            this.accountStatus = accountStatus;
        }

        public int getAccountType() {
            return this.accountType;
        }

        public void setChannelServer(ServerInfo channelServer) {
            this.channelServer = channelServer;
        }

        public void setTokenId(String tokenId) {
            this.tokenId = tokenId;
        }

        public ServerInfo getBusinessServer() {
            return this.businessServer;
        }

        public void setFileServer(ServerInfo fileServer) {
            this.fileServer = fileServer;
        }

        public ServerInfo getChannelServer() {
            return this.channelServer;
        }

        public void setPainterServer(ServerInfo painterServer) {
            this.painterServer = painterServer;
        }

        public ServerInfo getFileServer() {
            return this.fileServer;
        }

        public void setPrivateServer(ServerInfo privateServer) {
            this.privateServer = privateServer;
        }

        public List<MetaData> getMetaDatas() {
            return this.metaDatas;
        }

        public void setTermianlServer(ServerInfo termianlServer) {
            this.termianlServer = termianlServer;
        }

        public List<OnLineServer> getOnlineServices() {
            return this.onlineServices;
        }

        public void setTerminalServer(ServerInfo terminalServer) {
            this.terminalServer = terminalServer;
        }

        public ServerInfo getPainterServer() {
            return this.painterServer;
        }

        public String getId() {
            return this.id;
        }

        public String getTokenId() {
            return this.tokenId;
        }

        public String getUpdateAccount() {
            return this.updateAccount;
        }

        public UserInfo getUserInfo() {
            return this.userInfo;
        }
    }

    public static class WeixinUserInfo {
        public String city;
        public String headimgurl;
        public String id;
        public String nickName;
        public String openId;
        public String province;
        public String unionId;
    }

    public static class QqUserInfo {
        public String figureurl_2;
        public String nickname;
        public String openId;
    }

    /** Falls back to aasInfo when userData is not set. */
    private UserData resolveUserData() {
        // After the first call, userData and aasInfo are the same object, so changes made through
        // either show in both. setUserData(null) lets the next call copy aasInfo again.
        if ((this.userData == null) && (this.aasInfo != null)) {
            this.userData = this.aasInfo;
        }
        return this.userData;
    }

    public AccountInfo getAccount() {
        return this.account;
    }

    public void setAccount(AccountInfo paramAccountInfo) {
        this.account = paramAccountInfo;
    }

    public void setUserData(UserData paramUserData) {
        this.userData = paramUserData;
    }

    public String getAccountStatus() {
        // resolveUserData runs twice here. The first call has already settled userData, so the
        // second returns the same object.
        if (resolveUserData() != null) {
            return resolveUserData().getAccountStatus();
        }
        return null;
    }

    public int getAccountType() {
        // Precondition: userData or aasInfo is set. Otherwise resolveUserData returns null and
        // this call throws NullPointerException.
        return resolveUserData().getAccountType();
    }

    public AppSkin getAppSkin() {
        return this.appSkin;
    }

    public ServerInfo getBusinessServer() {
        if (resolveUserData() != null) {
            return resolveUserData().getBusinessServer();
        }
        return null;
    }

    public ServerInfo getChannelServer() {
        if (resolveUserData() != null) {
            return resolveUserData().getChannelServer();
        }
        return null;
    }

    public ServerInfo getFileServer() {
        if (resolveUserData() != null) {
            return resolveUserData().getFileServer();
        }
        return null;
    }

    public List<MetaData> getMetaDatas() {
        if (resolveUserData() != null) {
            return resolveUserData().getMetaDatas();
        }
        return null;
    }

    public List<OnLineServer> getOnlineServices() {
        if (resolveUserData() != null) {
            return resolveUserData().getOnlineServices();
        }
        return null;
    }

    public ServerInfo getPainterServer() {
        if (resolveUserData() != null) {
            return resolveUserData().getPainterServer();
        }
        return null;
    }

    public String getId() {
        if (resolveUserData() != null) {
            return resolveUserData().getId();
        }
        return null;
    }

    public String getTokenId() {
        if (resolveUserData() != null) {
            return resolveUserData().getTokenId();
        }
        // Returns an empty string, not null, when there is no session data. Callers can
        // concatenate the result safely but must test isEmpty to detect a missing token.
        return "";
    }

    public String getUpdateAccount() {
        if (resolveUserData() != null) {
            return resolveUserData().getUpdateAccount();
        }
        return null;
    }

    public UserInfo getUserInfo() {
        if (resolveUserData() != null) {
            return resolveUserData().getUserInfo();
        }
        return null;
    }

    /**
     * Region-login fields, separate from userData: user holds the account id, region code and
     * hosts, and regions lists LoginRegionInfo.Region entries.
     */
    private User user;
    private List<LoginRegionInfo.Region> regions;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<LoginRegionInfo.Region> getRegions() {
        return regions;
    }

    /**
     * The account a region login uses: its user id, region code and the hosts to talk to.
     */
    public static class User {

        private String userId;
        private String regionCode;
        private String apiHost;
        private String fileHost;
        private String webHost;
        private String pushHost;
        private String chatHost;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setRegionCode(String regionCode) {
            this.regionCode = regionCode;
        }

        public void setApiHost(String apiHost) {
            this.apiHost = apiHost;
        }

        public void setFileHost(String fileHost) {
            this.fileHost = fileHost;
        }

        public void setWebHost(String webHost) {
            this.webHost = webHost;
        }

        public void setPushHost(String pushHost) {
            this.pushHost = pushHost;
        }

        public void setChatHost(String chatHost) {
            this.chatHost = chatHost;
        }
    }
}
