/*
 * Single MQTT message channel for the live room. The constructor creates the client with QoS 2 and
 * calls connect, which on an io thread retries every 200 ms through the handler until a server URI
 * is known and the client returns 100, and then fires onReady on the handler. Text given to
 * dispatchMessage is parsed on the handler: action 0 goes to sendReplyText, any other to
 * handleAction, which turns action 14 into member changes through replyHelper and passes the rest
 * to the screen's onCustomCmd. Outgoing JSON is published to "sys/streaming". detachView sets
 * released, which makes the handler drop queued messages and so ends the retries, clears the
 * singleton and disconnects.
 */
package cn.soldalix.groups.trtc.signal;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.liveroom.BaseReplyPresenter;
import cn.soldalix.groups.liveroom.callback.TrtcViewCallback;
import cn.soldalix.groups.logic.ImSession;
import cn.soldalix.groups.logic.MessageStore;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.LiveRoomData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MqttMessageHandler extends BaseReplyPresenter implements
        MqttManager.Callback, Response.ResponseListener {
    private final MqttManager mqttClient;
    /**
     * Shared by every proxy in MQTT mode; cleared by detachView so the next getInstance opens a
     * new connection.
     */
    private static MqttMessageHandler instance;
    /**
     * The listener passed by the call that created the instance; later getInstance calls do not
     * replace it.
     */
    ReadyListener readyListener;
    /**
     * Set by detachView; the handler then drops every queued message, which also ends the connect
     * retries.
     */
    public boolean released = false;

    private MqttMessageHandler(TrtcViewCallback viewCallback, ReadyListener listener) {
        super(viewCallback);
        readyListener = listener;
        MessageStore store = new MessageStore(MGApp.getInstance().getApplicationContext());
        mqttClient = new MqttManager(getContext(), this, store, null, "com.cmcc.smartschool.action.TRTC_PING");
        // QoS 2 is MQTT's exactly-once delivery level.
        mqttClient.setQos(2);
        connect();
    }

    /**
     * With a null callback it only returns the current instance, which may be null, and never
     * builds one.
     */
    public static MqttMessageHandler getInstance(@Nullable TrtcViewCallback callback,
                                                 ReadyListener listener) {
        if (callback == null) {
            return instance;
        }
        if (instance == null) {
            synchronized (MqttMessageHandler.class) {
                if (instance == null) {
                    instance = new MqttMessageHandler(callback, listener);
                }
            }
        }
        return instance;
    }

    private static final int MESSAGE_TRTC_MQTT_CONNECT = 1;
    private static final int MESSAGE_TRTC_MQTT_ONCONNECTED = 2;
    private static final int MESSAGE_TRTC_MQTT_MESSAGE_RECEIVED = 3;

    /**
     * Built without a Looper argument, so it runs on the thread that created this instance, which
     * must have a Looper; connect results and received messages are both brought to that thread.
     */
    public Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            if (released) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_TRTC_MQTT_CONNECT:
                    connect();
                    break;
                case MESSAGE_TRTC_MQTT_ONCONNECTED:
                    onConnected();
                    break;
                case MESSAGE_TRTC_MQTT_MESSAGE_RECEIVED:
                    String data  = (String) msg.obj;
                    try {
                        // Non-JSON text or a missing action throws and is only logged. Without
                        // fromClientId the own client id is used, e.g. {"action":14,...} becomes
                        // onRequestFailed(14, data, own id).
                        JsonObject json = new JsonParser().parse(data).getAsJsonObject();
                        int action = json.get("action").getAsInt();
                        String fromClientId = (json.has("fromClientId")) ?
                                json.get("fromClientId").getAsString()
                                : ImSession.getClientId();

                        onRequestFailed(action, data, fromClientId);
                    } catch (Exception e) {
                        LogUtils.error("CoreServiceEvent", "processMessage fromJson error", e);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void onConnected() {
        // 准备完毕
        readyListener.onReady();
    }

    /**
     * Publishes on an io thread so the caller is not blocked; action is not used, and a message
     * sent while disconnected is dropped.
     */
    @Override public void onReplyFailed(final int action, final String json) {
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
            @Override public void run() {
                if (mqttClient.isConnected()) {
                    mqttClient.publish("sys/streaming", json.getBytes(), null, null, null);
                }
            }
        });
    }

    /**
     * Action 0 is a text reply; any other action is a command for handleAction.
     */
    @Override public void onRequestFailed(int action, String json, String clientId) {
        if (action == 0) {
            sendReplyText(json);
        } else {
            handleAction(json, clientId);
        }
    }

    public interface ReadyListener {
        void onReady();
    }

    /**
     * Callable from any thread: parsing and dispatch happen later on the handler.
     */
    public void dispatchMessage(String data) {
        Message msg = Message.obtain();
        msg.what = MESSAGE_TRTC_MQTT_MESSAGE_RECEIVED;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    public void handleAction(String cmdJson, String fromClientId) {
        // No screen attached, e.g. after detachView, means the command is ignored.
        if (view == null) {
            return;
        }
        LogUtils.debug("MqttMsgHandler", "handleAction:" + cmdJson + ";fromClientId:" + fromClientId);
        LiveRoomData.LiveCommand cmd = LiveRoomData.LiveCommand.fromJson(cmdJson);
        Integer action = cmd.action;
        // action 14 carries a member joining or leaving
        if (action != 14) {
            view.onCustomCmd(action, cmd, fromClientId);
        } else if (replyHelper != null) {
            LiveRoomData.LiveUserInfo userInfo = cmd.user;
            if (userInfo != null) {
                // Status "d" removes the member by client id; any other status, null included,
                // stores the user and then adds the id.
                if ("d".equals(userInfo.status)) {
                    replyHelper.removeMember(userInfo.clientId);
                } else {
                    replyHelper.putMember(userInfo.clientId, userInfo);
                    replyHelper.addMember(userInfo.clientId);
                }
            }
        }
    }

    @Override public void detachView() {
        // released is set before anything else so messages already queued are dropped; the
        // connection is closed only if one is open.
        super.detachView();
        released = true;
        instance = null;
        if (mqttClient != null && mqttClient.isConnected()  && mqttClient.isConnected()) {
            mqttClient.disconnect(false);
        }
    }

    public void connect() {
        // Runs on an io thread. A live connection is dropped first, so every attempt starts from
        // none.
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
            @Override public void run() {
                if (mqttClient.isConnected()) {
                    mqttClient.disconnect(false);
                }
                String mqttServerURI = UserInfo.getInstance().getMqttServerUri();
                if (StringUtils.isEmpty(mqttServerURI)) {
                    LogUtils.warn("CoreServiceEvent", "connected but mqttServerURI is NULL.");
                    // Retried after 200 ms through the handler, which calls connect again unless
                    // released; there is no limit on attempts.
                    handler.sendEmptyMessageDelayed(MESSAGE_TRTC_MQTT_CONNECT, 200);
                    return;
                }

                String mqttURI = mqttServerURI;
                if (!mqttServerURI.startsWith("tcp://")) {
                    mqttURI = "tcp://" + mqttServerURI;
                }
                UserInfo userInfo = UserInfo.getInstance();
                String clientId = userInfo.getUserId();
                String password = userInfo.getPassword();
                String usePassword = AppConfig.AppEnvironment.resolvePassword(password);
                // Falls back to the stored password when AppConfig resolves none.
                if (usePassword == null) {
                    usePassword = password;
                }
                String username = userInfo.getLoginName();
                int state = mqttClient.connect(mqttURI, ImSession.getClientId(), usePassword,
                        username, clientId);
                // 100 means the connection succeeded
                if (100 != state) {
                    // Failure retries after 200 ms like a missing URI; success reaches onReady on
                    // the handler thread.
                    handler.sendEmptyMessageDelayed(MESSAGE_TRTC_MQTT_CONNECT, 200);
                } else {
                    handler.sendEmptyMessage(MESSAGE_TRTC_MQTT_ONCONNECTED);
                }
            }
        });
    }

    @Override public void onResponse(Response response) {
        super.onResponse(response);
    }
}
