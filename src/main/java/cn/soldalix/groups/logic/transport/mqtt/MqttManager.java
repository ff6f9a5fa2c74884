package cn.soldalix.groups.logic.transport.mqtt;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.MessageStore;
import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.Charset;

/**
 * One MQTT connection (over the paho client). Who owns it decides where incoming messages go: a
 * MessageHandler (painter sessions) gets each message's topic and bytes, a Callback (live rooms)
 * gets its text, and any other owner (the core service) has them kept by the MessageStore, which
 * tells the application. connect and connectPush return 100 when the connection is up, else the
 * client's reason code (or -1). Each change of the connection is told with the action given at
 * construction and the boolean extra "connected": to the application through the core service's
 * callback when there is one, else as a local broadcast.
 */
public class MqttManager implements MqttCallback {

    private static final String TAG = "MqttEvent";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** 100: the connection is up. */
    public static final int CONNECTED = 100;

    /** The owner of a connection. */
    public interface MqttListener {
    }

    /** An owner that reads every message itself. */
    public interface MessageHandler extends MqttListener {
        void dispatchMessage(String topic, byte[] message, String messageId);
    }

    /** An owner that reads every message as text. */
    public interface Callback extends MqttListener {
        void dispatchMessage(String data);
    }

    private final Context context;
    private final MqttListener listener;
    private final MessageStore messageStore;
    private final CoreService.ServiceCallbackInvoker callbackInvoker;
    private final String stateAction;

    private TimedMqttClient client;
    private volatile boolean connecting;
    private volatile boolean autoReconnect = true;
    private volatile boolean released;
    private int mode;
    private int qos = 1;

    private String serverUri;
    private String clientId;
    private String password;
    private String userName;
    private String userId;

    public MqttManager(Context context, MqttListener listener, MessageStore messageStore,
            CoreService.ServiceCallbackInvoker callbackInvoker) {
        this(context, listener, messageStore, callbackInvoker, "com.cmcc.smartschool.action.MQTT_STATE");
    }

