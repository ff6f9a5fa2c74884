/*
 * Binds a live screen to a TRTC room and to a message channel. updateCounts stores room, mode and
 * role, picks the channel (a new TrtcSdkMessenger when mode is 0, else the shared
 * MqttMessageHandler), makes this the shared TRTCCloud's listener and asks the session for a user
 * signature; onResponse then calls enterRoom with the signature and app id. joinMember adds self
 * to the shared ParticipantRegistry: in mode 0 once onEnterRoom succeeds, otherwise when tryStart
 * finds the MQTT channel ready (and, for role 20, the room entered). Outgoing commands pass
 * through showMessage to the channel's onReplyFailed, incoming TRTC commands through
 * onRecvCustomCmdMsg to its onRequestFailed, and release takes it all down.
 */
package cn.soldalix.groups.liveroom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.liveroom.callback.TrtcProxyMarker;
import cn.soldalix.groups.liveroom.callback.TrtcViewCallback;
import cn.soldalix.groups.trtc.signal.MqttMessageHandler;
import cn.soldalix.groups.trtc.signal.ParticipantRegistry;
import cn.soldalix.groups.trtc.signal.TrtcSdkMessenger;
import cn.soldalix.groups.logic.ImSession;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.LiveRoomData;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One object is the TRTC event listener, the GroupChatView the screens drive, the listener for the
 * user-signature answer and the MQTT channel's ready listener, so the ready, joined and entered
 * flags are set from all these paths.
 */
