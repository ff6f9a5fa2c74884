/*
 * Shows the viewer's side of a live room: a main video view, a local camera preview, a danmaku
 * overlay, and tabs for replies and online members, all driven by a TencentTrtcProxy. Views are
 * looked up in onViewCreated, which the lifecycle runs before onActivityCreated creates the proxy,
 * requests camera and microphone permissions, and starts loading replies. After permissions are
 * granted the proxy enters the room, and joining sends a state request. The answers arrive through
 * onCustomCmd and update the live status, the screen source, the reply, danmaku and hand-raise
 * switches, and the mute state. Stream availability callbacks fill two maps keyed by client id,
 * and refreshRemoteVideo combines them with liveStatus, desktopMode and playingClientId to decide
 * what the main view plays.
 */
package cn.soldalix.architecture.live;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.liveroom.TencentTrtcProxy;
import cn.soldalix.groups.liveroom.callback.TrtcViewCallback;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.LiveRoomData;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.trtc_live.view.VideoScaleLayout;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.SpaceItemDecoration;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.danmaku.DanmakuManager;
import cn.soldalix.groups.utils.danmu.model.DanmakuEntity;

import com.anbetter.danmuku.DanMuView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCStatistics;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@FragmentName("LiveViewFragment")
public class LiveViewFragment extends BaseFragment implements
        TabLayout.OnTabSelectedListener,
        com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener, TrtcViewCallback<LiveRoomData.LiveCommand> {

    private DanMuView danmuView;


    /**
     * Returns the live_view_fragment layout resource id to the base class.
     */
    @Override
    protected int popBackStackSelf() {
        return R.layout.live_view_fragment;
    }

    /**
     * Created in onActivityCreated. Every room, video, audio and reply call goes through it, and
     * it is released in onDestroy.
     */
    private TencentTrtcProxy liveController;

    /**
     * These keys are written by newIntent and read back in onCreate.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT_TEXT = "content_text";
    private static final String EXTRA_MSG_ID = "msg_id";
    private static final String EXTRA_GROUP_NUMBER = "group_number";

    private String title;

    private TabLayout tabLayout;

    /**
     * Shared by both reply inputs. Any editor action sends that field's text and consumes the
     * event.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            sendReply((EditText) v);
            return true;
        }
    };

    private View fullScreenInputArea;

    private TabLayout.Tab commendTab;
    private TabLayout.Tab onlineTab;

    private RecyclerView recyclerView;
    public LinearLayoutManager linearLayoutManager;
    public GridLayoutManager gridLayoutManager;
    private View backBtn;
    private View bottomReplyRoot;
    private TextView titleView;
    private View videoLoadingView;
    private EditText replyEdit;
    private EditText fullScreenInput;
    private View cameraStateView;

    /**
     * 1 is the portrait layout, with a short video area and the bottom reply bar. 2 is the
     * landscape layout, with full-height video and overlay reply controls. onConfigurationChanged
     * switches between the two.
     */
    public int displayMode = 1;
    private DanmakuManager danmakuController;
    public String groupNumber;
    private VideoScaleLayout videoRoot;

    public String msgId;
    private VideoThumbAdapter videoThumbAdapter;
    private ReplyListAdapter replyListAdapter;
    private TextView topReplyCount;
    private View fullScreenReplyBtn;
    //注册用户与视频流可用状态对应 Boolean
    private Map<String, Boolean> videoAvailableMap = new HashMap<>();
    private TextView descriptionView;
    private TextView videoMaskStatusView;
    private TXCloudVideoView selfVideoView;


    /**
     * True while the local camera preview is shown in the main video area instead of a remote
     * stream.
     */
    public boolean selfVideoShown;


    /**
     * When true, refreshRemoteVideo plays the playing client's sub stream instead of its main
     * video.
     */
    public boolean desktopMode;
    private TXCloudVideoView mainVideoView;


    //注册用户与辅流可用状态对应 Boolean
    private Map<String, Boolean> subStreamAvailableMap = new HashMap<>();
    private ImageView danmuSwitchBtn;
    private View bottomRoot;
    private View micStateView;
    public boolean danmuEnabled = true;

    /**
     * True while the main view is bound to a remote sub stream. switchScreenClient uses it to stop
     * that stream before it changes source.
     */
    public boolean subVideoShown;
    private ImageView handBtn;
    private boolean handAllowed;

    /**
     * Mirrors the mute state from the room. It drives the mic indicator, and setLiveStatus uses it
     * to decide whether local audio must be restarted or stopped.
     */
    public boolean speaking;

    /**
     * Client id whose stream the main view should play. It stays null until the first screen
     * command arrives, and refreshRemoteVideo does nothing until it is set.
     */
    private String playingClientId;
    //是否举手
    public boolean canRaiseHand = true;
    /**
     * raiseHand posts message 0 here after 10000 ms, which allows the hand to be raised again.
     */
    public Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                canRaiseHand = true;
            }
            super.handleMessage(msg);
        }
    };


    private boolean replyAllowed;
    /**
     * Null until the first page of replies loads. After that it is counted up locally on each
     * added reply.
     */
    public Integer replyCount;
    /**
     * 是否允许弹幕
     */
    private boolean danmuAllowed;


    /**
     * Ensures that only the first loaded page sets the total reply count. Later pages only append.
     */
    public boolean replyListLoaded;

    //直播状态
    private String liveStatus;

    /**
     * Builds an Intent that targets this fragment class through BaseFragment.newIntent and carries
     * the message id, title, content and group number as extras.
     */
    public static Intent newIntent(Context context, String msgId, String title, String content, String groupNumber) {
        Intent intent = BaseFragment.newIntent(context, LiveViewFragment.class);
        intent.putExtra(EXTRA_MSG_ID, msgId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT_TEXT, content);
        intent.putExtra(EXTRA_GROUP_NUMBER, groupNumber);
        return intent;
    }

    /**
     * A null isDesktop is treated as false. A desktop share only records the client, because
     * refreshRemoteVideo starts its sub stream. A camera source goes through switchScreenClient,
     * which can also switch to the local preview.
     */
    private void updateScreenPlayer(String screenClientId, Boolean isDesktop) {
        LogUtils.log("LiveViewFragment", "setScreenPlayer screenClientId=" + screenClientId + "--isDesktop:" + isDesktop);
        setDesktopMode(Utility.getBoolean(isDesktop, false));
        if (Utility.getBoolean(isDesktop, false)) {
            playScreenClient(screenClientId);
        } else {
            switchScreenClient(screenClientId);
        }
    }

    /**
     * The camera on/off signal is sent only when needSend is true and the local preview is not
     * shown. The mic indicator and local audio follow "on" in every case.
     */
    private void switchAudioState(boolean on, boolean needSend) {
        if (needSend && !selfVideoShown) {
            sendCameraRequest(on);
        }
        updateMicState();
        if (on) {
            liveController.startLocalAudio();
        } else {
            liveController.stopLocalAudio();
        }
    }

    /**
     * 是否允许弹幕
     */
    private void setDanmuAllowed(Boolean enable) {
        // A null flag counts as allowed. The hint is shown on every call, including the full state
        // snapshot in command 12.
        if (enable == null) {
            enable = true;
        }
        this.danmuAllowed = enable;
        showFunctionChangeHint(getString(R.string.danma), enable);
        updateDanmuView();
    }

    /**
     * 举手功能是否可用
     */
    private void setHandAllowed(Boolean enable) {
        // A null flag counts as allowed. The hand button is hidden, not disabled, when hand
        // raising is off.
        if (enable == null) {
            enable = true;
        }
        showFunctionChangeHint(getString(R.string.raise_hand), enable);
        handAllowed = enable;
        handBtn.setVisibility(handAllowed ? View.VISIBLE : View.GONE);
    }

    /**
     * Only records the client. The sub stream starts in refreshRemoteVideo once
     * subStreamAvailableMap reports it for this client.
     */
    private void playScreenClient(String clientId) {
        setPlayingClientId(clientId);
    }

    /**
     * Does nothing unless the room is live ("1"), a playing client is set and the matching
     * availability map has true for that client. A missing map entry counts as unavailable.
     * Example: with liveStatus "1", playingClientId "u1" and desktopMode false,
     * setVideoAvailable("u1", true) stops the self preview or the current remote view, shows the
     * main view, and starts u1's view after 500 ms.
     */
    private void refreshRemoteVideo() {
        if (!"1".equals(liveStatus))
            return;
        if (playingClientId == null) {
            return;
        }
        if (desktopMode) {
            if (subStreamAvailableMap.get(playingClientId) == null || !subStreamAvailableMap.get(playingClientId)) {
                return;
            }
            // The current view is torn down only when no sub stream is bound yet. When a sub
            // stream is already bound, the new one is started over it.
            if (!subVideoShown) {
                if (StringUtils.isNotEmpty(playingClientId)) {
                    if (selfVideoShown) {
                        selfVideoShown = false;
                        selfVideoView.setVisibility(View.GONE);
                        liveController.stopLocalPreview(selfVideoView);
                        cameraStateView.setVisibility(View.GONE);
                    } else if (StringUtils.isNotEmpty(mainVideoView.getUserId())) {
                        liveController.stopRemoteView(mainVideoView, mainVideoView.getUserId());
                    }
                }
            }
            mainVideoView.setVisibility(View.VISIBLE);
            subVideoShown = true;
            mainVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.log("LiveViewFragment", "startSubRemoteVideo");
                    liveController.startRemoteSubStreamView(mainVideoView, playingClientId);
                }
            }, 500);
        } else {
            // Camera path. The main view is always freed, either from the self preview or from the
            // previous remote user, before it is rebound.
            if (videoAvailableMap.get(playingClientId) == null || !videoAvailableMap.get(playingClientId)) {
                return;
            }
            if (selfVideoShown) {
                selfVideoShown = false;
                selfVideoView.setVisibility(View.GONE);
                liveController.stopLocalPreview(selfVideoView);
                cameraStateView.setVisibility(View.GONE);
            } else if (StringUtils.isNotEmpty(mainVideoView.getUserId())) {
                liveController.stopRemoteView(mainVideoView, mainVideoView.getUserId());
            }
            mainVideoView.setVisibility(View.VISIBLE);
            mainVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.log("LiveViewFragment", "startRemoteVideo");
                    liveController.startRemoteView(mainVideoView, playingClientId);
                }
            }, 500);
            // Hides the camera-on indicator, because the main view now shows a remote user.
            cameraStateView.setVisibility(View.GONE);
        }
    }

    /**
     * The overlay is visible only when danmaku and replies are both allowed and the user has it
     * switched on. The switch button stays visible whenever both are allowed, so the user can turn
     * it back on, and its icon shows the user's own choice.
     */
    private void updateDanmuView() {
        danmuView.setVisibility(danmuAllowed && replyAllowed && danmuEnabled ? View.VISIBLE : View.GONE);
        danmuSwitchBtn.setVisibility((!danmuAllowed || !replyAllowed) ? View.GONE : View.VISIBLE);
        danmuSwitchBtn.setImageResource(danmuEnabled ? R.drawable.ic_danmu_on : R.drawable.ic_danmu_off);
    }


    private void updateMicState() {
        micStateView.setVisibility(speaking ? View.VISIBLE : View.GONE);
    }

    /**
     * The variable isFullScreen is true in mode 1, the portrait layout. There only the bottom
     * reply bar shows. Mode 2 shows the overlay input, the reply count and the reply button.
     * Replies being disallowed hides all of them.
     */
    private void updateReplyViews() {
        boolean isFullScreen = displayMode == 1;
        fullScreenInputArea.setVisibility(!isFullScreen && replyAllowed ? View.VISIBLE : View.GONE);
        topReplyCount.setVisibility(!isFullScreen && replyAllowed ? View.VISIBLE : View.GONE);
        fullScreenReplyBtn.setVisibility(!isFullScreen && replyAllowed ? View.VISIBLE : View.GONE);
        bottomReplyRoot.setVisibility(isFullScreen && replyAllowed ? View.VISIBLE : View.GONE);
    }


    /**
     * Example: mode 1 sets the video area height to dp_220 with measure mode 0 and shows the
     * bottom area. Mode 2 sets MATCH_PARENT with measure mode 1 and hides the bottom area.
     */
    public void setLayoutMode(int mode) {
        this.displayMode = mode;
        updateReplyViews();
        final ViewGroup.LayoutParams lp = videoRoot.getLayoutParams();
        lp.height = displayMode == 1 ? (int) getResources().getDimension(R.dimen.dp_220) : ViewGroup.LayoutParams.MATCH_PARENT;
        videoRoot.setMeasureMode(displayMode == 1 ? 0 : 1);
        videoRoot.setLayoutParams(lp);
        bottomRoot.setVisibility(displayMode == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMembersLoaded() {
        videoThumbAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the loading message that onPermissionsGranted showed before entering the room.
     */
    @Override
    public void onRoomJoined() {
        hideLoading();
        //发送拉取当前的消息控制状态
        sendMessage(new LiveRoomData.LiveCommand(5, msgId).toJson());
    }


    @Override
    protected boolean isNotNormalActivity() {
        return false;
    }

    /**
     * The command types handled are 1 (screen source), 2 (kick out), 3 (mute), 7 (live status), 8,
     * 9 and 10 (hand, danmaku and reply switches), 12 (full state snapshot) and 13 (member
     * counts). Other types are ignored. Types 2 and 3 act only when toClientId is the current
     * user.
     */
    @Override
    public void onCustomCmd(int type, LiveRoomData.LiveCommand command, String payload) {
        String targetClientId = command.toClientId;
        switch (type) {
            case 1:
                updateScreenPlayer(command.screenClientId, command.isDesktop);
                break;
            case 2://把你踹出去
                if (isSelfClient(targetClientId)) {
                    showToast(R.string.video_meeting_on_kick_out);
                    closePage();
                }
                break;
            case 3://静音状态改变
                if (isSelfClient(targetClientId)) {
                    setSpeakingState(!command.mute);
                }
                break;
            case 7: {
                String status = command.status;
                setLiveStatus(status);
                // The break leaves the switch. When the room is live again, only the screen source
                // is re-applied.
                if ("1".equals(status)) {
                    updateScreenPlayer(command.screenClientId, command.isDesktop);
                    break;
                }
                // The room is not live, so any remote main or sub stream bound to the main view is
                // stopped. The view is left alone when it already shows the current user.
                if (mainVideoView.getUserId() != null && !mainVideoView.getUserId().equals(getCurrentUserId())) {
                    String userId = mainVideoView.getUserId();
                    liveController.stopRemoteView(mainVideoView, userId);
                    liveController.stopRemoteSubStreamView(mainVideoView, userId);
                }
            }
            break;
            case 8: {
                Boolean allowHand = command.allowHand;
                setHandAllowed(allowHand);
            }
            break;
            case 9: {
                Boolean allowBarrage = command.allowBarrage;
                setDanmuAllowed(allowBarrage);
            }
            break;
            case 10: {
                Boolean allowReply = command.allowReply;
                setReplyAllowed(allowReply);
            }
            break;
            // Applies every field of the snapshot in turn, and reloads room members first.
            case 12: {
                liveController.loadRoomMembers(msgId);
                setLiveStatus(command.status);
                updateScreenPlayer(command.screenClientId, command.isDesktop);
                setReplyAllowed(command.allowReply);
                setDanmuAllowed(command.allowBarrage);
                setHandAllowed(command.allowHand);
                setOnlineCount(command.dueCount, command.joinCount);
                setSpeakingState(!command.mute);
            }

            break;
            case 13: {
                setOnlineCount(command.dueCount, command.joinCount);
            }
            break;
        }
    }


    /**
     * Blank text is ignored. The field is cleared before the text is handed to the controller.
     */
    public void sendReply(EditText editText) {
        String reply = editText.getText().toString();
        if (StringUtils.isEmpty(reply)) {
            return;
        }
        editText.setText("");
        liveController.sendReply(reply, msgId);

    }


    /**
     * The new reply is inserted at the top. A null count starts from 0, so the first added reply
     * shows 1 in both the counter and the tab label.
     */
    @Override
    public void onReplyAdded(Reply reply) {

        replyListAdapter.addData(0, reply);
        replyCount = (replyCount == null ? 0 : replyCount) + 1;
        topReplyCount.setText(String.valueOf(replyCount));
        commendTab.setText(getString(R.string.evalution_commend_fmt, replyCount));
        showDanmu(reply);
    }

    /**
     * Shows the weak-network toast when upload or download packet loss reaches 50 percent. The
     * toast repeats on each statistics callback that crosses the threshold.
     */
    @Override
    public void onStatistics(TRTCStatistics statistics) {
        if (statistics.upLoss >= 50 || statistics.downLoss >= 50)
            showToast(R.string.video_meeting_weak_neak_hint);

    }

    /**
     * 评论是否可用
     */
    public void setReplyAllowed(Boolean enable) {
        // A null flag counts as allowed. Both the danmaku views and the reply views depend on this
        // flag, so both are refreshed.
        if (enable == null) {
            enable = true;
        }
        showFunctionChangeHint(getString(R.string.evalution_commend), enable);
        replyAllowed = enable;
        updateDanmuView();
        updateReplyViews();
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType) {
        LogUtils.log("LiveViewFragment", "onFirstVideoFrame clientId:" + userId + "---streamType:" + streamType);
        // Hides the loading view only for the playing client's frame or a null user id. Frames
        // from other members leave it shown.
        if (userId == null || userId.equals(playingClientId)) {
            setLoadingVisible(false);
        }
    }

    @Override
    public void onSubStreamAvailable(String clientId, boolean available) {
        LogUtils.log("LiveViewFragment", "onUserSubStreamAvailable clientId：" + clientId + "--status:" + available);
        setSubStreamAvailable(clientId, available);
    }

    /**
     * Once a page arrives with addMore false, further paging is switched off. Every reply in the
     * page is also sent to the danmaku overlay after a 500 ms delay.
     */
    @Override
    public void onRepliesLoaded(List list, boolean addMore, Integer totalCount) {
        if (!replyListLoaded) {
            replyListLoaded = true;
            // A null total is counted as 0 for the tab label.
            replyCount = totalCount == null ? 0 : totalCount;
            topReplyCount.setText(StringUtils.valueOf(totalCount));
            commendTab.setText(getString(R.string.evalution_commend_fmt, replyCount));
        }
        replyListAdapter.addData(list);
        replyListAdapter.loadMoreComplete();
        if (!addMore) {
            replyListAdapter.loadMoreEnd();
            replyListAdapter.setEnableLoadMore(false);
        }
        if (Utility.isNotEmpty((Collection) list)) {
            Observable.fromIterable(list).delay(500L, TimeUnit.MILLISECONDS).subscribe(new Consumer<Reply>() {
                @Override
                public void accept(Reply reply) {
                    showDanmu(reply);
                }
            });

        }
    }

    /**
     * Entering the room waits for the camera and microphone permissions that onActivityCreated
     * requests. The message id must be numeric, because it is parsed as the room id.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        showLoadingMessage(R.string.loading_data);
        liveController.enterRoom(Integer.parseInt(msgId), 1, 21);
    }

    /**
     * Does nothing when the room disallows danmaku. The user's own on/off switch only hides the
     * overlay, so entries are still added while it is off.
     */
    public void showDanmu(Reply reply) {
        if (!danmuAllowed) {
            return;
        }
        DanmakuEntity entity = new DanmakuEntity();
        entity.setType(1);
        entity.setName(reply.getUserName());
        entity.setText(reply.getContent());
        entity.setUserId(String.valueOf(reply.getUserId()));
        danmakuController.add(entity);

    }

    /**
     * Both counts are required. If either is null the label is left unchanged. The label shows the
     * online count first, then the total.
     */
    public void setOnlineCount(Long totalCount, Long onlineCount) {
        if (totalCount == null || onlineCount == null) {
            return;
        }
        onlineTab.setText(getString(R.string.live_online_user_fmt, onlineCount, totalCount));
    }


    @Override
    public void onVideoAvailable(String clientId, boolean available) {
        LogUtils.log("LiveViewFragment", "onUserVideoAvailable clientId：" + clientId + "--available:" + available);
        setVideoAvailable(clientId, available);
    }

    @Override
    public void onMemberRemoved(String clientId, int reason) {
        videoThumbAdapter.notifyDataSetChanged();
    }


    @Override
    public void onAudioAvailable(String clientId) {
    }


    /**
     * Formats the function name together with the open or close string into one hint.
     */
    public void showFunctionChangeHint(String functionName, boolean enabled) {
        showHint(getString(R.string.live_funcition_enable_change_hint_fmt, functionName, getString(enabled ? R.string.open : R.string.close)));

    }

    @Override
    public void onMemberAdded(String clientId) {
        videoThumbAdapter.notifyDataSetChanged();
    }

    /**
     * Each availability change re-runs refreshRemoteVideo, so a stream that becomes available for
     * the playing client starts playing without further calls.
     */
    public void setVideoAvailable(String clientId, boolean available) {
        videoAvailableMap.put(clientId, available);
        refreshRemoteVideo();
    }

    public void setSubStreamAvailable(String clientId, boolean isDesktop) {
        subStreamAvailableMap.put(clientId, isDesktop);
        refreshRemoteVideo();
    }


    /**
     * Sends signal 20 when the camera is turned on and 21 when it is turned off.
     */
    public void sendCameraRequest(boolean on) {
        int type = on ? 20 : 21;
        liveController.sendSignal(type);
    }


    /**
     * Turning speaking on shows a hint. The state is always applied with needSend true, so the
     * camera signal may be sent as well.
     */
    public void setSpeakingState(boolean speaking) {
        this.speaking = speaking;
        if (this.speaking)
            showToast(R.string.speeching_hint);
        switchAudioState(speaking, true);
    }

    public void setDesktopMode(boolean desktopMode) {
        this.desktopMode = desktopMode;
    }


    public void setDanmuEnabled(boolean enable) {
        this.danmuEnabled = enable;
        updateDanmuView();
    }


    /**
     * Returns false for a null client id, because the comparison starts from the current user's
     * id.
     */
    boolean isSelfClient(String clientId) {
        return getCurrentUserId().equals(clientId);
    }


    /**
     * Every room command goes through this one call, serialized as JSON.
     */
    public void sendMessage(String content) {
        liveController.sendCustomMessage(2, content);
    }

    public void setLoadingVisible(final boolean show) {
        videoLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A null status becomes "3". "3" maps to not started, "1" to in progress and "2" to paused,
     * and any other value shows the closed text. Example: setLiveStatus(null) shows "not started"
     * on the visible mask and tears down the local preview and audio if they were active.
     */
    public void setLiveStatus(String status) {
        if (status == null) {
            status = "3";
        }
        liveStatus = status;
        int statusTextRes;
        switch (status) {
            case "3":
                statusTextRes = R.string.not_started;
                break;
            case "1":
                statusTextRes = R.string.have_in_hand;
                break;
            case "2":
                statusTextRes = R.string.status_live_pause;
                break;

            default:
                statusTextRes = R.string.already_close;
                break;
        }
        // When the room goes live again, local audio restarts for a speaker or a camera
        // broadcaster, and the preview restarts only for the broadcaster.
        if (status.equals("1") && (speaking || selfVideoShown)) {
            liveController.startLocalAudio();
            if (selfVideoShown) {
                liveController.startLocalPreview(selfVideoView, 0);
            }
        }
        if (status.equals("2") && (speaking || selfVideoShown)) {
            liveController.stopLocalAudio();
            liveController.stopLocalPreview(selfVideoView);
        }
        // For "3" and "6" the self preview is removed. speaking is cleared before
        // setSpeakingState(false), so no speaking toast appears. Because selfVideoShown is already
        // false, the camera-off signal is sent.
        if (status.equals("3")
                || status.equals("6")) {
            boolean wasSelfVideoShown = selfVideoShown;
            if (wasSelfVideoShown) {
                selfVideoShown = false;
                liveController.stopLocalPreview(selfVideoView);
                selfVideoView.setVisibility(View.GONE);
                cameraStateView.setVisibility(View.GONE);
            }
            if (speaking || wasSelfVideoShown) {
                speaking = false;
                setSpeakingState(false);
            }
        }
        videoMaskStatusView.setVisibility("1".equals(status) ? View.GONE : View.VISIBLE);
        videoMaskStatusView.setText(statusTextRes);
    }

    /**
     * The loading view is shown only while the room is live, and it is hidden again by
     * onFirstVideoFrame for this client.
     */
    public void setPlayingClientId(String clientId) {
        this.playingClientId = clientId;
        if ("1".equals(liveStatus))
            setLoadingVisible(true);
        refreshRemoteVideo();
    }

    /**
     * 切流
     */
    protected void switchScreenClient(String clientId) {
        // Any bound sub stream is stopped first, so the main view is free before the source
        // changes.
        if (subVideoShown) {
            subVideoShown = false;
            liveController.stopRemoteSubStreamView(mainVideoView, playingClientId);
        }
        setPlayingClientId(clientId);
        // Remote sources are left to refreshRemoteVideo, which setPlayingClientId has already
        // called. Only a switch to the current user continues below.
        if (StringUtils.isEmpty(clientId) || !"1".equals(liveStatus))
            return;
        final String currentVideoUser = mainVideoView.getUserId();
        if (getCurrentUserId().equals(clientId)) {
            // The main view already shows the current user, so nothing changes.
            if (clientId.equals(currentVideoUser)) {
                return;
            } else {
                // Switches to the local camera: it sends the camera-on signal, frees and hides the
                // main remote view, and shows the self preview with the camera indicator.
                showToast(R.string.live_camera_rebroadcast_hint);
                selfVideoShown = true;
                sendCameraRequest(true);
                if (StringUtils.isNotEmpty(currentVideoUser)) {
                    liveController.stopRemoteView(mainVideoView, currentVideoUser);
                    mainVideoView.setVisibility(View.GONE);
                }
                selfVideoView.setVisibility(View.VISIBLE);
                liveController.startLocalPreview(selfVideoView, 0);
                cameraStateView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * The window flags and orientation are set before super.onActivityCreated. The proxy is built
     * before permissions are requested, because onPermissionsGranted uses it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onActivityCreated(savedInstanceState);
        liveController = new TencentTrtcProxy(this, groupNumber);
        PermissionHelper permissionHelper = PermissionHelper.getInstance();
        permissionHelper.setForceRequest(true);
        permissionHelper.requestPermissions(this,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);

        // The member thumbnails start from the proxy's user ids. The first reply page is requested
        // with a null cursor.
        videoThumbAdapter.setNewData(liveController.getUserIds());
        liveController.loadReplies(msgId, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_reply:
                sendReply(replyEdit);
                break;
            case R.id.full_screen_input_send:
                sendReply(fullScreenInput);
                break;
            case R.id.back_btn:
                closePage();
                break;
            case R.id.hand_btn:
                // After a raise, the button only shows a hint until handler3 clears the 10-second
                // cooldown.
                if (!canRaiseHand) {
                    showToast(R.string.raise_hand_hint);
                    return;
                }
                raiseHand();
                break;
            case R.id.danmu_switch_btn:
                setDanmuEnabled(!danmuEnabled);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Other orientations keep the current layout mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setLayoutMode(1);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLayoutMode(2);
        }
    }

    /**
     * Reads the values newIntent stored from the fragment arguments. The arguments must be
     * present.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args.getString(EXTRA_TITLE);
        args.getString(EXTRA_CONTENT_TEXT);
        msgId = args.getString(EXTRA_MSG_ID);
        groupNumber = args.getString(EXTRA_GROUP_NUMBER);

    }


    /**
     * The live status is persisted only once one is known. The room is then sent command 6, and
     * the danmaku manager, its view and the proxy are released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (StringUtils.isNotEmpty(liveStatus))
            MessageService.updateLiveStatus(getActivity(), null, groupNumber, msgId, getCurrentUserId(), liveStatus);
        sendMessage(buildRequest(6).toJson());
        danmakuController.release();
        danmuView.release();
        liveController.release();
    }

    /**
     * Pages by the id of the last loaded reply. An empty list or a null id sends a null cursor,
     * which is the same request as the initial load.
     */
    @Override
    public void onLoadMoreRequested() {
        List<Reply> list = replyListAdapter.getData();
        String replyId = null;
        if (Utility.isNotEmpty((Collection) list)) {
            Long id = list.get(list.size() - 1).getId();
            if (id != null) {
                replyId = String.valueOf(id);
            }
        }
        liveController.loadReplies(msgId, replyId);

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * The comment tab shows replies in a linear list. The online tab shows members in the 4-column
     * grid. Any other tab shows the description text instead of the list.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab == commendTab) {
            descriptionView.setVisibility(View.GONE);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(replyListAdapter);
            recyclerView.setVisibility(View.VISIBLE);
        } else if (tab == onlineTab) {
            descriptionView.setVisibility(View.GONE);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(videoThumbAdapter);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Blocks another raise, sends command 4 for this message, and schedules handler3 to lift the
     * block after 10000 ms.
     */
    public void raiseHand() {
        canRaiseHand = false;
        sendMessage(new LiveRoomData.LiveCommand(4, msgId).toJson());
        handler3.sendEmptyMessageDelayed(0, 10000);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewInRoot(R.id.live_title_area);

        backBtn = findViewInRoot(R.id.back_btn);
        backBtn.setOnClickListener(this);
        titleView = (TextView) findViewInRoot(R.id.title_view);
        cameraStateView = findViewInRoot(R.id.camera_state);
        micStateView = findViewInRoot(R.id.mic_state);
        descriptionView = (TextView) findViewInRoot(R.id.des_tv);
        findViewInRoot(R.id.live_console_area);
        handBtn = (ImageView) findViewInRoot(R.id.hand_btn);
        handBtn.setOnClickListener(this);
        danmuSwitchBtn = (ImageView) findViewInRoot(R.id.danmu_switch_btn);
        danmuSwitchBtn.setOnClickListener(this);
        fullScreenInput = (EditText) findViewInRoot(R.id.full_screen_input_content);
        fullScreenInput.setOnEditorActionListener(editorActionListener);
        topReplyCount = (TextView) findViewInRoot(R.id.top_reply_count);
        fullScreenReplyBtn = findViewInRoot(R.id.full_screen_reply_btn);
        bottomReplyRoot = findViewInRoot(R.id.bottom_reply_root);
        videoLoadingView = findViewInRoot(R.id.video_loading);
        findViewInRoot(R.id.full_screen_input_send).setOnClickListener(this);
        fullScreenInputArea = findViewInRoot(R.id.full_screen_input_area);
        // The danmaku view is prepared with a random speed controller before the manager attaches
        // to it.
        danmuView = (DanMuView) findViewInRoot(R.id.danmaku_container_room);
        danmuView.prepare(new com.anbetter.danmuku.control.speed.RandomSpeedController());
        danmakuController = new DanmakuManager(getActivity());
        danmakuController.attach(danmuView);
        mainVideoView = (TXCloudVideoView) findViewInRoot(R.id.video_view);
        bottomRoot = findViewInRoot(R.id.bottom_root);
        recyclerView = (RecyclerView) findViewInRoot(R.id.rv);
        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(KeyboardUtils.dpToPx(getActivity(), 5.0F), 0));
        videoThumbAdapter = new VideoThumbAdapter();
        replyListAdapter = new ReplyListAdapter();
        // Binds load-more to the shared RecyclerView, so paging is triggered when the reply list
        // scrolls to its end.
        replyListAdapter.setOnLoadMoreListener(this, recyclerView);
        replyEdit = (EditText) findViewInRoot(R.id.reply_edit);
        replyEdit.setOnEditorActionListener(editorActionListener);
        findViewInRoot(R.id.send_reply).setOnClickListener(this);
        videoMaskStatusView = (TextView) findViewInRoot(R.id.video_mask_status_view);
        videoMaskStatusView.setOnClickListener(this);
        tabLayout = (TabLayout) findViewInRoot(R.id.tab_layout);
        // The listener is registered before the tabs are added, so selecting the first added tab
        // runs onTabSelected and attaches the reply list.
        tabLayout.addOnTabSelectedListener(this);
        commendTab = tabLayout.newTab().setText(R.string.evalution_commend);
        tabLayout.addTab(commendTab);
        onlineTab = tabLayout.newTab().setText(R.string.online);
        tabLayout.addTab(onlineTab);
        videoRoot = (VideoScaleLayout) findViewInRoot(R.id.video_root);
        titleView.setText(StringUtils.nullToEmpty(title));
        selfVideoView = (TXCloudVideoView) findViewInRoot(R.id.self_video_view);
    }

    /**
     * Creates a command of the given type for this message. onDestroy uses it for command 6.
     */
    public LiveRoomData.LiveCommand buildRequest(int command) {
        return new LiveRoomData.LiveCommand(command, msgId);
    }


    /**
     * Items are client ids. The shown name falls back to the id when the proxy has no info for it,
     * and the avatar is loaded only when info exists.
     */
    public class VideoThumbAdapter extends BaseQuickAdapter<String, BaseRVHolderWrapper> {

        public VideoThumbAdapter() {
            super(R.layout.item_live_view_user);
        }

        @Override
        protected void convert(BaseRVHolderWrapper holder, String item) {
            LiveRoomData.LiveUserInfo userInfo = liveController.getUserInfo(item);
            String userName = item;
            if (userInfo != null) {
                userName = userInfo.userName;
                ImageLoader.loadAvatar(LiveViewFragment.this.getActivity(), userInfo.avatar, (ImageView) holder.getView(R.id.user_avatar));
            }
            holder.setText(R.id.user_name, StringUtils.nullToEmpty(userName));

        }
    }

    /**
     * Renders each reply as "name：content".
     */
    public class ReplyListAdapter extends BaseQuickAdapter<Reply, BaseRVHolderWrapper> {

        public ReplyListAdapter() {
            super(R.layout.video_meeting_reply_item);
        }

        @Override
        protected void convert(BaseRVHolderWrapper holder, Reply item) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(item.getUserName() + "：");
            // The colour span is applied before the content is appended, so it covers only the
            // name and the colon. The holder's text colour then applies to the whole view.
            builder.setSpan(new ForegroundColorSpan(LiveViewFragment.this.getContext().getResources().getColor(R.color.model_essay_tag_select_color)), 0, builder.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(item.getContent());
            holder.setText(R.id.reply_content, builder);
            holder.setTextColor(R.id.reply_content, LiveViewFragment.this.getResources().getColor(R.color.first_text_color));
        }
    }

}
