package cn.soldalix.groups.logic;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.api.UserServer;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.AvatarUpdateRequest;
import cn.soldalix.groups.logic.transport.data.GroupUpdateRequest;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.StudentInfoRequest;
import cn.soldalix.groups.logic.transport.data.StudentInfoResponse;
import cn.soldalix.groups.logic.transport.data.ThirdPartLoginResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Login and the current account. A successful login (request 2, or the id a token login was
 * given) is saved and applied to UserInfo before the caller's listener hears of it; the saved
 * login is applied again at the next start (init). A login asks for its token bundle (request 36, with the
 * session token as refresh token); each bundle is cached per client id and (re)starts the token refresh job.
 */
public class UserManager extends BaseLogic {

    private static final String PREFS = "user_login";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_ACCOUNT = "account";
    private static final int DEFAULT_SIGN_DISTANCE = 500;

    private static Context appContext;
    private static final Gson gson = new Gson();

    private UserServer userServer;

    public UserManager(Context context) {
        super(context);
        userServer = createServer(UserServer.class);
    }

    /** What a login request carries, for the reply handler. */
    public static class LoginData {
        public String account;
        public String password;
        public boolean save;

        public LoginData(String account, String password, boolean save) {
            this.account = account;
            this.password = password;
            this.save = save;
        }
    }