    public MqttManager(Context context, MqttListener listener, MessageStore messageStore,
            CoreService.ServiceCallbackInvoker callbackInvoker, String stateAction) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.messageStore = messageStore;
        this.callbackInvoker = callbackInvoker;
        this.stateAction = stateAction;
    }

    /** 0: a lasting push session that reconnects; 1: a live session, clean and not resumed. */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            autoReconnect = false;
        }
    }

    public void setQos(int qos) {
        this.qos = qos;
    }

    /** The topic this connection listens to. */
    private String topicFilter() {
        if (listener instanceof MessageHandler) {
            return "sys/painter";
        }
        if (listener instanceof Callback) {
            return "sys/streaming";
        }
        return "user/" + userId;
    }

    /**
     * Connects the core service's push session. overrideUri, when it is an address, replaces the
     * server the login gave.
     */
    public int connectPush(String uri, String clientId, String overrideUri, String password, String userName) {
        String server = overrideUri != null && overrideUri.contains("://") ? overrideUri : uri;
        return connect(server, clientId, password, userName, userName);
    }

    public synchronized int connect(String serverUri, String clientId, String password, String userName, String userId) {
        if (StringUtils.isEmpty(serverUri)) {
            return -1;
        }
        if (!serverUri.contains("://")) {
            serverUri = "tcp://" + serverUri;
        }
        this.serverUri = serverUri;
        this.clientId = StringUtils.isEmpty(clientId) ? "A-" + System.nanoTime() : clientId;
        this.password = password;
        this.userName = userName;
        this.userId = userId;
        released = false;
        return open();
    }

    private synchronized int open() {
        if (released) {
            return -1;
        }
        closeClient();
        connecting = true;
        try {
            client = new TimedMqttClient(serverUri, clientId, new MemoryPersistence());
            client.setCallback(this);
            client.setTimeToWait(10 * 1000);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(mode == 1);
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(60);
            if (!StringUtils.isEmpty(userName)) {
                options.setUserName(userName);
            }
            if (password != null) {
                options.setPassword(password.toCharArray());
            }
            client.connect(options);
            client.subscribe(topicFilter(), qos);
            LogUtils.debug(TAG, "connected to " + serverUri + " as " + clientId);
            notifyState(true);
            return CONNECTED;
        } catch (MqttException e) {
            LogUtils.warn(TAG, "connect to " + serverUri + " failed: " + e.getReasonCode() + " " + e.getMessage());
            closeClient();
            return e.getReasonCode();
        } catch (RuntimeException e) {
            LogUtils.warn(TAG, "connect to " + serverUri + " failed: " + e.getMessage());
            closeClient();
            return -1;
        } finally {
            connecting = false;
        }
    }

    private void closeClient() {
        TimedMqttClient old = client;
        client = null;
        if (old == null) {
            return;
        }
        try {
            if (old.isConnected()) {
                old.disconnect();
            }
        } catch (MqttException e) {
            LogUtils.warn(TAG, "disconnect error: " + e.getMessage());
        }
        try {
            old.close();
        } catch (MqttException e) {
            LogUtils.warn(TAG, "close error: " + e.getMessage());
        }
    }

    public boolean isConnected() {
        TimedMqttClient c = client;
        return c != null && c.isConnected();
    }

    /** A connect is under way. */
    public boolean isConnecting() {
        return connecting;
    }

    /** Whether a lost connection is opened again. */
    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    /** Drops the connection; reconnect says whether it may be opened again by itself. */
    public synchronized void disconnect(boolean reconnect) {
        autoReconnect = reconnect;
        boolean wasConnected = isConnected();
        closeClient();
        if (wasConnected) {
            notifyState(false);
        }
    }

    /** Drops the connection for good. */
    public synchronized void release() {
        released = true;
        disconnect(false);
    }

    /** Opens the connection again with the last settings. */
    public void reconnect() {
        if (serverUri != null && !connecting) {
            released = false;
            open();
        }
    }

    /** Publishes payload on topic; false when not connected or the client refuses. */
    public boolean publish(String topic, byte[] payload, String category, String messageId, String contractId) {
        TimedMqttClient c = client;
        if (c == null || !c.isConnected() || payload == null) {
            return false;
        }
        try {
            c.publish(topic, payload, qos, false);
            if (messageId != null) {
                LogUtils.debug(TAG, "sent " + messageId + " on " + topic
                        + (category != null ? " (" + category + ")" : "")
                        + (contractId != null ? " for " + contractId : ""));
            }
            return true;
        } catch (MqttException e) {
            LogUtils.warn(TAG, "publish on " + topic + " failed: " + e.getMessage());
            return false;
        }
    }

    /** Publishes content on topic: 1 when sent, 0 when not. */
    public int publishText(String topic, String category, String content, String messageId, String contractId) {
        if (content == null) {
            return 0;
        }
        return publish(topic, content.getBytes(UTF8), category, messageId, contractId) ? 1 : 0;
    }

    private void notifyState(boolean connected) {
        if (stateAction == null) {
            return;
        }
        Intent intent = new Intent(stateAction);
        intent.putExtra("connected", connected);
        if (callbackInvoker != null) {
            callbackInvoker.dispatchCallback(intent);
        } else {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        LogUtils.warn(TAG, "connection lost: " + (cause != null ? cause.getMessage() : ""));
        notifyState(false);
        if (autoReconnect && !released) {
            new Thread("MqttReconnect") {
                @Override
                public void run() {
                    for (int i = 0; i < 5 && autoReconnect && !released && !isConnected(); i++) {
                        try {
                            Thread.sleep(2000L << i);
                        } catch (InterruptedException e) {
                            return;
                        }
                        if (autoReconnect && !released && open() == CONNECTED) {
                            return;
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        byte[] payload = message.getPayload();
        if (listener instanceof MessageHandler) {
            ((MessageHandler) listener).dispatchMessage(topic, payload, String.valueOf(message.getId()));
        } else if (listener instanceof Callback) {
            ((Callback) listener).dispatchMessage(new String(payload, UTF8));
        } else if (messageStore != null) {
            messageStore.storeMessage(topic, payload, userId);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
