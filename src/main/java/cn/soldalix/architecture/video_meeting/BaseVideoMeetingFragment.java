/*
 * Shared screen for a video meeting: a large main video, a small self video, and a right-hand
 * panel whose RecyclerView shows either the members or the chat replies. All media and messaging
 * go through a GroupChatView controller, a TencentTrtcProxy created in onViewCreated, which calls
 * back into this fragment as a TrtcViewCallback. Startup runs in this order: onCreate reads the
 * intent arguments, onViewCreated builds the views and the controller, the permission grant
 * triggers loadMeetingUsers, and onRoomJoined ends the loading state. Who fills the main video is
 * decided in showUserVideo; when the current user is the host, each change is broadcast as command
 * 1, which subclasses act on in onCustomCmd.
 */
package cn.soldalix.architecture.video_meeting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.liveroom.GroupChatView;
import cn.soldalix.groups.liveroom.TencentTrtcProxy;
import cn.soldalix.groups.liveroom.callback.TrtcViewCallback;
import cn.soldalix.groups.logic.MessageLoaderHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.LiveRoomData;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.BackgroundHelper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.SpacingItemDecoration;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses set the role: getDefaultTab and isSplitLayout choose the first tab and whether the
 * tab bar shows, and onCustomCmd receives the commands the controller delivers.
 */
@FragmentName("BaseVideoMeetingFragment")
public abstract class BaseVideoMeetingFragment extends BaseFragment implements TrtcViewCallback<LiveRoomData.CustomCmdBody>, RadioGroup.OnCheckedChangeListener {

    protected RecyclerView recyclerView;
    /**
     * Member adapters are created lazily by getCurrentAdapter: thumbnails while getMemberCount is
     * above zero, video rows otherwise.
     */
    VideoListAdapter videoAdapter;
    ReplyListAdapter replyAdapter;
    private VideoThumbAdapter thumbAdapter;
    protected RadioGroup tabGroup;
    protected TextView roomNameView;
    private View replyRoot;
    protected String meetingName;
    protected String groupNumber;
    protected String hostUserId;
    /**
     * Created in onViewCreated and released in onDestroy. Every media and message call goes
     * through it, so none of them may run before the view exists.
     */
    protected GroupChatView controller;
    private EditText replyEdit;
    private View contentArea;
    private ImageView micStatusIcon;
    protected TXCloudVideoView selfVideoView;
    /**
     * Its user id records who fills the main area. It is "0" after closeMainVideo, and it is
     * compared with member ids in both adapters to mark the playing row.
     */
    protected TXCloudVideoView mainVideoView;
    private View fullScreenButton;
    private boolean isFullScreen;
    private View rightArea;
    private TextView mainUserName;
    /**
     * Set by openMainVideo and cleared by closeMainVideo. It lets an attendant ignore a repeated
     * host command while the host's stream is already forced onto the main view.
     */
    private boolean isMainVideoOverridden;
    protected String meetingId;
    private View playingMask;
    /**
     * Mic state as last chosen through setMicEnabled. updateMicState leaves it alone, so
     * showUserVideo can open or close the mic for the current view without losing this choice.
     */
    private boolean isMicEnabled;

