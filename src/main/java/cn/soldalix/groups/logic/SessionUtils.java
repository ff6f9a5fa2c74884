package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.SmsServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * The app session: keeps the session id of the last payment sync (SharedPreferences), and asks
 * for the SMS send report of a message (request 1107).
 */
public class SessionUtils extends BaseLogic {

    private static final String PREFS = "app_session";
    private static final String KEY_SESSION_ID = "session_id";

    private static SessionUtils instance;

    private final SmsServer server;

    private SessionUtils(Context context) {
        super(context);
        server = createServer(SmsServer.class);
    }

    public static synchronized SessionUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SessionUtils(context.getApplicationContext());
        }
        return instance;
    }

    public static void saveSessionId(Context context, String sessionId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SESSION_ID, sessionId).apply();
    }

    public Call loadSmsSendReport(String msgId, Response.ResponseListener listener) {
        Call call = server.getSendReport(msgId);
        sendRequest(call, 1107, null, listener);
        return call;
    }

    /** The people of one category of a message's SMS report (request 1108). */
    public Call loadSmsReportMembers(String msgId, String category, Response.ResponseListener listener) {
        Call call = server.getReportMembers(msgId, category);
        sendRequest(call, 1108, null, listener);
        return call;
    }
}
