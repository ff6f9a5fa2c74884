/*
 * Runs the host side of a group live broadcast in a landscape, full-screen console, driving a
 * TencentTrtcProxy room through its TrtcViewCallback events. Broadcast state is kept as status
 * strings ("1" start, "2" pause and "6" stop, matching the button tags set in onViewCreated),
 * which updateLiveStatus sends to the room as commands and changeLiveState applies locally. A
 * Handler advances the on-screen duration every second and checks the time limit every ten
 * seconds. The right-hand drawer switches one RecyclerView between a member list, whose clicks
 * mute, kick or move users onto the main screen, and a paged reply list mirrored into a danmaku
 * overlay. Setup is split between onCreate (arguments), onViewCreated (views and adapters) and
 * onActivityCreated (room, permissions, clock), in that order.
 */
package cn.soldalix.architecture.live;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.liveroom.TencentTrtcProxy;
import cn.soldalix.groups.liveroom.callback.TrtcViewCallback;
import cn.soldalix.groups.logic.ImSession;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.LiveRoomData;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.CustomDialog;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.danmu.model.DanmakuEntity;
import cn.soldalix.groups.utils.danmaku.DanmakuManager;

import com.anbetter.danmuku.DanMuView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCStatistics;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@FragmentName("LiveConsoleFragment")
public class LiveConsoleFragment extends BaseFragment implements TrtcViewCallback<LiveRoomData.LiveCommand>, CompoundButton.OnCheckedChangeListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Read from the "group_number" argument in onCreate and passed to the TencentTrtcProxy and the
     * session lookup.
     */
    public String groupNumber;

    private TXCloudVideoView mainVideoView;
    private TXCloudVideoView otherVideoView;

    private TextView titleView;

    private View replyArea;
    private CheckBox replyCheckBox;
    private CheckBox raiseHandCheckBox;

    private CheckBox danmaCheckBox;
    private EditText replyEdit;

    /**
     * Number of other users this host has unmuted through the mic button. It is capped at 8 in
     * itemChildClickListener and goes down when a mic is turned off there.
     */
    int micOpenCount;
    private View userWarnView;
    /**
     * Formatted online and join counts, kept so refreshHeader can rebuild the title each second
     * without waiting for the next count update.
     */
    public String onlineText;
    private View consoleBtn;
    private View userBtn;
    private View evaluationBtn;
    private View consoleArea;
    private LoadingDialog quitDialog;
    private VideoThumbAdapter thumbAdapter;
    private ReplyListAdapter replyAdapter;
    private String liveName;

    private RecyclerView rightAreaList;

    private DanMuView danmuView;
    private DanmakuManager danmakuManager;

    private View rightAreaControl;

    private ImageView startLiveView;
    private ImageView pauseLiveView;
    private ImageView stopLiveView;

    private View recingStateView;
    private View liveingStateView;

    private TextView liveTimeView;
    private TextView liveTitleView;
    /**
     * Live id from the arguments; every outgoing command and every reply page is keyed by it, and
     * loadMembers parses it as an int.
     */
    private String liveId;
    /**
     * Clock text produced by the one-second interval set up in onActivityCreated.
     */
    private String currentTime;
    /**
     * Elapsed broadcast time in milliseconds shown in liveTimeView; it grows by 1000 per tick of
     * message 0.
     */
    private long liveDuration;
    /**
     * Subscription for the header clock; disposed in onDestroy so the interval stops updating
     * views.
     */
    private io.reactivex.disposables.Disposable timerDisposable;
    private TencentTrtcProxy liveRoomManager;
    /**
     * Last status passed to updateLiveStatus. Member actions require it to equal "1", and
     * onDestroy persists it through MessageService when it is set.
     */
    private String liveStatus;

    private ImSession liveService;

    /**
     * Whether the server reported status "1" in the latest 73733 response. It gates the ten-second
     * limit check and the stopSession calls.
     */
    private boolean isStarted = false;

    /**
     * Moment the current run began; the limit check measures elapsed seconds from it.
     */
    private Date startTime;
    /**
     * Set on pause, stop or forced finish. dispatchResponse uses a non-null value to restart
     * without showing the start dialog again.
     */
    private Date pausedAt;

    private LoadingDialog startDialog;
    private LoadingDialog timeLimitDialog;
    private LoadingDialog timeTipDialog;
    private LoadingDialog finishDialog;
    /**
     * Allowed run length in seconds from the server; 0 (also used when the server sends none)
     * turns off the limit checks.
     */
    private int timeLimitSeconds;
    private String messageType;
    private String liveSessionId;
    private DrawerLayout drawerLayout;
    private int timeLimitType;

    public boolean localVideoShown;
    /**
     * Client id of the user shown on the main screen; broadcast by sendScreenClientId and used by
     * the member list to mark the playing user.
     */
    private String screenClientId;


    /**
     * Marks only the clicked tab as selected and shows its area. Console and user tabs fall out of
     * the if chain to hide the reply input. The evaluation tab returns early so the reply input
     * stays visible. An unknown id returns without touching any area.
     */
    private void updateTabSelection(int actionId) {
        userBtn.setSelected(actionId == userBtn.getId());
        evaluationBtn.setSelected(actionId == evaluationBtn.getId());
        consoleBtn.setSelected(actionId == consoleBtn.getId());
        if (R.id.console_btn == actionId) {
            // 主控台
            consoleArea.setVisibility(View.VISIBLE);
            rightAreaList.setVisibility(View.GONE);
        } else if (R.id.user_btn == actionId) {
            // 用户列表
            consoleArea.setVisibility(View.GONE);
            userWarnView.setVisibility(View.GONE);
            rightAreaList.setVisibility(View.VISIBLE);
            rightAreaList.setAdapter(thumbAdapter);
            rightAreaList.setVisibility(View.VISIBLE);
        } else {
            if (R.id.evaluation_btn == actionId) {
                // 实时评论
                consoleArea.setVisibility(View.GONE);
                userWarnView.setVisibility(View.GONE);
                rightAreaList.setVisibility(View.VISIBLE);
                rightAreaList.setAdapter(replyAdapter);
                rightAreaList.setVisibility(View.VISIBLE);
                replyArea.setVisibility(View.VISIBLE);
            }
            return;
        }
        replyArea.setVisibility(View.GONE);
    }

    /**
     * Builds a three-line title: live name, current clock, online text. Null clock or count text
     * becomes an empty line rather than "null".
     */
    private void refreshHeader() {
        StringBuilder builder = new StringBuilder();
        builder.append(liveName).append("\n")
                .append(StringUtils.nullToEmpty(currentTime)).append("\n")
                .append(StringUtils.nullToEmpty(onlineText));
        titleView.setText(builder);
    }

    /**
     * Packs the four launch values into the intent under the keys onCreate later reads back from
     * the fragment arguments.
     */
    public static Intent newIntent(Context context, String liveName, String groupNumber, String liveId, String messageType) {
        Intent intent = BaseFragment.newIntent(context, LiveConsoleFragment.class);
        NormalActivity.prepareIntent(intent);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("name", liveName);
        intent.putExtra("id", liveId);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /**
     * Missing counts are shown as 0, so a command without counts gives "0" in both slots of
     * live_online_user_fmt.
     */
    private void updateOnlineCount(LiveRoomData.LiveCommand resp) {
        Long onlineCount = resp.dueCount;
        if (onlineCount == null) {
            onlineCount = 0L;
        }
        Long count = resp.joinCount;
        onlineText = getString(R.string.live_online_user_fmt, count != null ? count : 0L, onlineCount);
        refreshHeader();
    }

    /**
     * Updates the local mic flag first so the list redraws with the new icon, then tells the
     * target client through command 3. The mute flag is sent as given, so mute=true switches that
     * user's mic off.
     */
    private void setUserMute(String clientId, boolean mute) {
        LiveRoomData.LiveUserInfo userInfo = liveRoomManager.getUserInfo(clientId);
        userInfo.setMicOn(!mute);
        // 3: mute command
        LiveRoomData.LiveCommand muteCmd = newCommand(3);
        muteCmd.mute = mute;
        muteCmd.toClientId = userInfo.clientId;

        sendCommand(muteCmd.toJson());
        thumbAdapter.notifyDataSetChanged();
    }

    /**
     * Example for "2": start enabled, pause disabled, stop enabled, both live indicators hidden,
     * time and title in the recording text color. Only "1" enables pause and shows the indicators
     * in white.
     */
    private void updateLiveStateViews(String status) {
        startLiveView.setEnabled(!"1".equals(status));
        pauseLiveView.setEnabled("1".equals(status));
        stopLiveView.setEnabled("1".equals(status) || "2".equals(status));

        recingStateView.setVisibility("1".equals(status) ? View.VISIBLE : View.GONE);
        liveingStateView.setVisibility("1".equals(status) ? View.VISIBLE : View.GONE);

        int color = getResources().getColor("1".equals(status) ? R.color.white : R.color.vvision_recording_text);
        liveTimeView.setTextColor(color);
        liveTitleView.setTextColor(color);
    }

    /**
     * Starts the room stream only for "1"; every other status stops it. Stopping ("6") also puts
     * the host back on the main screen and clears every member's mic flag before the list redraws.
     * It ends by closing any loading dialog opened by the caller.
     */
    private void changeLiveState(String status) {
        if ("1".equals(status)) {
            liveRoomManager.startLive();
        } else {
            liveRoomManager.stopLive();
        }
        if ("6".equals(status)) {
            setScreenUser(getCurrentUserId());
            // The iterator comes from the proxy's member map, so the mic flags are cleared on the
            // stored user objects themselves.
            Iterator<Map.Entry<String, LiveRoomData.LiveUserInfo>> items = liveRoomManager.getMembers();
            if (items != null) {
                while (items.hasNext()) {
                    items.next().getValue().micStatus = false;
                }
            }
            thumbAdapter.notifyDataSetChanged();
        }
        updateLiveStateViews(status);
        dismissLoadingDialog();
    }

    /**
     * The previous screen user, if not the host, is muted before any of the early returns below,
     * so that mute is sent even when nothing else changes. A non-host target is unmuted so it can
     * be heard on the main screen.
     */
    private void switchToUser(String userid) {
        if (screenClientId != null && !isCurrentUser(screenClientId)) {
            setUserMute(screenClientId, true);
        }
        // Host target with no remote user in the other view: nothing more is done.
        if (isCurrentUser(userid)) {
            if (otherVideoView.getUserId() == null) {
                return;
            }
        } else if (userid.equals(otherVideoView.getUserId())) {
            return;
        } else {
            setUserMute(userid, false);
        }
        setScreenUser(userid);
        showLoadingMessage(R.string.loading_data);
        thumbAdapter.notifyDataSetChanged();
        dismissLoadingDialog();
    }

    /**
     * Built once; the positive button keeps the status passed on that first call ("1" in this
     * class). Any status but "2" resets the duration before the timers start.
     */
    private void showStartDialog(final String status) {
        if (startDialog == null) {
            startDialog = UIAction.createDialog(getActivity());
            startDialog.setMessage(R.string.live_limit_tip);
            startDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            startDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.start), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showLoadingMessage(R.string.submitting_data);
                    startTime = new Date();
                    startLiveTimer(!"2".equals(status));
                    changeLiveState(status);
                }
            });
        }

        if (startDialog.isShowing()) {
            return;
        }
        startDialog.show();
    }

    /**
     * Created on first use from the application context and cached for later start and stop calls.
     */
    private ImSession getLiveService() {
        if (liveService == null) {
            liveService = ImSession.getInstance(getActivity().getApplicationContext());
        }

        return liveService;
    }

    /**
     * Forced end when the limit is reached: the countdown tip is closed, timers stop and the room
     * goes to "6" locally without calling updateLiveStatus, so no status command is broadcast from
     * here.
     */
    private void onLiveFinished() {
        if (timeTipDialog != null && timeTipDialog.isShowing()) {
            timeTipDialog.dismiss();
        }
        if (finishDialog == null) {
            finishDialog = UIAction.createDialog(getActivity());
            finishDialog.setMessage(R.string.current_live_finish_tip);
            finishDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);
        }
        pausedAt = new Date();

        cancelTimers();
        showLoadingMessage(R.string.submitting_data);
        changeLiveState("6");

        if (finishDialog.isShowing()) {
            return;
        }
        finishDialog.show();
    }

    /**
     * Shown when the server reports a running broadcast with a non-zero limit type; in that case
     * dispatchResponse starts nothing.
     */
    private void showTimeLimitDialog() {
        if (timeLimitDialog == null) {
            timeLimitDialog = UIAction.createDialog(getActivity());
            timeLimitDialog.setMessage(R.string.live_time_limit_space);
            timeLimitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);
        }

        if (timeLimitDialog.isShowing()) {
            return;
        }
        timeLimitDialog.show();
    }

    /**
     * Countdown warning; showing it again while open is skipped, so repeated ten-second checks do
     * not stack dialogs.
     */
    private void showLiveTimeTipDialog() {
        if (timeTipDialog == null) {
            timeTipDialog = UIAction.createDialog(getActivity());
            timeTipDialog.setMessage(R.string.current_live_time_tip);
            timeTipDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);
        }
        if (timeTipDialog.isShowing()) {
            return;
        }
        timeTipDialog.show();
    }

    @Override
    public void onMembersLoaded() {
        thumbAdapter.notifyDataSetChanged();
    }

    /**
     * After joining, the host streams, takes the main screen and reports status "3", which leaves
     * only the start button enabled. Command 5 with isAdmin set is then sent to the room.
     */
    @Override
    public void onRoomJoined() {
        liveRoomManager.startLive();
        dismissLoadingDialog();

        setScreenUser(getCurrentUserId());
        updateLiveStatus("3");
        LiveRoomData.LiveCommand notReady = newCommand(5);
        notReady.isAdmin = true;
        sendCommand(notReady.toJson());
    }

    @Override
    protected boolean isNotNormalActivity() {
        return false;
    }

    /**
     * Events from other clients, decoded into LiveCommand by the proxy. Other event numbers are
     * ignored.
     */
    @Override
    public void onCustomCmd(int event, LiveRoomData.LiveCommand command, String fromUserId) {
        switch (event) {
            // Enters the room, then applies the server's room switches with true as the default.
            // CheckBox.setChecked fires onCheckedChanged when a value changes, so each changed
            // switch is also sent back out as command 8.
            case 12:
                // room settings
                liveRoomManager.enterRoom(liveId);
                replyCheckBox.setChecked(Utility.booleanOrDefault(command.allowReply, true));
                danmaCheckBox.setChecked(Utility.booleanOrDefault(command.allowBarrage, true));
                raiseHandCheckBox.setChecked(Utility.booleanOrDefault(command.allowHand, true));
            // Case 12 has no break, so a settings command also refreshes the online counts.
            case 13:
                updateOnlineCount(command);
                break;
            case 4:
                // raise hand
                int userPosition = getUserPosition(fromUserId);
                if (userPosition > -1) {
                    LiveRoomData.LiveUserInfo user = liveRoomManager.getUserInfo(fromUserId);
                    if (user != null) {
                        user.declareStatus = true;
                        // The hand-raising user is swapped into list index 1, and the user
                        // formerly at index 1 takes their old slot. The adapter is then told that
                        // both slots changed.
                        Collections.swap(thumbAdapter.getData(), userPosition, 1);
                        thumbAdapter.notifyItemChanged(userPosition);
                        thumbAdapter.notifyItemChanged(1);
                        userWarnView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Formats the millisecond duration for the time view; also used to reset it to 0.
     */
    public void setLiveDuration(long duration) {
        liveDuration = duration;
        liveTimeView.setText(DateUtils.formatDuration(duration));
    }

    @Override
    public void onReplyAdded(Reply reply) {
        // New replies go to the top of the list; onLoadMoreRequested relies on the last item being
        // the oldest.
        replyAdapter.addData(0, reply);
        showDanmaku(reply);
    }

    @Override
    public void onStatistics(TRTCStatistics trtcStatistics) {
        // Shows the weak network hint when either TRTC upload or download loss reaches 50.
        if (trtcStatistics.upLoss >= 50 || trtcStatistics.downLoss >= 50) {
            showShortToastResAlt(R.string.video_meeting_weak_neak_hint);
        }
    }

    @Override
    public void onFirstVideoFrame(String userId, int available) {

    }

    @Override
    public void onSubStreamAvailable(String userId, boolean available) {

    }

    /**
     * Appends a page, ends the load-more spinner and, when the server has no more, stops further
     * paging. Every reply of the page is then sent to the danmaku.
     */
    @Override
    public void onRepliesLoaded(List<Reply> replies, boolean hasMoreData, Integer total) {
        replyAdapter.addData(replies);
        replyAdapter.loadMoreComplete();
        if (!hasMoreData) {
            replyAdapter.loadMoreEnd();
        }
        if (Utility.isNotEmpty(replies)) {
            // delay shifts the whole sequence by 500 ms; it does not space the replies apart.
            Observable.fromIterable(replies).delay(500L, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Reply>() {
                        @Override
                        public void accept(Reply reply) {
                            showDanmaku(reply);
                        }
                    });
        }
    }

    /**
     * Members are only loaded after camera and mic permission is granted, one page of 20 starting
     * at page 1.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        showLoadingMessage(R.string.loading_data);
        liveRoomManager.loadMembers(Integer.parseInt(liveId), 1, 20);
    }

    /**
     * Converts a reply into a type-1 danmaku entry with the sender's name, text and id, queued on
     * the manager attached in onViewCreated.
     */
    public void showDanmaku(Reply reply) {
        DanmakuEntity danmaku = new DanmakuEntity();
        danmaku.setType(1);
        danmaku.setName(reply.getFromUserName());
        danmaku.setText(reply.getContent());
        danmaku.setUserId(String.valueOf(reply.getFromUserId()));
        danmakuManager.add(danmaku);
    }

    /**
     * Only the current screen user's video is restarted when it comes back. The local preview is
     * used when the host is on screen, otherwise the remote view; a second update is posted 500 ms
     * later.
     */
    @Override
    public void onVideoAvailable(final String userId, boolean available) {
        if (available) {
            if (screenClientId.equals(userId)) {
                if (localVideoShown) {
                    liveRoomManager.startLocalPreview(mainVideoView);
                } else {
                    liveRoomManager.startRemoteView(otherVideoView, otherVideoView.getUserId());
                }
                otherVideoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        liveRoomManager.updateRemoteView(otherVideoView, userId);
                    }
                }, 500);

            }
        }
    }

    @Override
    protected void onLeftClick(View v, int position) {
        showQuitDialog();
    }

    /**
     * Responses are ignored once the fragment is detached. Every request id except 73733 goes to
     * the base handler.
     */
    @Override
    protected void dispatchResponse(Response response) {

        if (!isAdded()) {
            return;
        }

        if (response.getRequestInfo().getRequestId() != 73733) {
            super.dispatchResponse(response);
        } else {
            LiveRoomData data = (LiveRoomData) response.getData();
            // No data or a code other than 1 starts a fresh broadcast right away, without limit
            // checks from this response.
            if (data == null || data.getCode() != 1) {
                startLiveTimer(true);
                showLoadingMessage(R.string.submitting_data);
                changeLiveState("1");
                return;
            }
            // Limit and running state are stored before branching; the timer's message 1 reads
            // both.
            timeLimitSeconds = data.getTimeLimitSeconds() == null ? 0 : data.getTimeLimitSeconds();
            isStarted = "1".equals(data.getStatus());
            timeLimitType = data.getTimeLimitType();

            if (isStarted) {
                if (timeLimitType != 0) {
                    showTimeLimitDialog();
                } else {
                    // First start asks for confirmation; after a pause the broadcast resumes at
                    // once with a new start time and a reset duration.
                    if (pausedAt == null) {
                        showStartDialog("1");
                    } else {
                        startTime = new Date();
                        startLiveTimer(true);
                        showLoadingMessage(R.string.submitting_data);
                        changeLiveState("1");
                    }
                }
            } else {
                startLiveTimer(true);
                showLoadingMessage(R.string.submitting_data);
                changeLiveState("1");
            }
        }

    }

    /**
     * Redraws the list; if the removed user was on the main screen, the host takes it back and a
     * hint is shown.
     */
    @Override
    public void onMemberRemoved(String userId, int reason) {
        thumbAdapter.notifyDataSetChanged();
        if (userId.equals(screenClientId)) {
            setScreenUser(getCurrentUserId());
            showShortToastResAlt(R.string.live_taget_user_quit_room_hint);
        }
    }

    @Override
    public void onMemberAdded(String userId) {
        thumbAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAudioAvailable(String clientId) {

    }

    /**
     * Message 0 is the one-second duration tick. Message 1, the ten-second limit check, is only
     * scheduled when the server reported the broadcast as running. reset zeroes the duration,
     * clears pending messages and stores a new start date through DateUtils.
     */
    public void startLiveTimer(boolean reset) {
        if (reset) {
            resetTimer();
            DateUtils.setStartTime(getActivity(), new Date());
        }
        if (isStarted) {
            timerHandler.sendEmptyMessageDelayed(1, 10000);
        }
        timerHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Stores and broadcasts the new status first. For "1" it only asks the session service to
     * start and returns; the local switch happens later through dispatchResponse or the start
     * dialog. Pause and stop stamp pausedAt, stop the timers and, when running, stop the session.
     * Statuses other than "1" end with changeLiveState.
     */
    public void updateLiveStatus(String status) {
        liveStatus = status;
        // 7: live status update
        LiveRoomData.LiveCommand stateCmd = newCommand(7);

        stateCmd.status = status;
        sendCommand(stateCmd.toJson());

        switch (status) {
            case "1":
                getLiveService().startSession(liveSessionId, messageType, getCurrentUserId(), createResponseListener());
                return;
            case "2":
            case "6":
                pausedAt = new Date();
                cancelTimers();
                if (isStarted) {
                    getLiveService().stopSession(liveSessionId, messageType, getCurrentUserId(), createResponseListener());
                }
                break;
        }

        showLoadingMessage(R.string.submitting_data);
        changeLiveState(status);
    }

    /**
     * Index of the user in the proxy's member order, which is also the thumb list order; -1 when
     * absent.
     */
    public int getUserPosition(String clientId) {
        return liveRoomManager.indexOfUser(clientId);
    }

    boolean isCurrentUser(String userId) {
        return getCurrentUserId().equals(userId);
    }

    /**
     * Empty text is ignored and leaves the field as is; otherwise the field is cleared before the
     * reply is sent to the room.
     */
    public void sendReply(String content) {
        if (StringUtils.isEmpty(content)) {
            return;
        }
        replyEdit.setText("");
        liveRoomManager.sendReply(content, liveId);
    }

    /**
     * Every room command goes through sendMessage with message type 2.
     */
    public void sendCommand(String json) {
        liveRoomManager.sendMessage(2, json);
    }

    /**
     * Shows the local view for the host and the remote view for anyone else, then announces the
     * new screen user to the room.
     */
    protected void setScreenUser(String clientId) {
        screenClientId = clientId;
        localVideoShown = clientId.equals(getCurrentUserId());
        mainVideoView.setVisibility(clientId.equals(getCurrentUserId()) ? View.VISIBLE : View.GONE);
        otherVideoView.setVisibility(!clientId.equals(getCurrentUserId()) ? View.VISIBLE : View.GONE);

        if (getCurrentUserId().equals(clientId)) {
            // Host selected while only the local view holds a user: returns before restarting
            // views and before the announcement below.
            if (otherVideoView.getUserId() == null && mainVideoView.getUserId() != null) {
                return;
            }
            if (StringUtils.isNotEmpty(otherVideoView.getUserId())) {
                liveRoomManager.startRemoteView(otherVideoView, otherVideoView.getUserId());
            }
            // localVideoShown tells onVideoAvailable which view to restart when the screen
            // user's video comes back.
            localVideoShown = true;
            liveRoomManager.startLocalPreview(mainVideoView, 0);

        }
        sendScreenClientId();
    }

    /**
     * Window flags and landscape orientation are set before super. The proxy is created here,
     * after onViewCreated has built thumbAdapter, since the adapter's data comes from the proxy.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onActivityCreated(savedInstanceState);

        ensureHandler();

        liveRoomManager = new TencentTrtcProxy(this, groupNumber);

        PermissionHelper perm = PermissionHelper.getInstance();
        perm.setShowRationale(true);
        perm.request(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);

        // The adapter works on the proxy's member id list, so later member changes only need
        // notifyDataSetChanged.
        thumbAdapter.setNewData(liveRoomManager.getMemberIds());

        liveRoomManager.loadReplies(liveId, null);

        // Header clock: maps each one-second tick to the current time and updates the title on the
        // main thread.
        timerDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .map(new Function<Long, String>() {
                    @Override
                    public String apply(Long aLong) {
                        return DateUtils.getCurrentTime();
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        currentTime = s;
                        refreshHeader();
                    }
                });

        drawerLayout.openDrawer(Gravity.RIGHT);

        // Without a stored session id for this user and group the console closes itself.
        String sessionId = Utility.getSessionId(getActivity(), getCurrentUserId(), groupNumber);
        if (StringUtils.isEmpty(sessionId)) {
            closeSelf();
            return;
        }
        liveSessionId = sessionId;
    }

    /**
     * Sends one command 8 per toggle, with the changed flag and an action of 8 for raise hand, 10
     * for replies and 9 for danmaku. The danmaku toggle also shows or hides the overlay locally.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();

        // 8: settings change command
        LiveRoomData.LiveCommand command = newCommand(8);

        int action = 8;
        if (id == R.id.raise_hand_cb) {
            command.allowHand = isChecked;
        } else if (id == R.id.reply_cb) {
            action = 10;
            command.allowReply = isChecked;
        } else if (id == R.id.danma_cb) {
            command.allowBarrage = isChecked;
            danmuView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            action = 9;
        }

        command.action = action;
        sendCommand(command.toJson());
    }

    /**
     * The three state buttons pass their tag ("1", "2" or "6") to updateLiveStatus. Clicks on the
     * place row are consumed and do nothing.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.live_place == id) {
            return;
        } else if (R.id.console_btn == id || R.id.user_btn == id || R.id.evaluation_btn == id) {
            updateTabSelection(id);
        } else if (R.id.start_live == id || R.id.pause_live == id || R.id.stop_live == id) {
            updateLiveStatus(String.valueOf(v.getTag()));
        } else if (R.id.reply_send == id) {
            sendReply(replyEdit.getText().toString());
        } else if (R.id.right_area_control == id) {
            drawerLayout.openDrawer(Gravity.RIGHT);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Reads the extras written by newIntent; getArguments must be set before this runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        liveName = bundle.getString("name");
        liveId = bundle.getString("id");
        messageType = bundle.getString("message_type");
    }

    /**
     * Persists the last known status, sends command 6 to the room, then releases the danmaku,
     * room, clock and timers. Dialogs are closed and cleared so none outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (StringUtils.isNotEmpty(liveStatus)) {
            MessageService.updateLiveStatus(getActivity(), null, groupNumber, liveId, getCurrentUserId(), liveStatus);
        }

        sendCommand(newCommand(6).toJson());

        danmakuManager.release();
        danmuView.release();
        liveRoomManager.release();
        timerDisposable.dispose();
        cancelTimers();

        if (startDialog != null) {
            if (startDialog.isShowing()) {
                startDialog.dismiss();
            }
            startDialog = null;
        }
        if (timeLimitDialog != null) {
            if (timeLimitDialog.isShowing()) {
                timeLimitDialog.dismiss();
            }
            timeLimitDialog = null;
        }
        if (timeTipDialog != null) {
            if (timeTipDialog.isShowing()) {
                timeTipDialog.dismiss();
            }
            timeTipDialog = null;
        }
        if (finishDialog != null) {
            if (finishDialog.isShowing()) {
                finishDialog.dismiss();
            }
            finishDialog = null;
        }
    }

    /**
     * Uses the id of the last, oldest reply as the paging cursor. An empty list or a reply without
     * an id loads from the start with a null cursor.
     */
    @Override
    public void onLoadMoreRequested() {
        List<Reply> replies = replyAdapter.getData();
        String lastReplyId = null;

        if (Utility.isNotEmpty(replies)) {
            Long id = replies.get(replies.size() - 1).getId();
            if (id != null) {
                lastReplyId = String.valueOf(id);
            }
        }

        liveRoomManager.loadReplies(liveId, lastReplyId);
    }

    /**
     * Builds both adapters before onActivityCreated needs them and binds every control to this
     * fragment. Only the tags set here link the start, pause and stop buttons to statuses "1", "2"
     * and "6".
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainVideoView = (TXCloudVideoView) view.findViewById(R.id.main_video_view);
        otherVideoView = (TXCloudVideoView) findViewInRoot(R.id.other_video_view);
        consoleArea = findViewInRoot(R.id.console_area);

        rightAreaList = (RecyclerView) view.findViewById(R.id.right_area_rv);
        rightAreaList.setLayoutManager(new LinearLayoutManager(getActivity()));

        replyAdapter = new ReplyListAdapter();
        replyAdapter.setOnLoadMoreListener(this, rightAreaList);

        thumbAdapter = new VideoThumbAdapter();
        thumbAdapter.setOnItemClickListener(itemClickListener);
        thumbAdapter.setOnItemChildClickListener(itemChildClickListener);

        titleView = (TextView) findViewInRoot(R.id.title);
        consoleBtn = findViewInRoot(R.id.console_btn);
        consoleBtn.setSelected(true);
        userBtn = findViewInRoot(R.id.user_btn);
        evaluationBtn = findViewInRoot(R.id.evaluation_btn);
        userWarnView = findViewInRoot(R.id.user_warn);

        TextView locationText = (TextView) findViewInRoot(R.id.live_place_value);
        liveTitleView = (TextView) findViewInRoot(R.id.live_title);
        liveTimeView = (TextView) findViewInRoot(R.id.live_time);

        startLiveView = (ImageView) findViewInRoot(R.id.start_live);
        startLiveView.setTag("1");

        pauseLiveView = (ImageView) findViewInRoot(R.id.pause_live);
        pauseLiveView.setTag("2");

        stopLiveView = (ImageView) findViewInRoot(R.id.stop_live);
        drawerLayout = (DrawerLayout) findViewInRoot(R.id.drawer_layout);
        stopLiveView.setTag("6");

        replyArea = findViewInRoot(R.id.reply_area);
        replyEdit = (EditText) findViewInRoot(R.id.reply_edit);

        rightAreaControl = findViewInRoot(R.id.right_area_control);
        rightAreaControl.setOnClickListener(this);

        findViewInRoot(R.id.reply_send).setOnClickListener(this);

        replyCheckBox = (CheckBox) findViewInRoot(R.id.reply_cb);
        raiseHandCheckBox = (CheckBox) findViewInRoot(R.id.raise_hand_cb);

        danmaCheckBox = (CheckBox) findViewInRoot(R.id.danma_cb);
        findViewInRoot(R.id.live_place).setOnClickListener(this);

        liveingStateView = findViewInRoot(R.id.state_liveing);
        recingStateView = findViewInRoot(R.id.state_recing);
        danmuView = (DanMuView) findViewInRoot(R.id.danmaku_container_room);
        // The danmaku view is prepared with a random speed controller before the manager attaches
        // to it.
        danmuView.prepare(new com.anbetter.danmuku.control.speed.RandomSpeedController());
        danmakuManager = new DanmakuManager(getActivity());
        danmakuManager.attach(danmuView);

        consoleBtn.setOnClickListener(this);
        userBtn.setOnClickListener(this);
        evaluationBtn.setOnClickListener(this);

        startLiveView.setOnClickListener(this);
        pauseLiveView.setOnClickListener(this);
        stopLiveView.setOnClickListener(this);

        replyCheckBox.setOnCheckedChangeListener(this);
        raiseHandCheckBox.setOnCheckedChangeListener(this);
        danmaCheckBox.setOnCheckedChangeListener(this);

        // Focus is requested so the video view receives key events; back on it opens the quit
        // dialog instead of leaving at once.
        mainVideoView.setFocusable(true);
        mainVideoView.setFocusableInTouchMode(true);
        mainVideoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        showQuitDialog();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.live_console_fragment;
    }

    /**
     * Message 0 schedules itself again every second and adds 1000 ms to the duration. Message 1
     * checks the time limit every 10 seconds. cancelTimers removes both.
     */
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    sendEmptyMessageDelayed(0, 1000);
                    setLiveDuration(liveDuration + 1000);
                    break;
                case 1:
                    // Removes any queued check so only one message 1 is pending after
                    // rescheduling.
                    removeMessages(1);
                    int duration = DateUtils.diffSeconds(startTime, new Date());

                    // The tip shows once 10 seconds or fewer remain and the finish runs once no
                    // time remains. Both compare whole seconds from DateUtils.diffSeconds against
                    // timeLimitSeconds.
                    if (timeLimitSeconds > 0 && timeLimitSeconds - duration <= 0) {
                        onLiveFinished();
                        return;
                    } else if (timeLimitSeconds > 0 && timeLimitSeconds - duration <= 10) {
                        showLiveTimeTipDialog();
                    }
                    sendEmptyMessageDelayed(1, 10000);
                    break;
            }
        }
    };

    /**
     * Handles the kick, mic and hand buttons of a member row. Kick works in any state; the other
     * buttons need status "1".
     */
    BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            int id = view.getId();

            if (!"1".equals(liveStatus) && id != R.id.kick) {
                showShortToastResAlt(R.string.live_can_not_operate_hint);
                return;
            }

            String clientId = thumbAdapter.getItem(position);

            if (id == R.id.kick) {
                showLoadingMessage(R.string.submitting_data);
                // Removes the user locally first, then tells that client with command 2.
                liveRoomManager.onUserExit(clientId, 0);
                LiveRoomData.LiveCommand exitCmd = newCommand(2);
                exitCmd.toClientId = clientId;
                sendCommand(exitCmd.toJson());
                dismissLoadingDialog();
            } else if (id == R.id.mic_status) {
                LiveRoomData.LiveUserInfo userInfo = liveRoomManager.getUserInfo(clientId);
                // at most 8 microphones may be opened
                if (micOpenCount >= 8 && !userInfo.isMicOn()) {
                    showShortToastResAlt(R.string.live_mic_max_count_hint);
                    return;
                }
                micOpenCount = userInfo.isMicOn() ? (micOpenCount - 1) : (micOpenCount + 1);
                setUserMute(clientId, userInfo.isMicOn());
            } else if (id == R.id.declare_status) {
                LiveRoomData.LiveUserInfo userInfo = liveRoomManager.getUserInfo(clientId);
                // Clears the raised-hand mark after the host handles it.
                userInfo.setDeclareStatus(false);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Tapping a member row while live moves that user onto the main screen.
     */
    BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            if (!"1".equals(liveStatus)) {
                showShortToastResAlt(R.string.live_can_not_operate_hint);
                return;
            }
            switchToUser(thumbAdapter.getItem(position));
        }
    };

    /**
     * Removes both pending duration and limit messages; neither timer runs until startLiveTimer
     * schedules them again.
     */
    public void cancelTimers() {
        timerHandler.removeMessages(0);
        timerHandler.removeMessages(1);
    }

    /**
     * Zeroes the shown duration and stops both timers.
     */
    public void resetTimer() {
        setLiveDuration(0);
        cancelTimers();
    }

    /**
     * Built once and reused. Confirming stops the session if the server reported it running, then
     * leaves through the activity's back handling.
     */
    public void showQuitDialog() {
        if (quitDialog == null) {
            quitDialog = CustomDialog.builder(getActivity()).build();
            quitDialog.setMessage(R.string.quit_live_hint);
            quitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isStarted) {
                        getLiveService().stopSession(liveSessionId, messageType, getCurrentUserId(), createResponseListener());
                    }
                    getActivity().onBackPressed();
                }
            });
            quitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    quitDialog.dismiss();
                }
            });
        }
        quitDialog.show();
    }

    /**
     * Command 1 tells the room which client is on the main screen; it can be null if no screen
     * user was set.
     */
    protected void sendScreenClientId() {
        // 1: main screen update
        LiveRoomData.LiveCommand command = newCommand(1);
        command.screenClientId = screenClientId;
        sendCommand(command.toJson());
    }

    /**
     * Every command carries the live id, so receivers can match it to this broadcast.
     */
    public LiveRoomData.LiveCommand newCommand(int command) {
        return new LiveRoomData.LiveCommand(command, liveId);
    }

    /**
     * Rows for member ids; the name falls back to the raw client id when the proxy has no info for
     * it.
     */
    public class VideoThumbAdapter extends BaseQuickAdapter<String, BaseRVHolderWrapper> {

        public VideoThumbAdapter() {
            super(R.layout.item_video_thumb);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, String clientId) {
            String name = clientId;
            String avatar = null;

            LiveRoomData.LiveUserInfo userInfo = liveRoomManager.getUserInfo(clientId);
            if (userInfo != null) {
                name = userInfo.userName;
                avatar = userInfo.avatar;
                ImageLoader.display(getActivity(), avatar, (ImageView) helper.getView(R.id.avatar));
            }

            helper.setText(R.id.user_name, StringUtils.nullToEmpty(name));
            // setGone shows the playing mark only on the current screen user's row.
            helper.setGone(R.id.playing_status, clientId.equals(screenClientId));
            // Kick and mic buttons are hidden (not removed) on the host's own row.
            helper.setVisible(R.id.kick, !getCurrentUserId().equals(clientId));
            helper.setVisible(R.id.mic_status, !getCurrentUserId().equals(clientId));
            helper.setGone(R.id.declare_status, userInfo == null ? false : Utility.booleanOrDefault(userInfo.declareStatus, false));
            helper.setImageResource(R.id.mic_status, (userInfo != null && userInfo.isMicOn())
                    ? R.drawable.ic_video_metting_mic_open
                    : R.drawable.ic_video_metting_mic_close);

            // These registrations route the three row buttons to itemChildClickListener.
            helper.addOnClickListener(R.id.kick);
            helper.addOnClickListener(R.id.mic_status);
            helper.addOnClickListener(R.id.declare_status);
        }
    }

    /**
     * Reply rows show "name：" in the tag color followed by the content.
     */
    public class ReplyListAdapter extends BaseQuickAdapter<Reply, BaseRVHolderWrapper> {

        public ReplyListAdapter() {
            super(R.layout.video_meeting_reply_item);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, Reply item) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(item.getFromUserName() + "：");
            // The span covers only the name and colon; EXCLUSIVE_EXCLUSIVE keeps the content
            // appended next from taking the color, so it uses the white text color set below.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(LiveConsoleFragment.this.getContext().getResources().getColor(R.color.model_essay_tag_select_color)), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(item.getContent());

            helper.setText(R.id.reply_content, spannableStringBuilder);
            helper.setTextColor(R.id.reply_content, LiveConsoleFragment.this.getResources().getColor(R.color.white));
        }
    }

}