public class TencentTrtcProxy extends TRTCCloudListener implements TrtcProxyMarker,
        GroupChatView, Response.ResponseListener, MqttMessageHandler.ReadyListener {
    /**
     * Held weakly so the proxy does not keep the screen alive; once it is collected getContext and
     * getCallback return null and the screen notifications are skipped.
     */
    private WeakReference<TrtcViewCallback> listenerRef;
    /**
     * Null until updateCounts and again after release; methods that test it do nothing in between,
     * the others expect it set.
     */
    private TRTCCloud trtcCloud;
    private TRTCCloudDef.TRTCParams trtcParams;
    private final ImSession session;
    /// rtc sdk or mqtt handler
    private BaseReplyPresenter sdkHandler;
    /**
     * Both are copied into TRTCParams by enterRoom(String, int); role also decides whether
     * tryStart waits for the room entry.
     */
    private int roomId;
    private int role;
    // trtc_msg_mode
    private int mode;
    /**
     * Sent with the user-signature request in updateCounts.
     */
    private final String roomKey;

    /**
     * Set only by onReady, when the MQTT connection is made; never reset.
     */
    private boolean ready;
    /**
     * Set by joinMember; keeps tryStart from adding self a second time.
     */
    public boolean joined;
    /**
     * Set by onEnterRoom on a non-negative result.
     */
    public boolean entered;
    private final ParticipantRegistry registry;

    /**
     * Called from enterRoom, onReady and, in MQTT mode, onEnterRoom, so the join happens whichever
     * of the connection and the room entry comes last. Example: role 20 with ready true but
     * entered false waits; when onEnterRoom sets entered and calls this again, joinMember runs.
     * Other roles join on ready alone, possibly before the room is entered.
     */
    private void tryStart() {
        // role 20 also waits until the room has been entered
        if (role == 20 ? (entered && ready && !joined) : (ready && !joined)) {
            joinMember();
        }
    }

    /**
     * listener must be non-null, since getActivity is called at once. The registry singleton keeps
     * the callback of whichever proxy created it first.
     */
    public TencentTrtcProxy(TrtcViewCallback listener, String roomKey) {
        this.listenerRef = new WeakReference<>(listener);
        session = ImSession.getInstance(listener.getActivity().getApplicationContext());
        registry = ParticipantRegistry.getInstance(listener.getActivity(), listener);
        this.roomKey = roomKey;
    }

    private String getSelfId() {
        return ImSession.getClientId();
    }

    private Context getContext() {
        TrtcViewCallback cb = listenerRef.get();
        return cb != null ? cb.getActivity() : null;
    }

    private TrtcViewCallback getCallback() {
        return listenerRef.get();
    }

    @Override
    public int indexOfUser(String clientId) {
        return registry.indexOfMember(clientId);
    }

    /**
     * Starts the microphone once the cloud is bound; before updateCounts or after release it does
     * nothing.
     */
    @Override public void reload() {
        if (trtcCloud != null) {
            trtcCloud.startLocalAudio();
        }
    }

    /**
     * Needs the cloud bound by updateCounts; that is not checked here.
     */
    public void switchRole(int role) {
        trtcCloud.switchRole(role);
    }

    /**
     * The steps run in this order: the channel is chosen first so commands have a target, the
     * listener is set before the signature is asked for so room events reach this object, and the
     * room itself is entered later, from onResponse. MqttMessageHandler.getInstance hands back an
     * existing instance unchanged, with the ready listener it was first built with.
     */
    @Override
    public void updateCounts(int roomId, int mode, int role) {
        this.role = role;
        sdkHandler = mode == 0 ? new TrtcSdkMessenger(getCallback()) :
                MqttMessageHandler.getInstance(getCallback(), this);
        trtcCloud = TRTCCloud.sharedInstance(getContext());
        trtcCloud.setListener(this);
        this.mode = mode;
        this.roomId = roomId;
        // The answer is handled by onResponse, which enters the room when the request id is 73729.
        session.requestUserSig(roomKey, (Response.ResponseListener) new WeakRefResponseListener(this));
    }

    /**
     * Logs the JSON, then gives it to the channel to send: TrtcSdkMessenger sends a custom command
     * with type as command id, MqttMessageHandler publishes on "sys/streaming" and ignores type.
     * Before updateCounts it is only logged.
     */
    @Override
    public void showMessage(int type, String message) {
        LogUtils.debug("TencentTRTCProxy", StringUtils.toLogText(message));
        if (sdkHandler != null) {
            sdkHandler.onReplyFailed(type, message);
        }
    }

    /**
     * The view loses its user id before the local preview stops; a view that is not a
     * TXCloudVideoView throws ClassCastException.
     */
    @Override
    public <T extends View> void showView(T viewHolder) {
        TXCloudVideoView view = (TXCloudVideoView)viewHolder;
        view.setUserId(null);
        trtcCloud.stopLocalPreview();
    }

    /**
     * index is passed as the local fill mode; the view is tagged with the own client id before the
     * preview starts rendering into it.
     */
    @Override
    public <T extends View> void setViewResource(T viewHolder, int index) {
        TXCloudVideoView view = (TXCloudVideoView)viewHolder;
        view.setUserId(getSelfId());
        trtcCloud.setLocalViewFillMode(index);
        trtcCloud.startLocalPreview(true, view);
    }

    /**
     * Shows clientId's sub-stream with fill mode 1; ignored while no cloud is bound.
     */
    @Override
    public <T extends View> void setViewText(T viewHolder, String clientId) {
        if (trtcCloud != null) {
            TXCloudVideoView view = (TXCloudVideoView)viewHolder;
            trtcCloud.setRemoteSubStreamViewFillMode(clientId, 1);
            trtcCloud.startRemoteSubStreamView(clientId, view);
        }
    }

    /**
     * Called by onResponse with the signature answer. The encoder is set up before enterRoom so
     * the room starts with it: landscape, 15 fps, bitrate 900, mirrored.
     */
    public void enterRoom(String userSig, int appId) {
        //设置视频流
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        encParam.videoResolution = 108;
        encParam.videoFps = 15;
        encParam.videoBitrate = 900;
        trtcCloud.setVideoEncoderParam(encParam);
        trtcCloud.setVideoEncoderMirror(true);
        // User id is the own client id; room id and role come from updateCounts, the app id from
        // the signature answer.
        trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.userId = getSelfId();
        trtcParams.sdkAppId = appId;
        trtcParams.roomId = roomId;
        trtcParams.userSig = userSig;
        trtcParams.role = role;
        trtcCloud.setBeautyStyle(0, 9, 6, 9);
        trtcCloud.enterRoom(trtcParams, mode);
        // In MQTT mode with a role other than 20, self joins here if the connection is already
        // ready, without waiting for onEnterRoom.
        tryStart();
    }

    /**
     * userId is parsed with Long.valueOf for both msgId and parentId, so a non-numeric id throws
     * NumberFormatException before anything is sent. id and ts both take the current milliseconds;
     * the sender fields come from UserInfo.
     */
    @Override
    public void sendMessage(String message, String userId) {
        UserInfo userInfo = UserInfo.getInstance();
        Reply reply = new Reply();
        reply.setId(System.currentTimeMillis());
        reply.msgId = Long.valueOf(userId);
        reply.setContent(message);
        reply.setFromUserId(Long.valueOf(userInfo.getUserId()));
        reply.setFromUserName(userInfo.getUserName());
        reply.setFromUserAvatar(userInfo.getAvatar());
        reply.setCreateTime(DateUtils.formatLongToShortString(getContext(), new Date()));
        reply.setParentId(Long.valueOf(userId));
        reply.setFromClientId(getSelfId());
        reply.setMsgType(String.valueOf(1));
        reply.setAction(0);
        reply.ts = System.currentTimeMillis();
        String replyJson = reply.toJson();
        if (replyJson != null) {
            // Type 1 matches the text-reply case (action 1) of TrtcSdkMessenger on the receiving
            // side.
            showMessage(1, replyJson);
        }
        // The reply reaches the channel even when toJson returned null and nothing was sent.
        sdkHandler.addReply(reply);
    }

    /**
     * Stops the microphone; does nothing without a bound cloud.
     */
    @Override
    public void clearItems() {
        if (trtcCloud != null) {
            trtcCloud.stopLocalAudio();
        }
    }

    /**
     * Starts clientId's main video in view with fill mode 0; needs a bound cloud.
     */
    @Override
    public void setViewTag(View viewHolder, String userId) {
        TXCloudVideoView view = (TXCloudVideoView) viewHolder;
        view.setUserId(userId);
        trtcCloud.setRemoteViewFillMode(userId, 0);
        trtcCloud.startRemoteView(userId, view);
    }

    /**
     * The list arrives in the registry's onResponse, which reports it through onMembersLoaded.
     */
    public void loadMember(String clientId) {
        registry.loadMember(clientId);
    }

    public void requestData(String message, String userId) {
        sdkHandler.requestData(message, userId);
    }

    /**
     * Called by MqttMessageHandler once its connection succeeds; may come before or after the room
     * is entered.
     */
    @Override
    public void onReady() {
        ready = true;
        tryStart();
    }

    @Override public <T extends View> void setViewHint(T viewHolder, String clientId) {
        if (trtcCloud != null) {
            trtcCloud.stopRemoteSubStreamView(clientId);
            TXCloudVideoView view = (TXCloudVideoView)viewHolder;
            view.setUserId(null);
        }
    }

    @Override
    public List<String> getMemberIds() {
        return registry.getMemberIds();
    }

    /**
     * A null view is allowed: only the remote video is then stopped.
     */
    @Override
    public void setViewDescription(View viewHolder, String clientId) {
        if (viewHolder != null) {
            TXCloudVideoView view = (TXCloudVideoView) viewHolder;
            view.setUserId(null);
        }
        trtcCloud.stopRemoteView(clientId);
    }

    @Override
    public int getMemberCount() {
        return registry.memberCount();
    }

    public Iterator<Map.Entry<String, LiveRoomData.LiveUserInfo>> getMembers() {
        return registry.memberEntries();
    }

    /**
     * joined is set first so tryStart cannot run this again. Self goes into the member map under
     * the own client id but not into the id list, so getMemberCount and indexOfUser leave it out
     * until the member list or an addMember call brings it in. onRoomJoined follows only while the
     * screen is alive.
     */
    public void joinMember() {
        joined = true;
        TrtcViewCallback cb = getCallback();
        LiveRoomData.LiveUserInfo self = new LiveRoomData.LiveUserInfo();
        self.userId = getSelfId();
        UserInfo userInfo = UserInfo.getInstance();
        self.userName = userInfo.getUserName();
        self.clientId = userInfo.getClientId();
        self.avatar = userInfo.getAvatar();
        registry.putMember(getSelfId(), self);
        if (cb != null) {
            cb.onRoomJoined();
        }
    }

    @Override
    public LiveRoomData.LiveUserInfo getUserInfo(String targetClientId) {
        return registry.getMember(targetClientId);
    }

    // region TRTCCloudListener

    @Override
    public void onEnterRoom(long result) {
        super.onEnterRoom(result);
        if (result < 0) { // an error code: the room was not entered
            return;
        }
        entered = true;
        // In mode 0 self joins as soon as the room is entered, without the ready flag; in MQTT
        // mode tryStart also needs the connection ready.
        if (mode == 0) {
            joinMember();
        } else {
            tryStart();
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg, Bundle extraInfo) {
        super.onError(errorCode, errorMsg, extraInfo);
    }

    @Override
    public void onExitRoom(int reason) {
        super.onExitRoom(reason);
    }

    @Override
    public void onFirstAudioFrame(String clientId) {
        super.onFirstAudioFrame(clientId);
    }

    @Override
    public void onFirstVideoFrame(String clientId, int streamType, int width, int height) {
        super.onFirstVideoFrame(clientId, streamType, width, height);
        if (getCallback() != null) {
            getCallback().onFirstVideoFrame(clientId, streamType);
        }
    }

    @Override
    public void onRecvCustomCmdMsg(String clientId, int cmdId, int seq, byte[] msg) {
        super.onRecvCustomCmdMsg(clientId, cmdId, seq, msg);
        // The bytes are decoded with the platform charset (UTF-8 on Android), matching
        // TrtcSdkMessenger's UTF-8 encoding, and the command id becomes the action.
        sdkHandler.onRequestFailed(cmdId, new String(msg), clientId);
    }

    @Override
    public void onResponse(Response response) {
        // Only the signature answer is acted on: a null response, null data, a code other than 1
        // or another request id all end here, and a success without userSig leaves the room
        // unentered.
        if (response == null) {
            return;
        }
        Request request = response.getRequestInfo();
        Object requestData = response.getData();
        if (requestData == null) {
            return;
        }
        BaseResp jsonResponse = (BaseResp) requestData;
        if (jsonResponse.getCode() != 1) {
            return;
        }
        if (request.getRequestId() == 73729) {
            LiveRoomData room = (LiveRoomData) jsonResponse;
            if (room.userSig != null) {
                enterRoom(room.userSig.userSig, room.userSig.appId);
            }
        }
    }

    @Override
    public void onStatistics(TRTCStatistics statistics) {
        super.onStatistics(statistics);
        TrtcViewCallback cb = getCallback();
        if (cb != null) {
            cb.onStatistics(statistics);
        }
    }

    @Override
    public void onUserAudioAvailable(String clientId, boolean available) {
        super.onUserAudioAvailable(clientId, available);
        if (getCallback() != null) {
            getCallback().onAudioAvailable(clientId);
        }
    }

    @Override
    public void onUserEnter(String clientId) {
        super.onUserEnter(clientId);
        // TRTC join and leave events are used only in mode 0; in MQTT mode they come as action 14
        // commands.
        if (mode == 0) {
            registry.addMember(clientId);
        }
    }

    @Override
    public void onUserExit(String clientId, int reason) {
        super.onUserExit(clientId, reason);
        if (mode == 0) {
            registry.removeMember(clientId);
        }
    }

    @Override
    public void onUserSubStreamAvailable(String clientId, boolean available) {
        super.onUserSubStreamAvailable(clientId, available);
        TrtcViewCallback cb = getCallback();
        if (cb != null) {
            cb.onSubStreamAvailable(clientId, available);
        }
    }

    @Override
    public void onUserVideoAvailable(String clientId, boolean available) {
        super.onUserVideoAvailable(clientId, available);
        if (getCallback() != null) {
            getCallback().onVideoAvailable(clientId, available);
        }
    }

    // endregion
    @Override
    public void release() {
        // The listener is removed after exitRoom and the reference dropped, so later view calls
        // that test the cloud do nothing. Detaching the MQTT channel disconnects it if connected;
        // the registry and session singletons are released so the next proxy builds new ones.
        if (trtcCloud != null) {
            trtcCloud.exitRoom();
            trtcCloud.setListener(null);
            trtcCloud = null;
        }
        if (sdkHandler != null) {
            sdkHandler.detachView();
        }
        ParticipantRegistry.release();
        ImSession.release();
    }

    // region the live screens' calls: the GroupChatView operations under the SDK's own names

    /** Starts the room: roomId, message mode (0 TRTC custom commands, 1 MQTT), TRTC role. */
    public void enterRoom(int roomId, int mode, int role) {
        updateCounts(roomId, mode, role);
    }

    /** The host's start of the room (as enterRoom(int, int, int)). */
    public void loadMembers(int roomId, int mode, int role) {
        updateCounts(roomId, mode, role);
    }

    /**
     * The room's settings came: its member list is asked for (73732, this client among them) unless
     * it is already known; later joins and leaves come as commands.
     */
    public void loadRoomMembers(String roomId) {
        List<String> ids = getMemberIds();
        // Asks again when the list is empty or holds a single id: ["x"] gives a request, ["x",
        // "y"] gives none.
        if (ids == null || ids.size() <= 1) {
            loadMember(getSelfId());
        }
    }

    /** The host's answer to the room's settings (as loadRoomMembers). */
    public void enterRoom(String roomId) {
        loadRoomMembers(roomId);
    }

    /** The host goes on air: its microphone is sent. */
    public void startLive() {
        reload();
    }

    /** The host pauses or ends the live: its microphone is no longer sent. */
    public void stopLive() {
        clearItems();
    }

    public void startLocalAudio() {
        reload();
    }

    public void stopLocalAudio() {
        clearItems();
    }

    /** The camera into view, filling it. */
    public void startLocalPreview(TXCloudVideoView view) {
        setViewResource(view, 0);
    }

    /** The camera into view with the TRTC fill mode. */
    public void startLocalPreview(TXCloudVideoView view, int fillMode) {
        setViewResource(view, fillMode);
    }

    public void stopLocalPreview(TXCloudVideoView view) {
        showView(view);
    }

    public void startRemoteView(TXCloudVideoView view, String clientId) {
        setViewTag(view, clientId);
    }

    /** Binds the remote video of clientId to view again (after the view changed). */
    public void updateRemoteView(TXCloudVideoView view, String clientId) {
        setViewTag(view, clientId);
    }

    public void stopRemoteView(TXCloudVideoView view, String clientId) {
        setViewDescription(view, clientId);
    }

    public void startRemoteSubStreamView(TXCloudVideoView view, String clientId) {
        setViewText(view, clientId);
    }

    public void stopRemoteSubStreamView(TXCloudVideoView view, String clientId) {
        setViewHint(view, clientId);
    }

    /** A text reply to the room roomId (as sendMessage). */
    public void sendReply(String content, String roomId) {
        sendMessage(content, roomId);
    }

    /** A command (its JSON) of the given type to the room (as showMessage). */
    public void sendCustomMessage(int type, String json) {
        showMessage(type, json);
    }

    /** A command (its JSON) of the given type to the room (the host's form of sendCustomMessage). */
    public void sendMessage(int type, String json) {
        showMessage(type, json);
    }

    /** A command that carries nothing but its action (type). */
    public void sendSignal(int type) {
        // type is both the JSON action and, on the TRTC channel, the command id.
        LiveRoomData.LiveCommand command = new LiveRoomData.LiveCommand();
        command.action = type;
        showMessage(type, command.toJson());
    }

    public List<String> getUserIds() {
        return getMemberIds();
    }

    /**
     * A reply presenter apart from sdkHandler, made on first use of loadReplies so replies can be
     * asked for before updateCounts.
     */
    private BaseReplyPresenter replyLoader;

    /**
     * Asks for the replies of room roomId after lastReplyId (the first page when null); they come to
     * the screen's onRepliesLoaded (73731). Asked before the room is started, so through a reply
     * presenter of its own.
     */
    public void loadReplies(String roomId, String lastReplyId) {
        if (replyLoader == null) {
            TrtcViewCallback cb = getCallback();
            // Without a live screen there is nothing to deliver to, so nothing is asked.
            if (cb == null) {
                return;
            }
            replyLoader = new TrtcSdkMessenger(cb);
        }
        // lastId is added only when lastReplyId is not empty; both values pass through Uri.encode,
        // so roomId "a b" with lastReplyId "9" gives "/v1/live/replies?roomKey=a%20b&lastId=9".
        String uri = "/v1/live/replies?roomKey=" + android.net.Uri.encode(StringUtils.emptyIfNull(roomId))
                + (StringUtils.isEmpty(lastReplyId) ? "" : "&lastId=" + android.net.Uri.encode(lastReplyId));
        replyLoader.requestData("GET", uri);
    }

    // endregion
}