    /** Applies the saved login of the last session, if any. */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_LOGIN, null);
        if (json != null && !UserInfo.getInstance().loggedIn) {
            LoginResp resp = gson.fromJson(json, LoginResp.class);
            if (resp != null) {
                UserInfo.getInstance().apply(resp, prefs.getString(KEY_ACCOUNT, null), null);
            }
        }
    }

    /** True when a user is logged in, loading the saved login first if needed. */
    public static boolean isLoggedIn(Context context) {
        if (!UserInfo.getInstance().loggedIn) {
            init(context);
        }
        return UserInfo.getInstance().loggedIn;
    }

    /** Forgets the user of this process; the saved login stays. */
    public static void forgetUser() {
        UserInfo.getInstance().clear();
    }

    /** Logs out: the saved login is removed and the user forgotten. */
    public static void logout() {
        if (appContext != null) {
            clearCache(appContext);
        }
        UserInfo.getInstance().clear();
    }

    public static void clearCache(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** The cache key of the token bundle of a client. */
    public static String getTokenCacheKey(String clientId) {
        return "token_" + clientId;
    }

    public static String getStudentInfoCacheKey(String userId, String contactId, String archiveId) {
        return "student_info_" + userId + "_" + contactId + "_" + archiveId;
    }

    /** Sets every unread count of the user to 0. */
    public static void clearUnreadCount(Context context, String userId) {
        ContentValues values = new ContentValues();
        values.put("C_COUNT", 0);
        context.getContentResolver().update(ContentUris2.MessageTable.CONTENT_URI, values, "userId=?",
                new String[]{userId});
    }

    public static int getSignDistance(Context context, String userId) {
        return readSignSetting(context, userId, "m_sign_distance");
    }

    public static int getSignRange(Context context, String userId) {
        return readSignSetting(context, userId, "m_sign_range");
    }

    public static int getSignRadius(Context context, String userId) {
        return readSignSetting(context, userId, "m_sign_radius");
    }

    /** A number the login reply carries among its settings (meters), else 500. */
    private static int readSignSetting(Context context, String userId, String metaType) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LOGIN, null);
        if (json == null) {
            return DEFAULT_SIGN_DISTANCE;
        }
        LoginResp resp = gson.fromJson(json, LoginResp.class);
        List<MetaData> metas = resp == null ? null : resp.getMetaDatas();
        if (metas != null) {
            for (MetaData meta : metas) {
                if (meta != null && metaType.equals(meta.getMetaType())) {
                    try {
                        return Integer.parseInt(meta.getObj().trim());
                    } catch (RuntimeException e) {
                        return DEFAULT_SIGN_DISTANCE;
                    }
                }
            }
        }
        return DEFAULT_SIGN_DISTANCE;
    }

    /** Saves the login reply so init applies it at the next start. */
    public void saveLogin(LoginResp resp, String account) {
        getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_LOGIN, gson.toJson(resp))
                .putString(KEY_ACCOUNT, account)
                .apply();
    }

    /** Makes the reply's user the current user. */
    public void applyLogin(LoginResp resp, String account) {
        UserInfo.getInstance().apply(resp, account, null);
    }

    public Call login(String account, String password, boolean save, Response.ResponseListener listener) {
        return login(account, password, 0L, save, listener);
    }

    public Call login(String account, String password, long ts, boolean save, Response.ResponseListener listener) {
        UserServer server = engine.createHttpServer(cn.soldalix.groups.logic.web.WebUrls.getBaseUrl(),
                MGApp.buildAccountHeaders(getContext(), account, password), UserServer.class);
        Call call = server.login(ts);
        sendRequest(call, 2, new LoginData(account, password, save), listener);
        return call;
    }

    /** A login with a token issued elsewhere (third-party login), sent as "Authorization". */
    public Call loginWithToken(String account, String password, long ts, boolean save, String userId,
            String authorization, int requestId, Response.ResponseListener listener) {
        Map<String, String> headers = MGApp.buildAccountHeaders(getContext(), account, password);
        headers.put("Authorization", authorization);
        headers.put("userId", userId);
        UserServer server = engine.createHttpServer(cn.soldalix.groups.logic.web.WebUrls.getBaseUrl(), headers,
                UserServer.class);
        Call call = server.login(ts);
        sendRequest(call, requestId, new LoginData(account, password, save), listener);
        return call;
    }

    /** Refreshes the session token with the refresh token; the reply is cached and applied. */
    public void refreshToken(String refreshToken) {
        sendRequest(userServer.refreshToken(refreshToken), 36, refreshToken, null);
    }

    public void requestLoginInfo(Response.ResponseListener listener) {
        sendRequest(userServer.getLoginInfo(), 24, null, listener);
    }

    public void requestUserBaseInfo(String userId, Response.ResponseListener listener) {
        sendRequest(userServer.getUserBaseInfo(userId), 11, null, listener);
    }

    public void bindQq(String accessToken, String openId, Response.ResponseListener listener) {
        sendRequest(userServer.bindQq(accessToken, openId), 30, null, listener);
    }

    public void unbindQq(String openId, Response.ResponseListener listener) {
        sendRequest(userServer.unbindQq(openId), 28, null, listener);
    }

    public void unbindWx(String unionId, Response.ResponseListener listener) {
        sendRequest(userServer.unbindWx(unionId), 25, null, listener);
    }

    public void bindQQ(String account, String password, String openId, String keyword,
            Response.ResponseListener listener) {
        UserServer server = engine.createHttpServer(cn.soldalix.groups.logic.web.WebUrls.getBaseUrl(),
                MGApp.buildAccountHeaders(getContext(), account, password), UserServer.class);
        sendRequest(server.bindAccountQq(openId, keyword), 27, new LoginData(account, password, true), listener);
    }

    public void bindWeixin(String account, String password, String openId, Response.ResponseListener listener) {
        UserServer server = engine.createHttpServer(cn.soldalix.groups.logic.web.WebUrls.getBaseUrl(),
                MGApp.buildAccountHeaders(getContext(), account, password), UserServer.class);
        sendRequest(server.bindAccountWeixin(openId), 23, new LoginData(account, password, true), listener);
    }

    /** Changes the account's password with the session token it was given (request 48). */
    public void changePassword(String account, String oldPassword, String newPassword, String token,
            Response.ResponseListener listener) {
        UserServer server = engine.createHttpServer(cn.soldalix.groups.logic.web.WebUrls.getBaseUrl(),
                MGApp.buildTokenHeaders(getContext(), token), UserServer.class);
        sendRequest(server.changePassword(account, oldPassword, newPassword), 48, null, listener);
    }

    /** Makes an account of a checked phone with its password (request 50). */
    public void register(String phone, String password, Response.ResponseListener listener) {
        sendRequest(userServer.register(phone, password), 50, null, listener);
    }

    /** Saves the user's name or mobile, each only when not null (request 51). */
    public void updateUserBaseInfo(String userId, String name, String mobile, Response.ResponseListener listener) {
        sendRequest(userServer.updateUserBaseInfo(userId, name, mobile), 51, null, listener);
    }

    /** Sets the current user's state (request 49). */
    public void updateUserState(String name, Response.ResponseListener listener) {
        sendRequest(userServer.updateUserState(name), 49, null, listener);
    }

    public void resetPassword(GroupUpdateRequest request, Response.ResponseListener listener) {
        sendRequest(userServer.resetPassword(request), 40, null, listener);
    }

    public void requestEntAppUrl(String userId, Response.ResponseListener listener) {
        sendRequest(userServer.getEntAppUrl(), 41, null, listener);
    }

    public void requestAppUrl(String userId, String appId, Response.ResponseListener listener) {
        sendRequest(userServer.getAppUrl(appId), 44, null, listener);
    }

    /** Checks the code sent to phone (request 3, as UserRegistFragment waits for it). */
    public void checkVerifyCode(String phone, String code, Response.ResponseListener listener) {
        sendRequest(userServer.checkVerifyCode(phone, code), 3, null, listener);
    }

    /** Ends the session on the server (request 47). */
    public void requestLogout(Response.ResponseListener listener) {
        sendRequest(userServer.logout(), 47, null, listener);
    }

    /** Sends a verify code to phone by SMS (request 46); register: the code is for a new account. */
    public void sendVerifyCode(String phone, boolean register, Response.ResponseListener listener) {
        sendRequest(userServer.sendVerifyCode(phone, register), 46, null, listener);
    }

    /** Saves the avatar in the student record (request 7), then as the user's avatar (request 6). */
    public void updateAvatar(StudentInfoRequest request, AvatarUpdateRequest avatar,
            Response.ResponseListener listener) {
        sendRequest(userServer.updateStudentInfo(request), 7, null, null);
        sendRequest(userServer.updateAvatar(avatar), 6, null, listener);
    }

    public void loadStudentInfo(String userId, String contactId, String archiveId, Response.ResponseListener listener) {
        sendRequest(userServer.getStudentInfo(contactId, archiveId), 12,
                new String[]{userId, getStudentInfoCacheKey(userId, contactId, archiveId)}, listener);
    }

    public void updateStudentInfo(StudentInfoRequest request, String userId, Response.ResponseListener listener) {
        sendRequest(userServer.updateStudentInfo(request), 10, null, listener);
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        Request request = response.getRequestInfo();
        Object data = response.getData();
        if (request.getData() instanceof LoginData && data instanceof LoginResp) {
            LoginResp resp = (LoginResp) data;
            if (resp.getCode() == 1) {
                LoginData login = (LoginData) request.getData();
                if (login.save) {
                    saveLogin(resp, login.account);
                }
                UserInfo.getInstance().apply(resp, login.account, login.password);
                userServer = createServer(UserServer.class);
                // The session's token bundle (refresh token, lifetime) for the token refresh job.
                refreshToken(resp.getTokenId());
            }
            return;
        }
        switch (request.getRequestId()) {
            case 36: {
                ThirdPartLoginResp resp = (ThirdPartLoginResp) data;
                if (resp != null && resp.getCode() == 1) {
                    String clientId = MGApp.getClientId(getContext());
                    Utility.saveObject(getContext(), clientId, getTokenCacheKey(clientId), resp);
                    if (resp.getAccessToken() != null) {
                        UserInfo.getInstance().setToken(resp.getAccessToken());
                        userServer = createServer(UserServer.class);
                    }
                    MGApp.restartTokenRefreshJob(getContext());
                }
                break;
            }
            case 12: {
                StudentInfoResponse resp = (StudentInfoResponse) data;
                if (resp != null && resp.getCode() == 1) {
                    String[] keys = (String[]) request.getData();
                    Utility.saveObject(getContext(), keys[0], keys[1], resp);
                }
                break;
            }
            default:
                break;
        }
    }
}
