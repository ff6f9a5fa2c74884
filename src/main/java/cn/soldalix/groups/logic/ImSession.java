package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.api.LiveServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * The signed-in client in a live room: its ids, the room signature (73729), the room's replies and
 * other calls the room names by method and address (73731), the members (73732), and starting
 * (73733) and stopping (73734) a live session. One instance, on the application context, until
 * release.
 */
public class ImSession extends BaseLogic {

    private static ImSession instance;

    private final LiveServer server;

    private ImSession(Context context) {
        super(context);
        server = createServer(LiveServer.class);
    }

    public static synchronized ImSession getInstance(Context context) {
        if (instance == null) {
            instance = new ImSession(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public static String getUserId() {
        return UserInfo.getInstance().getUserId();
    }

    public static String getClientId() {
        return MGApp.getClientId(MGApp.getInstance());
    }

    public Call requestUserSig(String roomKey, Response.ResponseListener listener) {
        Call call = server.getUserSig(roomKey, getClientId());
        sendRequest(call, 73729, null, listener);
        return call;
    }

    /** A call of the room: method "POST" posts to uri, any other method gets it. */
    public Call sendRequest(String method, String uri, Response.ResponseListener listener) {
        Call call = "POST".equalsIgnoreCase(method) ? server.post(uri) : server.get(uri);
        sendRequest(call, 73731, null, listener);
        return call;
    }

    public Call requestMembers(String clientId, Response.ResponseListener listener) {
        Call call = server.getMembers(clientId);
        sendRequest(call, 73732, null, listener);
        return call;
    }

    public Call startSession(String sessionId, String messageType, String userId, Response.ResponseListener listener) {
        Call call = server.startSession(sessionId, messageType, userId);
        sendRequest(call, 73733, null, listener);
        return call;
    }

    public Call stopSession(String sessionId, String messageType, String userId, Response.ResponseListener listener) {
        Call call = server.stopSession(sessionId, messageType, userId);
        sendRequest(call, 73734, null, listener);
        return call;
    }
}
