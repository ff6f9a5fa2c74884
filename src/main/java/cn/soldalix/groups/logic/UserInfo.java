package cn.soldalix.groups.logic;

import android.content.Context;
import android.graphics.Color;

import cn.soldalix.groups.logic.transport.data.LoginResp;

/**
 * The logged-in user of this process. UserManager fills it from the login reply (and from the
 * saved login at start), and clears it on logout. All screens read the current user from here.
 */
public class UserInfo {

    private static final UserInfo instance = new UserInfo();

    /** True once a login reply has been applied, false after logout. */
    public boolean loggedIn;
    /** Set by the settings screen when the user logs out on purpose. */
    public boolean loggedOut;
    /** Set when the server forced a logout (code 17). */
    public boolean forceLogout;
    /** A visitor account: may look, not publish. */
    public boolean visitor;
    /** Platform super user: may edit every group's settings. */
    public boolean superUser;
    /** The in-app guide is not shown. */
    public boolean guideDisabled;
    /** While set, local data is kept when a full group list arrives (an account switch is loading). */
    public boolean s;
    /** The user's role code, sent along when a school's basic info is asked. */
    public String r;

    private String userId;
    private String accountId;
    private String loginName;
    private String password;
    private String name;
    private String userName;
    private String avatar;
    private String personId;
    private String userType;
    private String state;
    private String token;
    private String serverUrl;
    private String fileUrl;
    private String mqttServerUri;
    private String domain;
    private String secondDomain;
    private String schoolId;
    private String themeColor;
    private String pressColor;
    private LoginResp.UserInfo currentUser;

    public static UserInfo getInstance() {
        return instance;
    }

    public static UserInfo get() {
        return instance;
    }

    public static UserInfo getCurrent() {
        return instance;
    }

    public static UserInfo current() {
        return instance;
    }

    public static boolean isVisitor() {
        return instance.visitor;
    }

    /** A guest is a visitor or nobody logged in. */
    public static boolean isGuest() {
        return instance.visitor || !instance.loggedIn;
    }

    /**
     * Takes the user, token and servers from a login reply. The login name and password are those
     * the user typed (the reply does not carry them).
     */
    public synchronized void apply(LoginResp resp, String loginName, String password) {
        LoginResp.UserInfo user = resp.getUserInfo();
        currentUser = user;
        userId = user != null ? user.getUserId() : resp.getId();
        name = user != null ? user.getName() : null;
        avatar = user != null ? user.getAvatar() : null;
        accountId = resp.getId();
        personId = userId;
        userName = name;
        userType = String.valueOf(resp.getAccountType());
        state = resp.getAccountStatus();
        this.loginName = loginName;
        this.password = password;
        token = resp.getTokenId();
        visitor = resp.isVistor;
        serverUrl = toUrl(resp.getBusinessServer());
        fileUrl = toUrl(resp.getFileServer());
        mqttServerUri = toUrl(resp.getChannelServer());
        domain = hostOf(serverUrl);
        secondDomain = hostOf(fileUrl);
        LoginResp.AppSkin skin = resp.getAppSkin();
        themeColor = skin != null ? skin.getColor() : null;
        pressColor = skin != null ? skin.getPressColor() : null;
        loggedIn = userId != null;
        loggedOut = false;
        forceLogout = false;
    }

    private static String toUrl(LoginResp.ServerInfo server) {
        if (server == null || server.getUri() == null) {
            return null;
        }
        String protocol = server.getProtocol();
        if (protocol == null || protocol.length() == 0 || server.getUri().contains("://")) {
            return server.getUri();
        }
        return protocol + "://" + server.getUri();
    }

    private static String hostOf(String url) {
        if (url == null) {
            return null;
        }
        android.net.Uri uri = android.net.Uri.parse(url);
        return uri.getHost();
    }

    /** Forgets the user: nobody is logged in afterwards. */
    public synchronized void clear() {
        userId = null;
        accountId = null;
        name = null;
        userName = null;
        avatar = null;
        personId = null;
        userType = null;
        state = null;
        token = null;
        password = null;
        serverUrl = null;
        fileUrl = null;
        mqttServerUri = null;
        domain = null;
        secondDomain = null;
        schoolId = null;
        currentUser = null;
        loggedIn = false;
        visitor = false;
        superUser = false;
        s = false;
        r = null;
    }

    /** Re-reads nothing from the server; drops the per-screen school choice. */
    public void refresh() {
        schoolId = null;
    }

    public LoginResp.UserInfo getCurrentUser() {
        return currentUser;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return name != null ? name : loginName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPersonId() {
        return personId;
    }

    public String getUserType() {
        return userType;
    }

    public String getState() {
        return state;
    }

    public String getToken() {
        return token;
    }

    public String getTokenId() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getBaseUrl() {
        return serverUrl;
    }

    /** No separate acceptance-test server: the same as the business server. */
    public String getUatUrl() {
        return serverUrl;
    }

    public String getMqttServerUri() {
        return mqttServerUri;
    }

    public String getDomain() {
        return domain;
    }

    public String getSecondDomain() {
        return secondDomain;
    }

    /** The MQTT client id of this user: "A-" and the user id. */
    public String getClientId() {
        return userId != null ? "A-" + userId : null;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public int getThemeColor(Context context) {
        return parseColor(themeColor, 0xFF2196F3);
    }

    public int getThemeColorValue(Context context) {
        return getThemeColor(context);
    }

    public String getNormalColor() {
        return themeColor;
    }

    public int getNormalColorInt(Context context) {
        return getThemeColor(context);
    }

    public String getPressColor() {
        return pressColor;
    }

    public String getColorCode() {
        return themeColor;
    }

    public int getColor(Context context) {
        return getThemeColor(context);
    }

    private static int parseColor(String color, int fallback) {
        if (color == null || color.length() == 0) {
            return fallback;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