    /**
     * Stores the meeting in extras under the same keys that onCreate reads; a key changed on only
     * one side leaves that field null. The fragment argument picks the subclass, so one builder
     * serves both roles.
     */
    public static Intent createIntent(Context context, String meetingName, String meetingCreatorId, String groupNumber, String objectId, Class fragment) {
        Intent intent = newIntent(context, fragment);
        NormalActivity.prepareIntent(intent);
        intent.putExtra("name", meetingName);
        intent.putExtra("id", objectId);
        intent.putExtra("messaeg_from_user_id", meetingCreatorId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PermissionHelper permissionHelper = PermissionHelper.getInstance();
        permissionHelper.setRequired(true);
        // Loading starts only from the grant callback onPermissionsGranted, so nothing loads until
        // audio and camera are both granted.
        permissionHelper.requestPermissions(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /**
     * Tapping a member row moves that member onto the main video.
     */
    BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            String userId = (String) adapter.getItem(position);
            // A tap on the user already on the main video does nothing.
            if (!userId.equals(mainVideoView.getUserId())) {
                // The old main user's row is rebound so its playing marker clears. nullToEmpty
                // keeps null out of indexOfUser when no user is set.
                int index1 = indexOfUser(StringUtils.nullToEmpty(mainVideoView.getUserId()));
                if (index1 >= 0) {
                    getCurrentAdapter().notifyItemChanged(index1);
                }
                int index = indexOfUser(userId);
                // Only a row still on screen gets setViewDescription; a scrolled-away row has no
                // holder and is skipped.
                BaseViewHolder viewHolder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null) {
                    controller.setViewDescription(viewHolder.getView(R.id.video_view), userId);
                }
                BaseVideoMeetingFragment.this.showProgress(R.string.loading_data);
                // After a fixed 1000 ms under a progress dialog, the switch happens and the new
                // row is rebound as playing. Both indexes were taken before the delay.
                mainVideoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseVideoMeetingFragment.this.hideProgress();
                        showUserVideo(userId);
                        if (index >= 0) {
                            getCurrentAdapter().notifyItemChanged(index);
                        }
                    }
                }, 1000);
            }
        }
    };

    BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            int id = view.getId();
            // Kick: the user is dropped locally first, then command 2 with their id tells their
            // client to leave. The progress dialog is hidden right after sending, not on any
            // reply.
            if (id == R.id.kick) {
                BaseVideoMeetingFragment.this.showProgress(R.string.submitting_data);
                String userId = String.valueOf(getCurrentAdapter().getItem(position));
                controller.onUserExit(userId, 0);
                LiveRoomData.CustomCmd command = new LiveRoomData.CustomCmd(String.valueOf(meetingId), 2, userId);
                sendCommand(2, command.toJson());
                hideProgress();
            } else if (id == R.id.mic_status) {
                String userId = (String) adapter.getItem(position);
                LiveRoomData.LiveUserInfo userInfo = controller.getUserInfo(userId);
                if (userInfo == null) {
                    return;
                }
                // The stored mic state is toggled first, so the row redraws with the new icon and
                // the command carries the new value: mute is true exactly when the mic is now
                // closed.
                userInfo.setMicOpen(!userInfo.isMicOpen());
                adapter.notifyItemChanged(position);
                LiveRoomData.CustomCmdBody customCmdBody = new LiveRoomData.CustomCmdBody();
                // Long.valueOf throws NumberFormatException for a member id that is not numeric.
                customCmdBody.userId = Long.valueOf(userId);
                customCmdBody.mute = !userInfo.isMicOpen();
                LiveRoomData.CustomCmd command = new LiveRoomData.CustomCmd(meetingId, 3, customCmdBody);
                sendCommand(2, command.toJson());
            } else if (id == R.id.declare_status) {
                String userId = (String) adapter.getItem(position);
                // Clears the flag that command 4 set, so the marker hides on the next bind.
                controller.getUserInfo(userId).setDeclareStatus(false);
                adapter.notifyItemChanged(position);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The screen is forced to landscape. Arguments are required here, and the meeting id must
        // be numeric for loadMeetingUsers.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        groupNumber = arguments.getString("group_number");
        hostUserId = arguments.getString("messaeg_from_user_id");
        meetingName = arguments.getString("name");
        meetingId = arguments.getString("id");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // controller exists only after onViewCreated, so this relies on the view having been
        // created.
        controller.release();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller gets this fragment as its callback and the group number from the
        // arguments.
        controller = new TencentTrtcProxy(this, groupNumber);

        selfVideoView = (TXCloudVideoView) findViewInRoot(R.id.self_video_view);
        mainVideoView = (TXCloudVideoView) findViewInRoot(R.id.main_video_view);
        recyclerView = ((RecyclerView) findViewInRoot(R.id.rv));
        micStatusIcon = (ImageView) findViewInRoot(R.id.mic_status);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Item video views of type 0 are kept out of the recycle pool
        RecyclerView.RecycledViewPool recycledViewPool = recyclerView.getRecycledViewPool();
        recycledViewPool.setMaxRecycledViews(0, 0);
        // Items are spaced by 2 dp, converted to pixels for this display.
        recyclerView.addItemDecoration(new SpacingItemDecoration(KeyboardUtils.dpToPx(getActivity(), 2.0F)));
        tabGroup = (RadioGroup) findViewInRoot(R.id.rg);
        // Only split layouts show the member and reply tabs.
        tabGroup.setVisibility(isSplitLayout() ? View.VISIBLE : View.GONE);
        roomNameView = (TextView) findViewInRoot(R.id.room_name);
        playingMask = findViewInRoot(R.id.playing_mask);
        View ic_back = findViewInRoot(R.id.ic_back);
        ic_back.setOnClickListener(this);
        roomNameView.setText(StringUtils.nullToEmpty(meetingName));
        replyRoot = findViewInRoot(R.id.reply_root);
        replyEdit = (EditText) findViewInRoot(R.id.reply_edit);
        findViewInRoot(R.id.reply_send).setOnClickListener(this);

        contentArea = findViewInRoot(R.id.content_area);
        fullScreenButton = view.findViewById(R.id.full_screen);

        BackgroundHelper.BackgroundBuilder builder = BackgroundHelper.builder();
        builder.target(fullScreenButton);
        builder.useRoundRect();
        builder.cornerRadius(R.dimen.oval_corner);
        builder.color(R.color.full_screen_bg_color);
        builder.apply();

        BackgroundHelper.BackgroundBuilder builder1 = BackgroundHelper.builder();
        builder1.target(micStatusIcon);
        builder1.useRoundRect();
        builder1.cornerRadius(R.dimen.oval_corner);
        builder1.color(R.color.full_screen_bg_color);
        builder1.apply();

        fullScreenButton.setOnClickListener(this);
        rightArea = findViewInRoot(R.id.right_area);
        mainUserName = (TextView) findViewInRoot(R.id.main_user_name);

        BackgroundHelper.BackgroundBuilder builder2 = BackgroundHelper.builder();
        builder2.target(mainUserName);
        builder2.useRoundRect();
        builder2.cornerRadius(R.dimen.map_view_rounded);
        builder2.color(R.color.full_screen_bg_color);
        builder2.apply();

        tabGroup.setOnCheckedChangeListener(this);
        // check triggers onCheckedChanged, which installs the first adapter: a default of 1 opens
        // the member list, and any other value opens the replies.
        tabGroup.check(getDefaultTab() == 1 ? R.id.user_btn : R.id.evaluation_btn);
    }

    public int getDefaultTab() {
        // By default the reply tab opens.
        return 2;
    }

    public void onCustomCmd(int id, LiveRoomData.CustomCmdBody cmd, String srcUserId) {
    }

    /**
     * Picks the adapter from the live member count and creates each one once, filled with
     * getMemberIds at that moment. Later membership changes reach it only through notify calls
     * from subclasses such as CompereVideoMeetingFragment.
     */
    protected BaseQuickAdapter getCurrentAdapter() {
        if (controller.getMemberCount() > 0) {
            if (thumbAdapter == null) {
                thumbAdapter = new VideoThumbAdapter();
                thumbAdapter.setOnItemChildClickListener(onItemChildClickListener);
                thumbAdapter.setOnItemClickListener(onItemClickListener);
                thumbAdapter.setNewData(controller.getMemberIds());
            }
            return thumbAdapter;
        } else {
            if (videoAdapter == null) {
                videoAdapter = new VideoListAdapter();
                videoAdapter.setOnItemChildClickListener(onItemChildClickListener);
                videoAdapter.setOnItemClickListener(onItemClickListener);
                videoAdapter.setNewData(controller.getMemberIds());
            }
            return videoAdapter;
        }
    }

    protected void loadMeetingUsers() {
        showProgress(R.string.loading_data);
        // parseInt throws NumberFormatException for a null or non-numeric meeting id. The progress
        // dialog shown above stays until onRoomJoined hides it.
        int groupId = Integer.parseInt(meetingId);
        controller.updateCounts(groupId, 0, 21);
    }

    @Override
    public void onMembersLoaded() {

    }

    @Override
    public void onReplyAdded(Reply reply) {
        // New replies go in at position 0, above the existing ones.
        getReplyAdapter().addData(0, reply);
    }

    @Override
    public void onRepliesLoaded(List<Reply> replies, boolean hasMore, Integer resultTotalCount) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        loadMeetingUsers();
    }

    @Override
    public void onStatistics(TRTCStatistics statistics) {
        // Warns when either upload or download loss reaches 50; for example, upLoss 50 with
        // downLoss 0 already shows the hint.
        if (statistics.upLoss >= 50 || statistics.downLoss >= 50) {
            showToast(R.string.video_meeting_weak_neak_hint);
        }
    }

    @Override
    public void onVideoAvailable(String userId, boolean isMute) {

    }

    @Override
    public void onRoomJoined() {
        hideProgress();
    }

    @Override
    public void onSubStreamAvailable(String userId, boolean isMute) {

    }

    @Override
    public void onAudioAvailable(String userId) {

    }

    @Override
    public void onMemberAdded(String userId) {

    }

    @Override
    public void onMemberRemoved(String userId, int index) {
        controller.setViewDescription(null, userId);
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
        // Full screen hides the right-hand panel; toggling again brings it back.
        rightArea.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
    }

    public void setMicEnabled(boolean enable) {
        isMicEnabled = enable;
        // Unlike updateMicState, this also records the choice in isMicEnabled.
        updateMicState(enable);
    }

    /**
     * Drives only the controller and the icon: true calls reload and false calls clearItems.
     * isMicEnabled is left untouched, which showUserVideo relies on.
     */
    public void updateMicState(boolean enable) {
        GroupChatView controller = this.controller;
        if (enable) {
            controller.reload();
        } else {
            controller.clearItems();
        }
        micStatusIcon.setImageResource(enable ? R.drawable.ic_video_metting_mic_open : R.drawable.ic_video_metting_mic_close);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        BaseQuickAdapter adapter;
        // The member tab hides the reply input and clears the panel background; the reply tab
        // brings both back.
        if (checkedId == R.id.user_btn) {
            adapter = getCurrentAdapter();
            replyRoot.setVisibility(View.GONE);
            contentArea.setBackgroundResource(R.color.transparent);
        } else {
            adapter = getReplyAdapter();
            replyRoot.setVisibility(View.VISIBLE);
            contentArea.setBackgroundResource(R.drawable.bg_vvision_reply_area);
        }
        recyclerView.setAdapter(adapter);
    }

    private BaseQuickAdapter getReplyAdapter() {
        if (replyAdapter == null) {
            replyAdapter = new ReplyListAdapter();
            // Replies are loaded once, on first use, from the replies content URI for this meeting
            // and the current user; later ones arrive through onReplyAdded.
            ArrayList<Reply> list = MessageLoaderHelper.loadReplies(getActivity(), ContentUris2.Replies.CONTENT_URI, String.valueOf(meetingId), getCurrentUserId(), false);
            replyAdapter.setNewData(list);
        }
        return replyAdapter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ic_back) {
            goBack();
        } else if (id == R.id.reply_send) {
            String text = replyEdit.getText().toString();
            // Empty input shows a hint instead of sending. After a send, the field is cleared and
            // the keyboard closed.
            if (!StringUtils.isEmpty(text)) {
                controller.sendMessage(text, String.valueOf(meetingId));
                replyEdit.setText("");
                KeyboardUtils.hideSoftInput(getActivity(), replyEdit);
            } else {
                showToast(R.string.reply_footer_panel_hint_text);
            }
        } else if (id == R.id.full_screen) {
            setFullScreen(!isFullScreen);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Forces a user onto the main view without the row updates or broadcast of showUserVideo. The
     * override flag stays set until closeMainVideo.
     */
    public void openMainVideo(String userId) {
        isMainVideoOverridden = true;
        controller.setViewText(mainVideoView, userId);
        mainVideoView.setUserId(userId);
    }

    public void closeMainVideo(String userId) {
        isMainVideoOverridden = false;
        controller.setViewHint(mainVideoView, userId);
        // "0" marks an empty main view. sendCurrentUser then broadcasts "0", which an attendant
        // answers by showing the host's stream.
        mainVideoView.setUserId("0");
    }


    protected void sendCurrentUser() {
        // Command 1 carries the main view's user id, and attendants move that user onto their own
        // main view.
        LiveRoomData.CustomCmd command = new LiveRoomData.CustomCmd(meetingId, 1,
                mainVideoView.getUserId());
        sendCommand(2, command.toJson());
    }

    /**
     * Main switch for the main video. Showing yourself moves the local preview into the main view
     * and masks the self tile; showing someone else first restores the local preview if it held
     * the main view. The mic opens for self and closes for others, but only when setMicEnabled
     * left it off. Only a host updates list rows and broadcasts the result.
     */
    protected void showUserVideo(String userId) {
        String mainUserVideoUserId = mainVideoView.getUserId();
        if (getCurrentUserId().equals(userId)) {
            // If the user is already on the main view, nothing is done and nothing is broadcast.
            if (userId.equals(mainUserVideoUserId)) {
                return;
            }
            controller.showView(selfVideoView);
            playingMask.setVisibility(View.VISIBLE);
            if (isHost()) {
                int index = indexOfUser(mainUserVideoUserId);
                controller.setViewDescription(mainVideoView, mainUserVideoUserId);
                if (index >= 0) {
                    showProgress(R.string.loading_data);
                    // The old main user's row is rebound after 1000 ms, behind a progress dialog.
                    mainVideoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            getCurrentAdapter().notifyItemChanged(index);
                        }
                    }, 1000);
                }
            }
            controller.setViewResource(mainVideoView,1);
            if (!isMicEnabled) {
                updateMicState(true);
            }
        } else {
            if (getCurrentUserId().equals(mainUserVideoUserId)) {
                resetMainVideo();
            }
            if (isHost()) {
                int index = indexOfUser(mainUserVideoUserId);
                // The host records the new main user, then rebinds the old and new rows so the
                // playing markers move.
                mainVideoView.setUserId(userId);
                if (index >= 0) {
                    getCurrentAdapter().notifyItemChanged(index);
                }
                int newIndex = indexOfUser(userId);
                if (newIndex >= 0) {
                    getCurrentAdapter().notifyItemChanged(newIndex);
                }
            }
            // setViewTag is skipped when the same user is already shown there, so the stream is
            // not bound twice.
            if (!userId.equals(mainUserVideoUserId)) {
                controller.setViewTag(mainVideoView, userId);
            }
            if (!isMicEnabled) {
                updateMicState(false);
            }
        }
        updateUserName(userId);
        if (isHost()) {
            sendCurrentUser();
        }
    }

    /**
     * Undoes the self-on-main state: the main view shows again, the playing mask hides, and the
     * self view is set up as after joining.
     */
    public void resetMainVideo() {
        controller.showView(mainVideoView);
        playingMask.setVisibility(View.GONE);
        controller.setViewResource(selfVideoView, 1);
    }

    public boolean isHost() {
        // A null hostUserId gives false here, not an exception.
        return getCurrentUserId().equals(hostUserId);
    }

    public boolean isMainVideoOverriddenState() {
        return isMainVideoOverridden;
    }

    public void updateUserName(String userId) {
        LiveRoomData.LiveUserInfo userInfo = controller.getUserInfo(userId);
        if (userInfo != null) {
            // Falls back to the user id when there is no info or the name is empty.
            mainUserName.setText(StringUtils.defaultIfEmpty(userInfo.userName, userId));
        } else {
            mainUserName.setText(userId);
        }
    }

    public int indexOfUser(String userId) {
        return controller.indexOfUser(userId);
    }

    public void sendCommand(int id, String cmd) {
        controller.showMessage(id, cmd);
    }

    @Override
    protected int popBackStackSelf() {
        // Returns the layout resource of the meeting screen.
        return R.layout.video_meeting_fragment;
    }

    /**
     * Thumbnail rows without live video, used while getMemberCount is above zero.
     */
    public class VideoThumbAdapter extends BaseQuickAdapter<String, BaseRVHolderWrapper> {

        public VideoThumbAdapter() {
            super(R.layout.item_video_thumb);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, String userId) {
            // setGone(id, true) shows the view, so the playing marker appears only on the row of
            // the main view's user.
            helper.setGone(R.id.playing_status, userId.equals(mainVideoView.getUserId()));
            LiveRoomData.LiveUserInfo userInfo = controller.getUserInfo(userId);

            // Without user info the id is shown. With info, the name is used even when null, and
            // nullToEmpty turns that into empty text.
            String showName = userId;

            if (userInfo != null) {
                showName = userInfo.userName;
                ImageLoader.loadAvatar(getActivity(), userInfo.avatar, (ImageView) helper.getView(R.id.avatar));
            }
            helper.setText(R.id.user_name, StringUtils.nullToEmpty(showName));
            // Kick is offered only to the host and never on the host's own row. setVisible keeps
            // the space when the button is hidden.
            helper.setVisible(R.id.kick, isHost() && !getCurrentUserId().equals(userId));
            helper.setGone(R.id.declare_status, userInfo != null && userInfo.declareStatus);
            helper.setImageResource(R.id.mic_status, (userInfo != null && userInfo.isMicOpen()) ? R.drawable.ic_video_metting_mic_open : R.drawable.ic_video_metting_mic_close);
            // Registered child views are routed by id to onItemChildClickListener.
            helper.addOnClickListener(R.id.kick);
            helper.addOnClickListener(R.id.mic_status);
            helper.addOnClickListener(R.id.declare_status);
        }
    }

    /**
     * Rows that each hold a live video view, used while getMemberCount is zero.
     */
    public class VideoListAdapter extends BaseQuickAdapter<String, BaseRVHolderWrapper> {

        public VideoListAdapter() {
            super(R.layout.video_meeting_item);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, String userId) {
            TXCloudVideoView videoView = (TXCloudVideoView) helper.getView(R.id.video_view);
            // Binds only when the row's view holds another user and the user is not on the main
            // view. A rebind of the same user does not bind again, and the main user gets no
            // second view.
            if (!userId.equals(videoView.getUserId()) && !userId.equals(mainVideoView.getUserId())) {
                controller.setViewTag(videoView, userId);
            }
            videoView.invalidate();
            LiveRoomData.LiveUserInfo userInfo = controller.getUserInfo(userId);
            String showName = userInfo != null ? userInfo.userName : userId;
            helper.setGone(R.id.playing_mask, userId.equals(mainVideoView.getUserId()));
            helper.setText(R.id.user_name, StringUtils.nullToEmpty(showName));
            helper.setVisible(R.id.kick, isHost() && !getCurrentUserId().equals(userId));
            helper.setGone(R.id.declare_status, userInfo != null && userInfo.declareStatus);
            helper.setImageResource(R.id.mic_status, (userInfo != null && userInfo.isMicOpen()) ? R.drawable.ic_video_metting_mic_open : R.drawable.ic_video_metting_mic_close);
            helper.addOnClickListener(R.id.kick);
            helper.addOnClickListener(R.id.mic_status);
            helper.addOnClickListener(R.id.declare_status);


        }

        public void clearVideoView(int position) {
            View view = getViewByPosition(recyclerView, position, R.id.video_view);
            if(view != null){
                TXCloudVideoView videoView = (TXCloudVideoView) view;
                // Unbinds the video view of a row about to be removed; a row not laid out returns
                // null and is skipped.
                videoView.setUserId(null);
            }
        }
    }

    public boolean isSplitLayout() {
        // In the base layout the tab bar stays hidden.
        return false;
    }

    public class ReplyListAdapter extends BaseQuickAdapter<Reply, BaseRVHolderWrapper> {

        public ReplyListAdapter() {
            super(R.layout.video_meeting_reply_item);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, Reply item) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The name and the full-width colon are coloured. The span is set before the content
            // is appended and is exclusive at both ends, so the content stays plain; for "abc" the
            // span covers 0 to 4.
            builder.append(item.getFromUserName() + "：");
            builder.setSpan(new ForegroundColorSpan(BaseVideoMeetingFragment.this.getContext().getResources().getColor(R.color.model_essay_tag_select_color)), 0, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(item.getContent());
            helper.setText(R.id.reply_content, builder);
        }
    }
}
