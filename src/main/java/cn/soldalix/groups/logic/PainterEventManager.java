/*
 * Runs one shared classroom drawing session over MQTT. connect opens the broker connection and
 * tries up to three times to publish a join message. Each send method builds a DoodleData with a
 * string type code and publishes its JSON to the single topic "sys/painter". dispatchMessage
 * parses incoming payloads and re-broadcasts each known type locally, with the JSON as the "text"
 * extra. A lazily created singleton owns one MqttManager and a small thread pool, and shares
 * static Retrofit service fields that getInstance rebuilds when the logged-in account changes.
 * connect resets the session state that dispatchMessage later reads, and onResponse opens a screen
 * for a message fetched over HTTP.
 */
package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.http.IRetrofitEngineProxy;
import cn.soldalix.groups.logic.api.PainterServer;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.logic.transport.data.DictationContent;
import cn.soldalix.groups.logic.transport.data.DoodleData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageSummary;
import cn.soldalix.groups.logic.transport.data.PersonGroupUserInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Acts as both the HTTP response listener and the MQTT message handler, so one instance receives
 * server replies and broker messages.
 */
public class PainterEventManager extends BaseLogic implements Response.ResponseListener, MqttManager.MessageHandler {

    /**
     * Created once in the constructor through initMqtt and never replaced, so it is non-null after
     * construction; every send method still checks that it is connected before publishing.
     */
    private MqttManager mqttManager;
    /**
     * Last participant count taken from a type "7" message; connect resets it to 0, and a message
     * without a count also sets 0.
     */
    private int onlineCount;
    /**
     * Makes the database update for a type "8" message happen at most once per connect call;
     * connect clears it.
     */
    private boolean leaveNotified;

    /**
     * The next three fields are set by connect from its sourceType, sessionId and groupId
     * arguments, in that order, and are read only by the type "8" branch of dispatchMessage.
     */
    private int sourceType;
    private String groupKey;
    private String flag;

    /**
     * Two core threads, at most ten, extra threads end after 30 seconds idle, and a queue of 20;
     * once the queue is full and all ten threads are busy, the executor's default policy makes
     * submit throw RejectedExecutionException.
     */
    private final ThreadPoolExecutor executor;

    /**
     * Set by abortConnect and checked by connect before each join attempt; connect clears it at
     * its start, so an abort only affects a connect that is already running.
     */
    private boolean connectAborted;

    /**
     * Single instance, created under the class lock in getInstance; the constructor is private.
     */
    private static PainterEventManager instance;

    /**
     * Built through retrofitProxy for the account in cachedUserId; getInstance replaces it when
     * the account id changes.
     */
    private static PainterServer painterServer;

    private static IRetrofitEngineProxy retrofitProxy;

    /**
     * Account id for which painterServer was built; null until a proxy has been available.
     */
    private static String cachedUserId;

    /**
     * Uses the application context, so the broadcast is not tied to one activity; only receivers
     * registered with LocalBroadcastManager in this process get it.
     */
    private void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Records the answer flag in GroupSettings, then opens one of three screens: the detail screen
     * when the member query returns "2", otherwise the answer screen when sourceType equals the
     * CLASSROOM constant, else the group screen. onResponse fills the arguments from a fetched
     * message.
     */
    private void startPainterActivity(String flag, String userId, int sourceType, String number, String userName){
        GroupSettings.update(getContext(), Constants.AnswerFlags.ANSWER.intValue());

        // Only the exact string "2" chooses the detail screen; null or any other value falls
        // through to the sourceType test.
        if ("2".equals(ContentHelper.GroupMember.queryValue(getContext(), number, flag, flag))) {
            Intent groupDetailIntent = NormalActivity.createDetailIntent(getContext(), userId, number);
            getContext().startActivity(groupDetailIntent);
        }else {
            if (Constants.AnswerFlags.CLASSROOM.intValue() != sourceType) {
                getContext().startActivity(NormalActivity.createGroupIntent(getContext(), number, userId, userName));
            } else {
                getContext().startActivity(NormalActivity.createAnswerIntent(getContext(), userId, number));
            }
        }
    }

    /**
     * Creates the instance with double-checked locking, then makes sure the static service matches
     * the current account. Example: with cachedUserId "a" and current account "b", the fast path
     * is skipped, and the locked block builds a new service and sets cachedUserId to "b". When
     * MGApp.getHttpEngine returns null, nothing changes and the instance is returned with whatever
     * service it already had. The context is used only on first creation and on rebuilds.
     */
    public static PainterEventManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PainterEventManager.class) {
                if (instance == null) {
                    instance = new PainterEventManager(context);
                }
            }
        }
        // Read on every call, so a login under another account is noticed the next time
        // getInstance runs.
        String userId = UserInfo.getInstance().getAccountId();
        // Fast path without locking: the service exists and either no account was recorded or the
        // account is unchanged.
        if (painterServer != null && (cachedUserId == null || cachedUserId.equals(userId))) {
            return instance;
        }

        synchronized (PainterEventManager.class) {
            // Checked again under the lock because another thread may have rebuilt the service
            // since the fast-path test.
            if (painterServer == null || (cachedUserId!= null && !cachedUserId.equals(userId))) {
                IRetrofitEngineProxy proxy = MGApp.getHttpEngine(context);
                if (proxy != null) {
                    retrofitProxy = proxy;
                    cachedUserId = userId;
                    // The new service takes the base URL and default headers as they are at this
                    // moment, so headers tied to the previous account are not reused.
                    painterServer = proxy.createHttpServer(WebUrls.getBaseUrl(), MGApp.getDefaultHeaders(context), PainterServer.class);
                }
            }
        }
        return instance;
    }

    /**
     * Builds the service lazily when it is null; unlike getInstance, it leaves retrofitProxy and
     * cachedUserId unchanged.
     */
    private PainterServer getPainterServer() {
        if (painterServer == null) {
            synchronized (PainterEventManager.class) {
                if (painterServer == null) {
                    IRetrofitEngineProxy proxy = MGApp.getHttpEngine(getContext());
                    if (proxy != null) {
                        painterServer = proxy.createHttpServer(WebUrls.getBaseUrl(), MGApp.getDefaultHeaders(getContext()), PainterServer.class);
                    }
                }
            }
        }
        return painterServer;
    }

    /**
     * Sets up the pool, then MQTT, then the first HTTP service. The service and cachedUserId are
     * left unset when no HTTP engine is available yet; getInstance or getPainterServer can fill
     * them in later.
     */
    private PainterEventManager(Context context) {
        super(context);
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(20);
        executor = new ThreadPoolExecutor(2, 10, 30, TimeUnit.SECONDS, queue);
        initMqtt();

        IRetrofitEngineProxy proxy = MGApp.getHttpEngine(context);
        retrofitProxy = proxy;
        if (proxy != null) {
            cachedUserId = UserInfo.getInstance().getAccountId();
            painterServer = proxy.createHttpServer(WebUrls.getBaseUrl(), MGApp.getDefaultHeaders(context), PainterServer.class);
        }
    }

    /**
     * The message store uses the application context so it does not hold an activity. The manager
     * reports incoming messages back to this class through dispatchMessage, and mode 1 is applied
     * before any connect.
     */
    private void initMqtt() {
        MessageStore messageStore = new MessageStore(MGApp.getInstance().getApplicationContext());
        mqttManager = new MqttManager(getContext(), this, messageStore, null, "com.cmcc.smartschool.action.VC_PING");
        mqttManager.setMode(1);
    }

    public boolean connect(String mqttServerURI,
                           String sessionId,
                           String userId,
                           String groupId,
                           int sourceType, String groupFlag, String userName) {

        // Ends any earlier session, passing false as every disconnect in this method does.
        if (mqttManager.isConnected()) {
            mqttManager.disconnect(false);
        }
        // Reset first, so an abort or a leave flag left from the previous session cannot affect
        // this one.
        connectAborted = false;
        onlineCount = 0;
        leaveNotified = false;
        // groupKey takes sessionId and flag takes groupId; the type "8" handler uses both to find
        // the message rows it updates.
        this.groupKey = sessionId;
        this.sourceType = sourceType;
        this.flag = groupId;
        if (StringUtils.isEmpty(mqttServerURI)) {
            LogUtils.d("PainterEvent", "connected but mqttServerURI is NULL.");
            return false;
        } else {
            if (!mqttServerURI.startsWith("tcp://")) {
                mqttServerURI = "tcp://" + mqttServerURI;
            }

            UserInfo info = UserInfo.getInstance();
            String clientId = info.getUserId();
            String password = info.getPassword();
            // Falls back to the stored value when decrypt returns null.
            String decryptPwd = AppConfig.AppEnvironment.decrypt(password);
            password = decryptPwd != null ? decryptPwd : password;
            // Only a return of 100 lets connect go on; any other code returns false without
            // calling disconnect here.
            if (100 !=
                    mqttManager.connect(mqttServerURI, info.getLoginName(),
                            password, info.getAccountId(), clientId)) {
                return false;
            }

            // Up to three join publishes, back to back with no delay. Arguments map as userId to
            // userId, groupId to groupNumber, sessionId to groupId and groupFlag to appType.
            boolean joined = false;
            for (int i = 0; i < 3; i++) {
                // Checked before each attempt, so an abort during the connect call itself takes
                // effect only at the first join attempt.
                if (connectAborted) {
                    mqttManager.disconnect(false);
                    return false;
                }
                joined = sendJoin(userId, groupId, sessionId, groupFlag, userName);

                if (joined) {
                    return true;
                }
            }

            // All three joins failed, so the connection just opened is closed instead of being
            // left half joined.
            mqttManager.disconnect(false);
            return false;
        }
    }

    /**
     * Publishes the type "1" join message; returns false without publishing when there is no live
     * connection. The sender's id, name and avatar come from PersonGroupUserInfo when that
     * instance exists, otherwise from UserInfo. The userName argument always goes into the
     * nickname.
     */
    public boolean sendJoin(String userId, String groupNumber, String groupId, String appType, String userName) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return false;
        }

        DoodleData data = new DoodleData();
        data.setSessionId(userId);
        data.setType("1");
        data.setFlag(groupNumber);
        data.groupId = groupId;
        data.appType = appType;

        PersonGroupUserInfo userInfo = PersonGroupUserInfo.getInstance();
        if (userInfo != null) {
            data.setUserId(userInfo.getUserId());
            data.setUserName(userInfo.getUserName());
            data.setAvatar(userInfo.getUserAvatar());
        } else {
            UserInfo info = UserInfo.getInstance();
            data.setUserId(info.getUserId());
            data.setUserName(info.getName());
            data.setAvatar(info.getAvatar());
        }

        data.setNickName(userName);
        // Every message in this class goes to the same topic, so receivers tell messages apart
        // only by their type field. The method returns whatever publish reports.
        return mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Type "2" signal with the same session and flag layout as the join message; the publish
     * result is not returned.
     */
    public void sendSignal(String userId, String groupId) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return;
        }

        DoodleData data = new DoodleData();
        data.setSessionId(userId);
        data.setType("2");
        data.setFlag(groupId);
        mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Type "3" stroke message. dispatchMessage on the receiving side handles a "3" as a doodle
     * only when it has a paint config and at least one point.
     */
    public boolean sendDoodle(List<DoodleData.DoodlePoint> points,
                              DoodleData.PaintConfig paintConfig,
                              String sessionId, String flag,
                              int doodleRowType, int doodleColType) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return false;
        }

        DoodleData data = new DoodleData();
        data.setRowType(Integer.valueOf(doodleRowType));
        data.setColumnType(Integer.valueOf(doodleColType));
        data.setFlag(flag);
        data.setType("3");
        data.setSessionId(sessionId);
        data.setPaintConfig(paintConfig);
        data.setPoints(points);
        return mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Same as sendDoodle, but also names the user who drew the strokes.
     */
    public boolean sendDoodleWithGroup(List<DoodleData.DoodlePoint> points,
                              DoodleData.PaintConfig paintConfig,
                              String sessionId, String flag,
                              int doodleRowType, int doodleColType, String userId) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return false;
        }

        DoodleData data = new DoodleData();
        data.setRowType(Integer.valueOf(doodleRowType));
        data.setColumnType(Integer.valueOf(doodleColType));
        data.setFlag(flag);
        data.setType("3");
        data.setSessionId(sessionId);
        data.setPaintConfig(paintConfig);
        data.setPoints(points);
        data.setUserId(userId);
        return mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Publishes two messages in order: a type "4" clean through sendClean, then a type "3"
     * carrying only an image index. Receivers that handle both messages in order clear the board
     * before the new image arrives.
     */
    public void sendDispatch(int imageIndex, String sessionId, String flag,
                             int doodleRowType, int doodleColType) {

        if (mqttManager == null || !mqttManager.isConnected()) {
            return;
        }

        sendClean(sessionId, flag);

        DoodleData data = new DoodleData();
        DoodleData.DoodleImage doodleImage = new DoodleData.DoodleImage();
        doodleImage.setIndex(Integer.valueOf(imageIndex));
        data.setImage(doodleImage);

        data.setRowType(Integer.valueOf(doodleRowType));
        data.setColumnType(Integer.valueOf(doodleColType));
        data.setFlag(flag);
        data.setType("3");
        data.setSessionId(sessionId);

        mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    // 在线程池中清屏并发送图片
    public void sendDispatchAsync(final String imageId, final String sessionId, final String flag,
                                  final int doodleRowType, final int doodleColType) {
        // The connection is checked when the task runs, not when it is submitted, so a disconnect
        // in between skips both the clean and the image. A full pool makes execute throw on the
        // calling thread.
        execute(new Runnable() {
            @Override
            public void run() {
                if (mqttManager != null && mqttManager.isConnected()) {
                    sendClean(sessionId, flag);
                    DoodleData data = new DoodleData();
                    DoodleData.DoodleImage doodleImage = new DoodleData.DoodleImage();
                    doodleImage.setImageId(imageId);
                    data.setImage(doodleImage);
                    data.setRowType(Integer.valueOf(doodleRowType));
                    data.setColumnType(Integer.valueOf(doodleColType));
                    data.setFlag(flag);
                    data.setType("3");
                    data.setSessionId(sessionId);
                    mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
                }
            }
        });
    }

    /**
     * The caller chooses the type code. Content is set even when it is null.
     */
    public void sendMessage(String sessionId, String flag, String content, String type, int index) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return;
        }

        DoodleData data = new DoodleData();
        data.setSessionId(sessionId);
        data.setType(type);
        data.setFlag(flag);
        data.setContent(content);
        // -1 表示不带序号
        if (index != -1) {
            data.setIndex(Integer.valueOf(index));
        }
        mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Type "17" push-screen message. A null or empty item list returns false without publishing,
     * and content is attached only when it is not empty. Here sessionId takes groupId and flag
     * takes userId.
     */
    public boolean sendPushScreen(String groupId, String userId, List<DoodleData.DoodleItem> doodleItemList, String content) {
        if (mqttManager == null || !mqttManager.isConnected() || doodleItemList == null || doodleItemList.isEmpty()) {
            return false;
        }

        DoodleData data = new DoodleData();
        data.setSessionId(groupId);
        data.setFlag(userId);
        data.setType("17");
        data.setItems(doodleItemList);
        if (!StringUtils.isEmpty(content)) {
            data.setContent(content);
        }

        return mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Type "16" screen-control message that carries the caller's status string unchanged.
     */
    public void sendControlScreen(String groupId, String userId, String status) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return;
        }

        DoodleData data = new DoodleData();
        data.setSessionId(groupId);
        data.setType("16");
        data.setFlag(userId);
        data.setStatus(status);

        mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Type "19" message that inserts a photo described by the content string.
     */
    public void sendInsertPhoto(String groupId, String userId, String content) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return;
        }

        DoodleData data = new DoodleData();
        data.setSessionId(groupId);
        data.setType("19");
        data.setFlag(userId);
        data.setContent(content);

        mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Sent as type "3", with taskType in rowType, status in columnType, groupId as the flag and
     * groupNumber as the session. The task details travel in a nested task object.
     */
    public boolean sendTask(String groupId,
                            int taskType, int status, Long taskId,
                            String taskName, String userId,
                            Long taskRedPackageId, String content, String groupNumber) {

        if (mqttManager == null || !mqttManager.isConnected()) {
            return false;
        }

        DoodleData data = new DoodleData();
        data.setRowType(Integer.valueOf(taskType));
        data.setColumnType(Integer.valueOf(status));
        data.setFlag(groupId);
        data.setSessionId(groupNumber);
        data.setType("3");

        DoodleData.DoodleTask task = new DoodleData.DoodleTask();
        task.setName(taskName);
        task.setId(taskId);
        // Converts the id to its decimal text, for example 42L to "42"; a null id stays null
        // instead of becoming "null".
        task.setRedPackageId(taskRedPackageId == null ? null : String.valueOf(taskRedPackageId));
        task.setUserId(userId);
        task.setContent(content);

        data.setTask(task);
        return mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Type "5" message whose single item is the teacher. teacher must be non-null because its
     * getters are called directly. dispatchMessage drops a "5" or "6" that has no items.
     */
    public boolean sendAnswerList(String student, String groupId, GroupRelationInfo teacher) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return false;
        }
        DoodleData data = new DoodleData();
        data.setSessionId(student);
        data.setFlag(groupId);
        data.setType("5");

        DoodleData.DoodleItem doodleItem = new DoodleData.DoodleItem();
        doodleItem.setUserId(teacher.getUserIdAsLong());
        doodleItem.setName(teacher.getName());

        List<DoodleData.DoodleItem> doodleItemList = new ArrayList<DoodleData.DoodleItem>();
        doodleItemList.add(doodleItem);

        data.setItems(doodleItemList);
        return mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Same layout as sendAnswerList, but with type "6".
     */
    public boolean sendUnanswerList(String student, String groupId, GroupRelationInfo teacher) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return false;
        }
        DoodleData data = new DoodleData();
        data.setSessionId(student);
        data.setFlag(groupId);
        data.setType("6");

        DoodleData.DoodleItem doodleItem = new DoodleData.DoodleItem();
        doodleItem.setUserId(teacher.getUserIdAsLong());
        doodleItem.setName(teacher.getName());

        List<DoodleData.DoodleItem> doodleItemList = new ArrayList<DoodleData.DoodleItem>();
        doodleItemList.add(doodleItem);

        data.setItems(doodleItemList);
        return mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Type "8" leave message; receivers broadcast it and may mark the message row, as handled in
     * dispatchMessage.
     */
    public boolean sendLeave(String userId, String groupId) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return false;
        }
        DoodleData data = new DoodleData();
        data.setSessionId(userId);
        data.setType("8");
        data.setFlag(groupId);
        return mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Type "18" message; the content argument is carried in the userId field.
     */
    public boolean sendExitPushScreen(String groupId, String userId, String content) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return false;
        }
        DoodleData data = new DoodleData();
        data.setSessionId(groupId);
        data.setFlag(userId);
        data.setType("18");
        data.setUserId(content);

        return mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Pushes a screenshot (the picture file at path, taken on a screen of width x height) to the
     * class screen: type "17" with the picture as base64 text. False when nothing was sent.
     */
    public boolean sendScreenshot(String path, String sessionId, String flag, int width, int height) {
        if (mqttManager == null || !mqttManager.isConnected() || StringUtils.isEmpty(path)) {
            return false;
        }
        byte[] bytes;
        try {
            bytes = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
        } catch (java.io.IOException e) {
            LogUtils.warn("PainterEventManager", "screenshot not read: " + path);
            return false;
        }
        DoodleData.DoodleImage image = new DoodleData.DoodleImage();
        // NO_WRAP keeps the base64 text on one line, so it fits as a plain JSON string. The text
        // is about 4/3 the file size: a 300,000-byte picture becomes 400,000 characters, all in
        // one publish.
        image.setData(android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP));
        DoodleData data = new DoodleData();
        data.setSessionId(sessionId);
        data.setFlag(flag);
        data.setType("17");
        data.setDoodleImage(image);
        data.setScreenSize(Integer.valueOf(width), Integer.valueOf(height));
        return mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Binds the pushed screen to one member (type "21", the member as the one item); false when
     * nothing was sent.
     */
    public boolean bindRelation(String sessionId, String flag, GroupRelationInfo relation) {
        // A null relation returns false before anything is built.
        if (mqttManager == null || !mqttManager.isConnected() || relation == null) {
            return false;
        }
        DoodleData data = new DoodleData();
        data.setSessionId(sessionId);
        data.setFlag(flag);
        data.setType("21");
        DoodleData.DoodleItem item = new DoodleData.DoodleItem();
        item.setUserId(relation.getUserIdAsLong());
        item.setName(relation.getName());
        List<DoodleData.DoodleItem> items = new ArrayList<DoodleData.DoodleItem>();
        items.add(item);
        data.setItems(items);
        return mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /** Ends the pushed screen of the session (as sendExitPushScreen, with no content). */
    public boolean exit(String sessionId, String flag) {
        return sendExitPushScreen(sessionId, flag, null);
    }

    /**
     * Type "12" raise-hand message; the user name is carried in the userId field.
     */
    public void sendRaiseHand(String userId, String groupId, String userName) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return;
        }

        DoodleData data = new DoodleData();
        data.setSessionId(userId);
        data.setType("12");
        data.setFlag(groupId);
        data.setUserId(userName);

        mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Type "9" roll call that names one called user as the message's item.
     */
    public boolean sendRollCall(String student, String groupId, DoodleData.DoodleItem calledUser) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return false;
        }

        DoodleData data = new DoodleData();
        data.setSessionId(student);
        data.setType("9");
        data.setItem(calledUser);
        data.setFlag(groupId);
        return mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * A roll call of kind type ("11" a medal for the called students, "20" attendance) in session
     * sessionId: receivers is the JSON list of the called users (name, userId); the first of them is
     * also the message's roll call. teamType is sent when it is not negative (a team challenge).
     */
    public boolean sendRollCall(String sessionId, String flag, String receivers, String type, int teamType) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return false;
        }
        List<DoodleData.RollCallInfo> users = null;
        try {
            // A malformed receivers string throws a Gson RuntimeException, which returns false
            // without publishing. A null string makes Gson return null, so the message is still
            // sent, with no users and no roll call.
            users = JsonUtils.getGson().fromJson(receivers,
                    new com.google.gson.reflect.TypeToken<List<DoodleData.RollCallInfo>>() {
                    }.getType());
        } catch (RuntimeException e) {
            LogUtils.w("PainterEventManager", "roll call receivers: " + e.getMessage());
            return false;
        }
        DoodleData data = new DoodleData();
        data.setSessionId(sessionId);
        data.setFlag(flag);
        data.setType(type);
        data.setRollCallUsers(users);
        if (users != null && !users.isEmpty()) {
            data.setRollCall(users.get(0));
        }
        // Zero counts as a team type and is sent; any negative value, such as -1, leaves the field
        // out.
        if (teamType >= 0) {
            data.setTeamType(teamType);
        }
        return mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Type "7" online query; the reply's count is what dispatchMessage stores in onlineCount.
     */
    public void sendOnlineQuery(String groupId, String userId) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return;
        }

        DoodleData data = new DoodleData();
        data.setSessionId(groupId);
        data.setType("7");
        data.setFlag(userId);
        mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Synchronized, so incoming messages are handled one at a time and the updates to onlineCount
     * and leaveNotified never overlap. The topic and messageId are ignored. Empty or unparseable
     * payloads are dropped after logging. Each known type becomes one local broadcast whose "text"
     * extra is the payload re-serialized from DoodleData, so fields DoodleData does not model are
     * lost.
     */
    @Override
    public synchronized void dispatchMessage(String topic, byte[] message, String messageId) {
        if (message == null || message.length < 1) {
            return;
        }

        DoodleData data = null;
        try {
            // InputStreamReader uses the platform default charset, the same one the send methods
            // use through getBytes().
            data = JsonUtils.getGson().fromJson(new InputStreamReader(new ByteArrayInputStream(message)), DoodleData.class);
        } catch (Exception e) {
            LogUtils.e("PainterEvent", "processMessage fromJson error", e);
        }

        if (data == null) {
            return;
        }

        Intent intent = null;

        // 在线人数
        String type = data.getType();
        if ("7".equals(type)) {
            Integer c = data.getCount();
            // A count missing from the payload resets the stored count to 0 instead of keeping the
            // old value.
            onlineCount = c != null ? c.intValue() : 0;
            intent = new Intent("com.cmcc.smartschool.action.VC_ONLINE_PERSON");
            intent.putExtra("text", data.toJson());
        } else if ("3".equals(type)) {
            // 涂鸦
            DoodleData.DoodleImage image = data.getImage();
            DoodleData.DoodleDispatch dispatch = data.getDispatch();
            if (image != null) {
                image.getImageId();
            }
            // An image that has an id, or a dispatch with content, is broadcast as VC_DISPATCH and
            // returns at once. Otherwise the message is treated as strokes and needs both a paint
            // config and at least one point.
            if ((image != null && image.getImageId() != null)
                    || (dispatch != null && dispatch.getContent() != null)) {
                intent = new Intent("com.cmcc.smartschool.action.VC_DISPATCH");
                intent.putExtra("text", data.toJson());
                sendLocalBroadcast(intent);
                return;
            }
            DoodleData.PaintConfig paintConfig = data.getPaintConfig();
            List<DoodleData.DoodlePoint> points = data.getPoints();
            if (paintConfig == null || points == null || points.isEmpty()) {
                return;
            }
            intent = new Intent("com.cmcc.smartschool.action.VC_DOODLE");
            intent.putExtra("text", data.toJson());
        } else if ("8".equals(type)) {
            intent = new Intent("com.cmcc.smartschool.action.VC_LEAVE");
            intent.putExtra("text", data.toJson());
            // The leave broadcast goes out before the database work, so receivers get it even when
            // no rows are updated.
            sendLocalBroadcast(intent);

            // The update runs only on the first leave per connect, when the flag field set by
            // connect is "0" and the session key is not empty. It sets "et" to "1" on the rows
            // matching the message id and the current user. When sourceType is 3, the group
            // members table is updated as well as the session's message table.
            if (!leaveNotified && "0".equals(flag) && !StringUtils.isEmpty(groupKey)) {
                leaveNotified = true;
                ContentValues values = new ContentValues(1);
                values.put("et", "1");
                ContentResolver cr = getContext().getContentResolver();
                if (sourceType == 3) {
                    cr.update(ContentUris2.GroupMembersUri.CONTENT_URI, values, "msgId=? AND userId=?", new String[]{data.getMessageId(), UserInfo.getInstance().getUserId()});
                }
                cr.update(MessageService.getMessageUri(groupKey), values, "msgId=? AND userId=?", new String[]{data.getMessageId(), UserInfo.getInstance().getUserId()});
            }

            // Returns here because the broadcast was already sent above.
            return;

        } else if ("5".equals(type)) {
            // 选择答案
            List<DoodleData.DoodleItem> doodleItemList = data.getItems();
            // A "5" message without items is dropped without any broadcast.
            if (doodleItemList == null || doodleItemList.isEmpty()) {
                return;
            }
            intent = new Intent("com.cmcc.smartschool.action.VC_ANSWER");
            intent.putExtra("text", data.toJson());
        } else if ("6".equals(type)) {
            List<DoodleData.DoodleItem> doodleItemList = data.getItems();
            if (doodleItemList == null || doodleItemList.isEmpty()) {
                return;
            }
            intent = new Intent("com.cmcc.smartschool.action.VC_UN_ANSWER");
            intent.putExtra("text", data.toJson());
        } else if ("4".equals(type)) {
            // 清屏
            intent = new Intent("com.cmcc.smartschool.action.VC_CLEAN");
            intent.putExtra("text", data.toJson());
        } else if ("9".equals(type)) {
            // 点到
            intent = new Intent("com.cmcc.smartschool.action.VC_ROLL_CALL");
            intent.putExtra("text", data.toJson());
        } else if ("12".equals(type)) {
            // 举手
            intent = new Intent("com.cmcc.smartschool.action.PAISE_HAND");
            intent.putExtra("text", data.toJson());
        } else if ("11".equals(type)) {
            //奖牌评价
            intent = new Intent("com.cmcc.smartschool.action.ACTION_EVALUATION_OF_THE_MEDAL");
            intent.putExtra("text", data.toJson());
        } else if ("16".equals(type)) {
            //控屏
            intent = new Intent("com.cmcc.smartschool.action.ACTION_CONTROL_SCREEN");
            intent.putExtra("text", data.toJson());
        } else if ("19".equals(type)) {
            //插播图片
            intent = new Intent("com.cmcc.smartschool.action.ACTION_INSERT_PHOTO");
            intent.putExtra("text", data.toJson());
        } else if ("17".equals(type)) {
            // 推屏
            intent = new Intent("com.cmcc.smartschool.action.ACTION_VC_PUSH_SCREEN");
            intent.putExtra("text", data.toJson());
        } else if ("18".equals(type)) {
            //退出推屏
            intent = new Intent("com.cmcc.smartschool.action.ACTION_EXIT_VC_PUSH_SCREEN");
            intent.putExtra("text", data.toJson());
        } else if ("20".equals(type)) {
            // vc签到
            intent = new Intent("com.cmcc.smartschool.action.ACTION_ATTENDANCE");
            intent.putExtra("text", data.toJson());
        } else if ("21".equals(type)) {
            // vc选择学生推屏
            intent = new Intent("com.cmcc.smartschool.action.ACTION_SELECT_STU_PUSH");
            intent.putExtra("text", data.toJson());
        } else if("23".equals(type)){    // VC答题同步分屏显示
            intent = new Intent("com.cmcc.smartschool.action.SYNCHRONIZATION_ANSWER_LIST");
            intent.putExtra("text", data.toJson());
        } else if ("25".equals(type)) {
            // team模式下答题器分组得分
            intent = new Intent("com.cmcc.smartschool.action.SYNCHRONIZATION_TEAM_SCORE");
            intent.putExtra("text", data.toJson());

        } else if( "24".equals(type)){
            // 答题器查看答案和解析
            intent = new Intent("com.cmcc.smartschool.action.SHOW_EXPLAIN");
            intent.putExtra("text", data.toJson());

        } else if( "26".equals(type)){
            // 同步题信息
            intent = new Intent("com.cmcc.smartschool.action.SYNCHRONIZATION_QUESTION_INFO");
            intent.putExtra("text", data.toJson());

        } else if( "28".equals(type)){
            intent = new Intent("com.cmcc.smartschool.action.DISPLAY_PRAXIS_RESULT");
            intent.putExtra("text", data.toJson());
        }else if( "27".equals(type)){

            intent = new Intent("com.cmcc.smartschool.action.START_ANSWER");
            intent.putExtra("text", data.toJson());
        }else if( "31".equals(type)){

            intent = new Intent("com.cmcc.smartschool.action.CHANGE_DISPLAY_LINE");
            intent.putExtra("text", data.toJson());
        }else if("32".equals(type)){    // vc端在线查询
            intent = new Intent("com.cmcc.smartschool.action.ONLINE_CHECK");
            intent.putExtra("text", data.toJson());
        }else {
            return;
        }


        // Single broadcast point for every branch that did not return earlier.
        sendLocalBroadcast(intent);
    }

    /**
     * Only sets the flag; connect notices it before its next join attempt and then disconnects
     * itself.
     */
    public void abortConnect() {
        connectAborted = true;
    }

    /**
     * Value from the latest type "7" message, or 0 after connect.
     */
    public int getOnlineCount() {
        return onlineCount;
    }

    public boolean isConnected() {
        return mqttManager != null && mqttManager.isConnected();
    }

    /**
     * Calls release rather than disconnect; mqttManager stays non-null, so later calls keep going
     * to the same manager object.
     */
    public void disconnect() {
        if (mqttManager != null) {
            mqttManager.release();
        }
    }

    /**
     * Acts only on a live connection, and ends it by calling disconnect with the given value.
     */
    public void setReconnectEnabled(boolean enabled) {
        if (mqttManager != null && mqttManager.isConnected()) {
            mqttManager.disconnect(enabled);
        }
    }

    /**
     * Uses submit and drops the Future, so an exception thrown inside the task is stored in the
     * Future and never reported.
     */
    public void execute(Runnable runnable) {
        executor.submit(runnable);
    }

    /**
     * Type "27" start-answer message; the question number travels as the image index, and no flag
     * is set.
     */
    public void sendStartAnswer(String groupNumber, int learnNum) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return;
        }
        DoodleData data = new DoodleData();
        data.setSessionId(groupNumber);
        DoodleData.DoodleImage doodleImage = new DoodleData.DoodleImage() ;
        doodleImage.setIndex(Integer.valueOf(learnNum));
        data.setImage(doodleImage);

        data.setType("27");
        mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * @param learnNum  题号
     * @param openAnswer 是否查看答案
     * @param openAnalysis 是否查看解析
     */
    public void sendShowExplain(String groupNumber, int learnNum, boolean openAnswer, boolean openAnalysis) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return;
        }
        DoodleData data = new DoodleData();
        data.setSessionId(groupNumber);
        DoodleData.DoodleImage doodleImage = new DoodleData.DoodleImage() ;
        doodleImage.setIndex(Integer.valueOf(learnNum));
        data.setImage(doodleImage);

        data.setType("24");
        DictationContent.DictationOptions options= new  DictationContent.DictationOptions();
        options.openAnalysis = openAnalysis;
        options.openAnswer = openAnswer;

        // The two booleans are sent as a JSON object in the content field.
        data.setContent(JsonUtils.getGson().toJson(options));
        mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Type "26" sync message; here the image index is set through the DoodleImage constructor
     * instead of setIndex.
     */
    public void sendSyncQuestionInfo(String groupNumber, int learnNum){
        if (mqttManager == null || !mqttManager.isConnected()) {
            return;
        }
        DoodleData data = new DoodleData();
        data.setSessionId(groupNumber);
        data.setType("26");
        DoodleData.DoodleImage doodleImage = new DoodleData.DoodleImage(Integer.valueOf(learnNum));
        data.setImage(doodleImage);
        mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);

    }

    /**
     * Uses the same type "21" as bindRelation, but carries a list of student ids instead of one
     * item.
     */
    public boolean sendSelectStudents(String userId, String groupId, ArrayList<String> selectStudentIds) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return false;
        }
        DoodleData data = new DoodleData();
        data.setSessionId(userId);
        data.setFlag(groupId);
        data.setType("21");
        data.setStudentIds(selectStudentIds);
        return mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * MQTT VC 队伍积分信息同步
     */
    public void sendTeamScore(int teamId, int teamScore, String sessionId){
        if (mqttManager == null || !mqttManager.isConnected()) {
            return;
        }
        DoodleData dData = new DoodleData();
        dData.setSessionId(sessionId);
        dData.setType("25");

        // The content becomes a JSON object with the two numbers under the ChallengeTeam key
        // constants; for example, team 2 with 15 points gives two numeric entries, 2 and 15.
        HashMap map = new HashMap(2);
        map.put(Constants.ChallengeTeam.TEAM_ID, teamId);
        map.put(Constants.ChallengeTeam.TEAM_SCORE, teamScore);

        dData.setContent(JsonUtils.getGson().toJson(map));
        mqttManager.publish("sys/painter", dData.toJson().getBytes(), null, null, null);

    }



    /**
     * MQTT同步答题信息
     */

    public void sendPraxisResult(String groupId, DictationContent.DictationConfig config){

        // config must be non-null because its toJson is called directly; the message has type "28"
        // and no flag.
        if (mqttManager == null || !mqttManager.isConnected()) {
            return;
        }

        DoodleData data = new DoodleData();

        data.setSessionId(groupId);

        data.setContent(config.toJson());
        data.setType("28");
        mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);

    }

    /**
     * Type "23" (the answers of a page, shown on the other screens of the class): the page's position
     * and the JSON list of PraxisResponse.PraxisAnswerItem in its page info; session and msgId are the
     * class's message.
     */
    public void sendPraxisAnswer(String sessionId, int position, String answerJson) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return;
        }
        DoodleData data = new DoodleData();
        data.setSessionId(sessionId);
        // The message id is the session id itself.
        data.setMsgId(sessionId);
        data.setType("23");
        DoodleData.PageInfo pageInfo = new DoodleData.PageInfo();
        pageInfo.setPosition(Integer.valueOf(position));
        pageInfo.setAnswer(answerJson);
        data.setPageInfo(pageInfo);
        mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Passes a null group number, so the clean message carries no userId field.
     */
    public void sendClean(String userId, String groupId) {
        sendCleanWithGroup(userId, groupId, null);
    }

    /**
     * Type "4" clean message; the group number is added only when it is not empty.
     */
    public void sendCleanWithGroup(String userId, String groupId, String groupNumber) {
        if (mqttManager == null || !mqttManager.isConnected()) {
            return ;
        }

        DoodleData data = new DoodleData();
        data.setSessionId(userId);
        data.setType("4");
        data.setFlag(groupId);
        if (!StringUtils.isEmpty(groupNumber)) {
            data.setUserId(groupNumber);
        }

        mqttManager.publish("sys/painter", data.toJson().getBytes(), null, null, null);
    }

    /**
     * Handles only request id 1034. Responses with other ids, including the 7432 and 7429 requests
     * built below, do nothing here. The request data must be a MessageService.MessageRequest and
     * the response data a MessageListResp, or the casts throw.
     */
    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();

        if (requestId == 1034) {
            MessageService.MessageRequest data = (MessageService.MessageRequest) request.getData();
            MessageListResp resp = (MessageListResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                Message msg = resp.getMessage();
                // A missing message or one whose status is "d" opens no screen.
                if (msg == null || "d".equals(msg.getStatus())) {
                } else {
                    // The message id becomes userId, its readed count (0 when null) the
                    // sourceType, its group id the number and its type, made non-null by
                    // StringUtils.safe, the userName of startPainterActivity.
                    startPainterActivity(data.getFlag(), String.valueOf(msg.getId()),
                            msg.getReaded() == null ? 0 : msg.getReaded().intValue(), msg.getGroupId(), StringUtils.safe(msg.getType()));
                }
            }
        }
    }

    /**
     * Request id 7432 with userId as data. The service comes through getPainterServer, so it is
     * built on demand, but retrofitProxy is used directly and must already be set by the
     * constructor or getInstance.
     */
    public void  requestModifyFlag(String userId, MessageSummary summary, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(7432);
        request.setData(userId);
        retrofitProxy.enqueue(getPainterServer().vcModifyFlag(summary), getContext(), request,
                this, responseListener);
    }

    /**
     * Vc端获取机器位置信息相关接口
     */

    public void queryClassroomPlace(String userId, String groupId, Response.ResponseListener responseListener) {
        // Request id 7429. The painterServer field is used directly, not through getPainterServer,
        // so it must already have been built.
        Request request = new Request();
        request.setRequestId(7429);
        request.setData(userId);

        Map<String, String> params = new HashMap<>();
        // With an empty groupId the request is sent with an empty parameter map.
        if(!StringUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        retrofitProxy.enqueue(painterServer.queryClassroomPlaceIpAddress(params), getContext(), request,
                this, responseListener);

    }

    /**
     * Publishes the given text as is, with no DoodleData wrapping; payload must be non-null.
     * Nothing is sent when the connection is down.
     */
    public void publishRawCopy(String payload) {
        if (mqttManager != null && mqttManager.isConnected()) {
            mqttManager.publish("sys/painter", payload.getBytes(), null, null, null);
        }
    }

    /**
     * Publishes the payload unchanged to "sys/painter", using default-charset bytes and only while
     * connected; a null payload throws.
     */
    public void publishRaw(String payload) {
        if (mqttManager != null && mqttManager.isConnected()) {
            mqttManager.publish("sys/painter", payload.getBytes(), null, null, null);
        }
    }
}
