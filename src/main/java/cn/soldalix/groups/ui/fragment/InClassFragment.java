/*
 * Runs one live class session: it reads a cached message list, keeps the supported entries and
 * shows each one as a page in a ViewPager. Pages can be praxis teacher or student pages, photos
 * with a doodle overlay, web pages, video or audio. The user whose id equals fromUserId becomes
 * the creator and drives the session through PainterEventManager sends: page dispatch, doodles,
 * clean, screen control, roll call and photo inserts. Other users follow those events. Session
 * events arrive as local broadcasts in VcActionReceiver, which forwards them as numbered messages
 * to a main-thread Handler; handleMessage applies them to views and pages. onCreate reads the
 * arguments, onViewCreated binds views, onActivityCreated builds the session from both, and
 * onDestroyView tears down receivers, dialogs, timers and the video view.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.architecture.vclib.AnalysisPanel;
import cn.soldalix.architecture.vclib.VcPraxisStudentFragment;
import cn.soldalix.architecture.vclib.VcPraxisTeacherFragment;
import cn.soldalix.architecture.vclib.dialog.OnlineCheckDialog;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.LinkUrls;
import cn.soldalix.groups.logic.MediaFileManager;
import cn.soldalix.groups.logic.MessageUris;
import cn.soldalix.groups.logic.PainterEventManager;
import cn.soldalix.groups.logic.RequestManager2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DictationContent;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.logic.transport.data.DoodleData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MediaUploadInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageSummary;
import cn.soldalix.groups.logic.transport.data.PraxisResponse;
import cn.soldalix.groups.logic.transport.data.User;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.InClassOnlineUsers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ChapterBarAdapter;
import cn.soldalix.groups.ui.adapter.CountPagerAdapter;
import cn.soldalix.groups.ui.adapter.HandMembersAdapter;
import cn.soldalix.groups.ui.adapter.InClassPagerAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.PaintPanelView;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.ui.view.VcClassPaletteView;
import cn.soldalix.groups.ui.view.VcDoodleView;
import cn.soldalix.groups.ui.view.video.IjkVideoView;
import cn.soldalix.groups.utils.AvatarPicker;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UrlUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.ui.comm_view.NoScrollViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The listener interfaces below route callbacks from the pager, palette, paint panel, doodle
 * views, option pickers, image picker, teacher praxis pages and the IJK video player to this one
 * instance. That is why onClick, handleMessage and onOptionSelected branch on view ids, message
 * codes and picker identity.
 */
@FragmentName("InClassFragment")
public class InClassFragment extends BaseResponseFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener, ConditionChecker, Handler.Callback,
        PaintPanelView.PaintChangeListener, VcDoodleView.DrawListener,
        OptionPicker.OnOptionSelectedListener, VcClassPaletteView.PaletteClickListener,
        AvatarPicker.AvatarUploadListener, AvatarPicker.AvatarPickListener, VcPraxisTeacherFragment.Callback,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {

    /**
     * Name of the cached MessageListResp file. onActivityCreated reads it with Utility.readCache
     * under the current user id, and the session pages are built from it.
     */
    private String cacheFileName;

    private String groupNumber;
    private String groupName;
    private String groupType;
    private String groupId;

    /**
     * Id of the session message. VcActionReceiver drops any event whose DoodleData msgId differs
     * from it. It is sent with every PainterEventManager request and is passed to child pages as
     * their parent id.
     */
    private String msgId;
    /**
     * Sender of the session message, taken from the arguments. When it equals the current user id
     * this fragment runs as creator; when it is empty onActivityCreated closes the fragment.
     */
    private String fromUserId;
    /**
     * Session pages that survive the filter in onActivityCreated; insertMessage also inserts into
     * it on the creator side. hasPhotoNeighbour, updateDoodleNav, onPageSelected and scrollToPage
     * index it with pager positions, and the chapter bar adapter displays it.
     */
    private List<Message> messages;
    /**
     * Last selected pager position, set by onPageSelected and scrollToPage. PraxisResultReceiver
     * compares a broadcast's position extra against it before toggling the submit button.
     */
    private int currentPosition = 0;

    private View switchTitleBar;
    private RecyclerView chapterBar;

    private ChapterBarAdapter chapterAdapter;
    private InClassPagerAdapter pagerAdapter;
    private ArrayList<Fragment> pageFragments;

    private NoScrollViewPager viewPager;

    /**
     * Screen-control value that the quit-switch buttons send. updateScreenControl flips it for the
     * creator: a received "off" stores "on" and any other value stores "off", so each send asks
     * for the opposite of the last known state. Starting from "off", the call in onActivityCreated
     * leaves "on" for the creator.
     */
    private String screenState = "off";

    private LoadingDialog exitDialog;
    private ProgressDialog progressDialog;
    private ProgressDialog loadingDialog;

    /**
     * Shared event manager obtained in onActivityCreated. Most sends are wrapped in
     * vcManager.execute(Runnable), so the network call runs wherever the manager executes its
     * tasks and not in the click or callback that triggered it.
     */
    private PainterEventManager vcManager;

    private String videoPath;

    /**
     * Registered once through getActivity().registerReceiver in registerPraxisReceiver and
     * released in onDestroyView.
     */
    private PraxisResultReceiver praxisReceiver;

    private RequestManager2 groupRequester;
    /**
     * Group relations for the online-user flow. dispatchResponse fills it from a network response
     * and handleMessage case 4 fills it from the cache. Once it is non-null, case 4 posts code 5
     * directly instead of loading again.
     */
    private List<GroupRelationInfo> groupRelations;

    /**
     * Set by the first exitClass call so that repeated taps or events start only one exit thread.
     */
    private boolean isExiting;

    /**
     * Main-thread handler with this fragment as its Callback. It is created only after the message
     * filter passes, so VcActionReceiver checks it for null before posting.
     */
    private Handler handler;
    private HandlerThread handlerThread;

    /**
     * Size of a 16:9 box that fits the screen, computed by computeVideoSize. Photo pages are laid
     * out at this size, and it goes with every dispatch and doodle send so that receivers can
     * scale the points.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Session data passed to the photo screen. showOnlineUsers stores the event that listed the
     * online users, and onAvatarUploaded creates or reuses it for a student's own photo.
     */
    private DoodleData vcData;

    private boolean isCreator;
    private boolean isDoodleMode;
    private boolean isChallengerMode;

    /**
     * Role string sent with every request: "1" once onActivityCreated finds this user is the
     * creator, otherwise "0".
     */
    private String role = "0";

    private View challengerModeRoot;
    private TextView redScoreView;
    private TextView greenScoreView;
    private VcPraxisStudentFragment challengeFragment;

    private View titleLeftButton;
    private View titleBarView;

    private View raiseHandRootView;

    /**
     * Created on the first raise-hand event a non-creator receives, then restarted for each later
     * one; cancelled in onDestroyView.
     */
    private HandRaiseTimer raiseHandTimer;
    private TextView raiseHandTimerView;

    private View handDisplayView;
    /**
     * Number of distinct users in handUsers. addHandUser shows the count label when it is above 1,
     * and the delete-hand button resets it to 0.
     */
    private int handCount;
    private List<User> handUsers;
    /**
     * String forms of the user ids in handUsers, used to skip repeated raise-hand events from the
     * same user.
     */
    private List<String> handUserIds;
    private TextView handPersonView;
    private View handMembersDetailView;

    private HandMembersAdapter handMembersAdapter;

    private MembersGridView membersGridView;

    private OptionPicker raiseHandDialog;

    private OptionPicker endPointDialog;

    private Button allowQuitButton;
    private ImageView quitSwitchView;
    private ImageView pickImageView;
    private AvatarPicker imagePicker;

    private ScaleFixedImageView backgroundView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView contentView;
    /**
     * Medals awarded to the current user during this session, one entry per medal event listing
     * this user; each one also adds an icon in addMedalIcon.
     */
    private List<CategoryResp.Category> medalCategories;
    private View medalView;
    private VcActionReceiver vcReceiver;
    private View timerRootView;
    private Chronometer timerView;
    private LoadingDialog rollCallDialog;
    private View prevButton;
    private View nextButton;
    private View resetVideoView;
    private IjkVideoView videoView;
    private View maskView;
    private LinearLayout evaluateRootLayout;
    private View evaluateHintView;
    private VcClassPaletteView palette;
    private View submitView;
    /**
     * Set around setCurrentItem calls driven by remote dispatch or photo inserts, so that
     * onPageSelected does not send a dispatch back for a page change it did not start.
     * onPageSelected clears it after reading it.
     */
    private boolean suppressPageCallback = false;
    private View openToolbarView;
    private View onlineRootView;

    private String userType;
    private String messageType;

    @Override
    protected boolean isNotNormalActivity() {
        return false;
    }

    @Override
    protected boolean supportsNotch() {
        return false;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.in_class, container, false);
    }

    /**
     * Binds views and click listeners. It relies on isChallengerMode and messageType, which
     * onCreate has already read from the arguments. The session content itself is built later, in
     * onActivityCreated.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBarView = view.findViewById(R.id.title_bar);
        titleLeftButton = view.findViewById(R.id.title_left_img_btn);
        titleLeftButton.setOnClickListener(this);

        challengerModeRoot = view.findViewById(R.id.challenger_mode_root);
        // The challenger header stays hidden and takes no clicks outside challenger mode. In
        // challenger mode a click on it opens the analysis panel through onClick.
        if (isChallengerMode) {
            challengerModeRoot.setVisibility(View.VISIBLE);
            challengerModeRoot.setOnClickListener(this);
        }

        redScoreView = (TextView) view.findViewById(R.id.team_red_score);
        greenScoreView = (TextView) view.findViewById(R.id.team_green_score);

        chapterBar = (RecyclerView) view.findViewById(R.id.chapter_bar);

        viewPager = (NoScrollViewPager) view.findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(this);

        onlineRootView = view.findViewById(R.id.online_root_view);
        onlineCountView = (TextView) view.findViewById(R.id.members_onlincount);
        onlineCountView.setOnClickListener(this);
        view.findViewById(R.id.members_onlin_icon).setOnClickListener(this);

        openToolbarView = view.findViewById(R.id.open_toolbar);
        openToolbarView.setOnClickListener(this);

        maskView = view.findViewById(R.id.mask);
        maskView.setOnClickListener(this);

        medalView = view.findViewById(R.id.medal_view);
        backgroundView = (ScaleFixedImageView) view.findViewById(R.id.background);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        nameView = (TextView) view.findViewById(R.id.name);
        contentView = (TextView) view.findViewById(R.id.content);

        raiseHandRootView = view.findViewById(R.id.raise_hand_root_view);
        raiseHandRootView.setOnClickListener(this);
        raiseHandTimerView = (TextView) view.findViewById(R.id.raise_hand_time);

        handDisplayView = view.findViewById(R.id.hand_display_view);
        handDisplayView.setOnClickListener(this);
        handPersonView = (TextView) view.findViewById(R.id.hand_person_view);
        handMembersDetailView = view.findViewById(R.id.hand_members_detial_view);
        membersGridView = (MembersGridView) view.findViewById(R.id.member_grid);
        view.findViewById(R.id.delete_hand_view).setOnClickListener(this);

        allowQuitButton = (Button) view.findViewById(R.id.allow_quit_btn);
        quitSwitchView = (ImageView) view.findViewById(R.id.quit_swith_btn);
        allowQuitButton.setOnClickListener(this);
        quitSwitchView.setOnClickListener(this);

        pickImageView = (ImageView) view.findViewById(R.id.pick_image);
        pickImageView.setOnClickListener(this);

        switchTitleBar = view.findViewById(R.id.switch_title_bar);
        view.findViewById(R.id.swith_btn).setOnClickListener(this);

        timerRootView = view.findViewById(R.id.timer_root_view);
        timerView = (Chronometer) view.findViewById(R.id.timer);

        prevButton = view.findViewById(R.id.prev);
        prevButton.setOnClickListener(this);

        nextButton = view.findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        palette = (VcClassPaletteView) view.findViewById(R.id.creater_palette_view);
        palette.setOnVcClassPaletteViewClick(this);

        submitView = view.findViewById(R.id.submit);
        submitView.setOnClickListener(this);

        evaluateHintView = view.findViewById(R.id.evaluate_hint);
        view.findViewById(R.id.evaluate_close).setOnClickListener(this);

        evaluateRootLayout = (LinearLayout) view.findViewById(R.id.evaluate_root);


        // The video view is bound only for message type "1269". For every other type videoView and
        // resetVideoView stay null, which is why the video helpers check them before use.
        if ("1269".equals(messageType)) {
            initVideoView(view);
        }

    }


    /**
     * Copies the launch arguments into fields. With no arguments every field stays null, and
     * onActivityCreated then closes the fragment because fromUserId is empty.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            cacheFileName = bundle.getString("cache_file_name");
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            groupType = bundle.getString("group_type");
            groupId = bundle.getString("group_id");

            msgId = bundle.getString("msg_id");

            bundle.getInt("from_where", -1);

            fromUserId = bundle.getString("messaeg_from_user_id");
            isChallengerMode = bundle.getBoolean("isChallengerMode", false);

            userType = bundle.getString("user_type");
            messageType = bundle.getString("message_type");
        }
    }

    /**
     * Builds the session. It filters the cached messages, creates the pages, then runs either the
     * creator setup (timer, chapter bar, dispatch of page 0, group relations) or the joiner setup
     * (follow-only pager, raise hand, jump to the page given in the "info" argument). Each failed
     * precondition closes the fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null state means the system recreated the fragment. The fragment closes instead of
        // trying to rebuild a session from saved state.
        if (savedInstanceState != null) {
            // fragment重建
            closeSelf();
            return;
        }

        LogUtils.info("InClassFragment", "onActivityCreated");
        KeyboardUtils.applyFullScreen(getActivity().getWindow());
        String userId = getUserId();

        // Falls back to the stored group-member user type when the arguments carry none.
        if (StringUtils.isEmpty(userType)) {
            userType = ContentHelper.GroupMember.getUserType(getActivity(), groupNumber, getUserId(), getUserId());
        }

        if (StringUtils.isEmpty(fromUserId)) {
            LogUtils.warn("InClassFragment", "msg not found");
            closeSelf();
            return;
        }

        isCreator = StringUtils.equals(fromUserId, userId);
        if (isCreator) {
            role = "1";
        }

        // Applies the initial "off" state. For the creator this shows the on icon and stores "on";
        // for a joiner it hides the back button, so a joiner cannot leave until a control-screen
        // event with another value shows it again.
        updateScreenControl(screenState);

        // 读取本地缓存的消息
        MessageListResp resp = Utility.readCache(getActivity(), getUserId(), cacheFileName,
                MessageListResp.class);
        // Only a cached response with code 1 is accepted; a missing file, parse failure or other
        // code ends the session here.
        if (resp == null || resp.getCode() != 1) {
            closeSelf();
            return;
        }

        List<Message> list = resp.getMessages();
        if (list == null || list.isEmpty()) {
            closeSelf();
            return;
        }

        // Keeps a message only if it has an id, its flag is not "d", its status is "2" and its
        // type is "1047", "1100" or "1101". For "1100"/"1101" the first media must be non-null
        // with type photo, url, video, audio or file, and a file must have a document, audio or
        // video name. For example, a "1100" message whose first media is a "file" named with an
        // unsupported extension is dropped.
        List<Message> realMsgList = null;
        for (Message m : list) {
            if (m == null || m.getId() == null
                    || "d".equals(m.getFlag())
                    || !"2".equals(m.getStatus())) {
                continue;
            }

            String subType = m.getMsgType();
            if (!"1047".equals(subType) && !"1100".equals(subType) && !"1101".equals(subType)) {
                continue;
            }

            // 图片消息时检查媒体类型
            if ("1100".equals(subType) || "1101".equals(subType)) {
                List<Media> medias = m.getMedias();
                if (medias == null || medias.isEmpty()) {
                    continue;
                }

                Media media = medias.get(0);
                if (media == null) {
                    continue;
                }
                String type = media.getType();
                if (!"photo".equals(type) && !"url".equals(type)
                        && !"video".equals(type) && !"audio".equals(type) && !"file".equals(type)) {
                    continue;
                }

                if ("file".equals(type)) {
                    String name = media.getName();
                    if (!Utility.isDocumentFile(name) && !Utility.isAudioFile(name) && !Utility.isVideoFile(name)) {
                        continue;
                    }
                }
            }

            if (realMsgList == null) {
                realMsgList = new ArrayList<>();
            }
            realMsgList.add(m);
        }

        // If every message was filtered out, no pages can be built and the fragment closes.
        if (realMsgList == null || realMsgList.isEmpty()) {
            closeSelf();
            return;
        }
        messages = realMsgList;
        // The handler must exist before registerPraxisReceiver and before any broadcast can be
        // forwarded, and computeVideoSize must run before populatePages because photo pages take
        // videoWidth and videoHeight.
        vcManager = PainterEventManager.getInstance(getActivity().getApplicationContext());
        handler = new Handler(this);

        registerPraxisReceiver();
        computeVideoSize();
        populatePages();
        // Creator setup. The chapter bar is built before updateDoodleForMessage because both use
        // messages, and the receiver is registered before any relations or online queries can
        // produce events.
        if (isCreator) {
            startTimer();
            titleBarView.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.GONE);
            setupChapterBar();

            // 创作会话
            vcManager.execute(new Runnable() {
                @Override
                public void run() {
                    // Announces page 0 to joiners, together with the video box size used for
                    // scaling.
                    vcManager.sendDispatch(0, msgId, role, videoWidth, videoHeight);
                }
            });
            onlineCountView.setText(String.valueOf(vcManager.getOnlineCount()));
            registerVcReceiver();
            updateDoodleForMessage(0, messages.get(0));

            // 在线人数
            groupRequester = new RequestManager2(getActivity().getApplicationContext());
            // Starts loading the group relations with no tag; dispatchResponse stores them when
            // the request id matches.
            groupRequester.loadGroupRelations(userId, groupNumber, null, new WeakRefResponseListener(this));
            handlerThread = new HandlerThread("VC-Creator");
            handlerThread.start();
            new Handler(handlerThread.getLooper(), this);

            // Pushes the doodle state to page 0. It only takes effect if that page is already
            // attached, because updatePageDoodle checks isAdded.
            updatePageDoodle(false, 0);
        } else {
            // 加入会话
            timerRootView.setVisibility(View.GONE);
            pickImageView.setVisibility(View.GONE);
            onlineRootView.setVisibility(View.GONE);

            openToolbarView.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);

            // A joiner cannot swipe; page changes come from creator dispatch events and syncPage.
            viewPager.setNoScroll(true);
            raiseHandRootView.setVisibility(View.VISIBLE);

            // The "info" argument carries the creator's current page, so a late joiner opens on it
            // instead of on page 0. This line assumes getArguments() is non-null.
            syncPage(getArguments().getString("info"));

            registerVcReceiver();

            onlineCountView.setText(String.valueOf(vcManager.getOnlineCount()));
        }

        // Recomputes the submit button padding now that the first praxis page may have set
        // challengeFragment.
        updateSubmitPadding();
    }

    /**
     * Routes activity results. Picker codes 7001 to 7003 go to AvatarPicker; request 202 returns
     * from the online-user list; request 203 returns from the photo or push-screen activity, for
     * which the VC receiver was unregistered and must now be registered again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // These request codes belong to the image picker flow started by getImagePicker, so they
        // are forwarded whatever the result code.
        if (requestCode == 7001
                || requestCode == 7002
                || requestCode == 7003) {
            getImagePicker().onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            // Even a cancelled return from request 203 must restore the VC receiver; otherwise
            // this screen would miss every later session event.
            if (requestCode == 203) {
                registerVcReceiver();
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Online-user result. The "text" extra holds a JSON list of users; the flags choose photo
        // mode (open the photo screen for them), select-student push (send their ids), or
        // otherwise a roll call.
        if (requestCode == 202) {// 在线用户返回
            if (data == null) {
                return;
            }

            String receiver = data.getStringExtra("text");
            boolean photoContent = data.getBooleanExtra("submit_enable", false);
            boolean isSelectStuPush = data.getBooleanExtra("in_class_select_stu_push ", false);
            if (photoContent) {
                if (StringUtils.isEmpty(receiver)) {
                    return;
                }
                ArrayList<User> users = null;
                // Parses the JSON with a TypeToken for ArrayList<User>. A parse failure is logged
                // and leaves users null, which gives an empty roll-call list.
                Type constraints = new TypeToken<ArrayList<User>>() {
                }.getType();
                try {
                    users = JsonUtils.getGson().fromJson(receiver, constraints);
                } catch (Exception e) {
                    LogUtils.error("InClassFragment", "at fromJson error", e);
                }


                List<DoodleData.RollCallInfo> userInfos = new ArrayList<>();
                if (users != null && !users.isEmpty()) {
                    for (User user : users) {
                        DoodleData.RollCallInfo info = new DoodleData.RollCallInfo();
                        // User ids must be numeric strings; a non-numeric id makes Long.parseLong
                        // throw NumberFormatException.
                        info.setUserId(Long.valueOf(Long.parseLong(user.getUserId())));
                        info.setName(user.getName());
                        userInfos.add(info);
                    }
                }

                String imageUrl = "";
                String mediaJson = "";
                // If the current page is an attached photo page, its image URL and media JSON go
                // to the photo screen; otherwise both stay empty strings.
                Fragment f = pagerAdapter.getItem(viewPager.getCurrentItem());
                if (f.isAdded() && f instanceof InClassImageFragment) {
                    InClassImageFragment imageFragment = (InClassImageFragment) f;
                    imageUrl = imageFragment.getImageUrl();
                    mediaJson = imageFragment.getMediaJson();
                }

                Gson gson = JsonUtils.getGson();
                // vcData was set by showOnlineUsers before request 202 was started, so it holds
                // the online-user event here.
                Intent intent = NormalActivity.createVcPhotoIntent(getActivity(), vcData.toJson(), gson.toJson(userInfos), imageUrl, mediaJson, role);
                intent.putExtra("is_vc_creater", isCreator);
                startActivityForResult(intent, 203);
                // The receiver is dropped while the photo screen is in front. It is registered
                // again when requestCode 203 returns.
                unregisterVcReceiver();
                return;
            }
            if (isSelectStuPush) {
                // 请求推送的学生id。
                if (StringUtils.isEmpty(receiver)) {
                    return;
                }
                ArrayList<User> users = null;
                Type constraints = new TypeToken<ArrayList<User>>() {
                }.getType();
                try {
                    users = JsonUtils.getGson().fromJson(receiver, constraints);
                } catch (Exception e) {
                    LogUtils.error("InClassFragment", "at fromJson error", e);
                }

                // Collects the non-empty ids. If no user has one, studentIds stays null and null
                // is what gets sent.
                if (users != null && !users.isEmpty()) {
                    ArrayList<String> studentIds = null;
                    for (User user : users) {
                        if (user != null && !StringUtils.isEmpty(user.getUserId())) {
                            if (studentIds == null) {
                                studentIds = new ArrayList<>();
                            }
                            studentIds.add(user.getUserId());
                        }
                    }
                    pushStudentIds(studentIds);
                }
                return;
            }

            if (StringUtils.isEmpty(receiver)) {
                return;
            }

            // The attendance flag picks roll-call type "20", otherwise "11"; -1 means no team.
            final boolean isCallCheck = data.getBooleanExtra("is_in_class_attendance", false);
            vcManager.execute(new Runnable() {
                @Override
                public void run() {
                    vcManager.sendRollCall(msgId, role, receiver, isCallCheck ? "20" : "11", -1);
                }
            });

        } else if (requestCode == 203) {// 通知详情调用返回
            registerVcReceiver();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends the selected student ids through the manager's executor.
     */
    private void pushStudentIds(final ArrayList<String> studentIds) {
        vcManager.execute(new Runnable() {
            @Override
            public void run() {
                vcManager.sendSelectStudents(msgId, role, studentIds);
            }
        });
    }

    /**
     * Dispatches every click registered in onViewCreated, the chapter bar items and the
     * reset-video button by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.raise_hand_root_view) {
            showRaiseHandDialog();
        } else if (id == R.id.reset_video) {
            if (videoView != null) {
                videoView.setVideoPath(getVideoPath());
            }
            resetVideoView.setVisibility(View.GONE);
        } else if (id == R.id.evaluate_close) {
            showEvaluateHint(false);
        } else if (id == R.id.hand_display_view) {
            if (handUsers != null) {
                handMembersDetailView.setVisibility(View.VISIBLE);
                refreshHandMembers();
                membersGridView.refresh();
            }
        } else if (id == R.id.delete_hand_view) {
            // Clears the raised-hand list and count and hides the hand banner, so the next
            // raise-hand event starts again from one user.
            handMembersDetailView.setVisibility(View.GONE);
            if (handUsers != null) {
                handUsers.clear();
                handCount = 0;
                if (handUserIds != null) {
                    handUserIds.clear();
                }
            }
            if (handDisplayView == null) {
                return;
            }
            handDisplayView.setVisibility(View.GONE);
        } else if (id == R.id.submit) {
            if (challengeFragment != null) {
                challengeFragment.submit();
            }
        } else if (id == R.id.pick_image) {  //显示图片选择框
            if (!Utility.checkNetwork(getActivity())) {
                return;
            }
            getImagePicker().pickImage();

        } else if (id == R.id.allow_quit_btn || id == R.id.quit_swith_btn) {
            // The wait dialog stays up until the control-screen event comes back and handleMessage
            // case 14 dismisses it. The current screenState is sent as the requested value.
            if (loadingDialog == null) {
                loadingDialog = UIAction.createProgressDialog(getActivity());
                loadingDialog.setMessage(getString(R.string.please_wait));
            }
            loadingDialog.show();

            vcManager.execute(new Runnable() {
                @Override
                public void run() {
                    vcManager.sendControlScreen(msgId, role, screenState);
                }
            });

        } else if (id == R.id.title_left_img_btn) {
            // The creator gets the end dialog (option 3 leaves without ending, option 4 ends). A
            // joiner gets a confirm dialog whose OK calls exitClass(true).
            if (isCreator) {
                showEndDialog();
                return;
            }
            if (exitDialog == null) {
                exitDialog = UIAction.createAlertDialog(getActivity());
                exitDialog.setMessageRes(R.string.in_class_end_student);
                exitDialog.setDefaultButton(-1);
                exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitClass(true);
                    }
                });
            }
            if (exitDialog != null && !exitDialog.isShowing()) {
                exitDialog.show();
            }
        } else if (id == R.id.members_onlincount || id == R.id.members_onlin_icon) {
            // The dialog also acts as a "query pending" flag. VcActionReceiver forwards the user
            // list only while it is showing, and handleMessage cases 9 and 10 or dispatchResponse
            // dismiss it.
            if (progressDialog == null) {
                progressDialog = UIAction.createProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.please_wait));
            }
            progressDialog.show();
            vcManager.execute(new Runnable() {
                @Override
                public void run() {
                    vcManager.sendOnlineQuery(msgId, role);
                }
            });
        } else if (id == R.id.design_item) {
            // Chapter bar positions run one ahead of pager positions (pager page p is bar position
            // p + 1 throughout this class), so tag 3 selects page 2. Tapping the current page does
            // nothing.
            Integer pos = (Integer) view.getTag(R.id.tag_position);
            if (pos == null) {
                return;
            }

            if (currentPosition != pos - 1) {
                viewPager.setCurrentItem(pos - 1, false);
                view.setSelected(true);
                resetControls();
            }
        } else if (id == R.id.swith_btn) {
            if (switchTitleBar == null) {
                return;
            }

            if (switchTitleBar.getVisibility() == View.VISIBLE) {
                hideControls();
            } else {
                showControls();
            }
        } else if (id == R.id.mask || id == R.id.open_toolbar) {
            if (maskView.getVisibility() == View.VISIBLE) {
                hideControls();
            } else {
                showControls();
            }
        } else if (id == R.id.prev) {
            // Prev and next only move to a neighbour that is a photo page, which keeps doodle
            // navigation on photo pages.
            if (!hasPhotoNeighbour(false)) {
                return;
            }
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        } else if (id == R.id.next) {
            if (!hasPhotoNeighbour(true)) {
                return;
            }
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        } else if (id == R.id.challenger_mode_root) {
            AnalysisPanel panel;
            // Only user type "2" or the creator can open the analysis panel, and only when the
            // current page is a teacher praxis page.
            if ("2".equals(userType) || isCreator) {
                panel = getAnalysisPanel();
                Fragment f = pagerAdapter.getItem(viewPager.getCurrentItem());
                if (f instanceof VcPraxisTeacherFragment) {
                    VcPraxisTeacherFragment fragment = (VcPraxisTeacherFragment) f;
                    panel.show(fragment.getDisplayData(), "2".equals(userType), isCreator);
                }
            }

        }
    }

    /**
     * Shows the control bar, mask and chapter bar and hides the title bar and online count.
     * hideControls sets the exact opposite visibilities.
     */
    private void showControls() {
        if (titleBarView != null) {
            titleBarView.setVisibility(View.GONE);
        }
        if (switchTitleBar != null) {
            switchTitleBar.setVisibility(View.VISIBLE);
        }
        maskView.setVisibility(View.VISIBLE);
        if (chapterBar != null) {
            chapterBar.setVisibility(View.VISIBLE);
        }
        if (onlineCountView != null) {
            onlineCountView.setVisibility(View.GONE);
        }
    }

    private void hideControls() {
        if (titleBarView != null) {
            titleBarView.setVisibility(View.VISIBLE);
        }
        if (switchTitleBar != null) {
            switchTitleBar.setVisibility(View.GONE);
        }
        maskView.setVisibility(View.GONE);
        if (chapterBar != null) {
            chapterBar.setVisibility(View.GONE);
        }
        if (onlineCountView != null) {
            onlineCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called after a chapter item is chosen, so the overlay closes once the page changes.
     */
    private void resetControls() {
        hideControls();
    }

    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public boolean check() {
        return true;
    }

    /**
     * Creates one page fragment per kept message and attaches the adapter. A "1047" message with
     * empty content, or one whose content does not parse for a creator or user type "2", gets no
     * page, and later pager positions then shift against the messages list.
     */
    private void populatePages() {
        pageFragments = new ArrayList<>(messages.size());
        // index is incremented only when a page is added, including the early continue branches
        // for file audio and video. The "position" argument therefore equals the page's pager
        // index; for example, if the second message is a skipped "1047", the third message's page
        // gets position 1.
        int index = 0;
        for (Message m : messages) {
            String subType = m.getMsgType();
            if ("1047".equals(subType)) {
                String content = m.getContent();
                if (StringUtils.isEmpty(content)) {
                    continue;
                }

                Fragment fragment = null;
                // The creator and user type "2" get the teacher page with this fragment as its
                // callback, for score updates and forwarded intents. Everyone else gets the
                // student page, which receives the same arguments without the parse check.
                if (isCreator || "2".equals(userType)) {
                    if (DictationContent.parse(content) == null) {
                        continue;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("group_number", groupNumber);
                    bundle.putString("text", content);
                    bundle.putString("msg_id", String.valueOf(m.getId()));
                    bundle.putString("parent_id", msgId);
                    bundle.putString("message_type", messageType);
                    bundle.putString("group_name", groupName);
                    bundle.putInt("position", index);
                    bundle.putString("user_type", userType);
                    bundle.putString("role", role);
                    bundle.putBoolean("isChallengerMode", isChallengerMode);

                    VcPraxisTeacherFragment f2 = new VcPraxisTeacherFragment();
                    fragment = f2;
                    f2.setCallback(this);
                    fragment.setArguments(bundle);

                } else {
                    fragment = new VcPraxisStudentFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("msg_id", String.valueOf(m.getId()));
                    bundle.putString("group_number", groupNumber);
                    bundle.putString("text", content);
                    bundle.putString("parent_id", msgId);
                    bundle.putInt("position", index);
                    bundle.putString("group_name", groupName);
                    bundle.putBoolean("isChallengerMode", isChallengerMode);
                    bundle.putString("role", role);
                    bundle.putString("message_type", messageType);
                    bundle.putString("user_type", userType);
                    fragment.setArguments(bundle);
                }
                pageFragments.add(fragment);
            } else if ("1100".equals(subType) || "1101".equals(subType)) {
                // 只取第一个媒体文件
                Media media = m.getMedias().get(0);
                String mediaType = media.getType();
                Fragment fragment = null;
                if ("photo".equals(mediaType)) {
                    InClassImageFragment imageFragment = new InClassImageFragment();
                    fragment = imageFragment;
                    String json = JsonUtils.getGson().toJson(media);
                    if (!StringUtils.isEmpty(json)) {
                        imageFragment.setMediaJson(json);
                    }
                    imageFragment.setImageUrl(WebUrls.getFileUrl(media.getFileId()));
                    imageFragment.setThumbUrl(WebUrls.getThumbUrl(media.getFileId()));
                    imageFragment.setImageWidth(videoWidth);
                    imageFragment.setImageHeight(videoHeight);
                    pageFragments.add(fragment);
                } else if ("url".equals(mediaType)) {
                    InClassWebFragment wf = new InClassWebFragment();
                    fragment = wf;
                    wf.setPageUrl(LinkUrls.getLinkUrl(media.getFileId()));
                    wf.setGroupId(groupNumber);
                    pageFragments.add(fragment);
                } else if ("video".equals(mediaType)) {
                    fragment = new InClassVideoFragment();
                    Bundle bundle = new Bundle(4);
                    bundle.putString("path", WebUrls.getFileUrl(media.getFileId()));
                    bundle.putString("file_id", media.getFileId());
                    bundle.putString("title", media.getName());
                    bundle.putBoolean("finish_on_completion", false);
                    fragment.setArguments(bundle);
                    pageFragments.add(fragment);

                } else if ("audio".equals(mediaType)) {
                    InClassAudioFragment audio = new InClassAudioFragment();
                    fragment = audio;
                    audio.setMedia(media);
                    pageFragments.add(fragment);
                } else if ("file".equals(mediaType)) {
                    String name = media.getName();
                    if (Utility.isAudioFile(name)) {
                        InClassAudioFragment audio = new InClassAudioFragment();
                        audio.setMedia(media);
                        pageFragments.add(audio);
                        index++;
                        continue;
                    } else if (Utility.isVideoFile(name)) {
                        fragment = new InClassVideoFragment();
                        Bundle bundle = new Bundle(4);
                        bundle.putString("path", WebUrls.getFileUrl(media.getFileId()));
                        bundle.putString("file_id", media.getFileId());
                        bundle.putString("title", media.getName());
                        bundle.putBoolean("finish_on_completion", false);
                        fragment.setArguments(bundle);
                        pageFragments.add(fragment);
                        index++;
                        continue;

                    } else {
                        InClassWebFragment wf = new InClassWebFragment();
                        // Files that are neither audio nor video are shown through the server's
                        // file-view page in a web page.
                        wf.setPageUrl(WebUrls.buildUrl("/commons/file/view/%1$s", new Object[]{media.getFileId()}));
                        wf.setGroupId(groupNumber);
                        pageFragments.add(wf);
                    }
                }
            }

            index++;
        }

        pagerAdapter = new InClassPagerAdapter(getChildFragmentManager(), pageFragments);
        viewPager.setAdapter(pagerAdapter);

        // Posted so that the adapter has attached before showCurrentPage inspects page 0 and sets
        // challengeFragment.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                challengeFragment = showCurrentPage(0, pageFragments);
            }
        });
    }

    /**
     * 当前页是答题页时, 根据提交状态显示或隐藏提交按钮
     */
    private VcPraxisStudentFragment showCurrentPage(int position, ArrayList<Fragment> fragments) {
        if (pagerAdapter == null || fragments.isEmpty()) {
            return null;
        }

        Fragment f = pagerAdapter.getItem(position);
        if (f instanceof VcPraxisStudentFragment) {
            VcPraxisStudentFragment challengeFragment = (VcPraxisStudentFragment) f;
            challengeFragment.refreshSubmitState();
            boolean submitSuccess = challengeFragment.hasSubmitted;// 是否已经提交过，提交过不显示提交按钮
            if (!submitSuccess) {
                if (submitView == null) return challengeFragment;
                submitView.setVisibility(View.VISIBLE);
            } else {
                if (submitView == null) return challengeFragment;
                submitView.setVisibility(View.GONE);
            }

            return challengeFragment;
        } else {
            if (submitView != null) {
                submitView.setVisibility(View.GONE);
            }
        }
        return null;
    }

    /**
     * Creator: enables doodling on an attached photo page when the palette's doodle bar is
     * visible, with the current pen color and size, and clears it when updateData is true. Joiner:
     * only clears, and only when updateData is true. Pages that are not attached are skipped.
     */
    private void updatePageDoodle(boolean updateData, int position) {
        if (isCreator) {
            // 更新涂鸦控件
            Fragment f = pagerAdapter.getItem(position);
            if (f.isAdded() && f instanceof InClassImageFragment) {
                InClassImageFragment imageFragment = (InClassImageFragment) f;
                boolean doodleEnabled = palette.getDoodleBarView() != null && palette.getDoodleBarView().getVisibility() == View.VISIBLE;
                imageFragment.setDoodleState(doodleEnabled, selectedColor, selectedSize, InClassFragment.this);

                if (updateData) {
                    // 清除涂鸦
                    imageFragment.clearDoodle();
                }
            }
        } else {
            if (!updateData) {
                return;
            }

            // 清除涂鸦
            Fragment f = pagerAdapter.getItem(position);
            if (f.isAdded() && f instanceof InClassImageFragment) {
                InClassImageFragment imageFragment = (InClassImageFragment) f;
                imageFragment.clearDoodle();
            }
        }
    }

    /**
     * Fits a 16:9 box to the screen. On 1920x1080 the height 1080 gives width 1920, which fits. On
     * 1080x1920 the height 1920 gives width 3413, which is too wide, so the width becomes 1080 and
     * the height 1080 / (16/9) = 607.
     */
    private void computeVideoSize() {
        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        int screenWidth = display.widthPixels;
        int screenHeight = display.heightPixels;
        videoHeight = screenHeight;
        videoWidth = (int) (videoHeight * (16f / 9f));
        if (videoWidth > screenWidth) {
            videoWidth = screenWidth;
            videoHeight = (int) (videoWidth / (16f / 9f));
            if (videoHeight > screenHeight) {
                videoHeight = screenHeight;
            }
        }
    }

    /**
     * Creator only. On photo pages it shows the open-doodle button and, while the doodle bar is
     * open, locks swiping and refreshes prev/next. On other pages it hides the button and allows
     * swiping again.
     */
    private void updateDoodleForMessage(int position, Message message) {
        if (isPhotoMessage(message)) {
            isDoodleMode = true;
            ensureDoodleOpenVisible();
            if (palette != null) {
                palette.getOpenDoodleView().setVisibility(View.VISIBLE);
            }
            if (palette != null && palette.getDoodleBarView().getVisibility() == View.VISIBLE) {
                viewPager.setNoScroll(true);
                updateDoodleNav(position);
            } else {
                viewPager.setNoScroll(false);
            }


        } else {
            isDoodleMode = false;
            if (palette != null) {
                palette.getOpenDoodleView().setVisibility(View.GONE);
            }

            viewPager.setNoScroll(false);
        }
    }

    /**
     * Assumes a "1100"/"1101" message has at least one media, which the onActivityCreated filter
     * and insertMessage both ensure.
     */
    private boolean isPhotoMessage(Message message) {
        String subType = message.getMsgType();
        return ("1100".equals(subType) || "1101".equals(subType)) && "photo".equals(message.getMedias().get(0).getType());
    }

    /**
     * Looks at the message beside the current pager item, so it relies on pager positions matching
     * the messages list. At the list ends there is no neighbour and it returns false.
     */
    private boolean hasPhotoNeighbour(boolean next) {
        int currentItem = viewPager.getCurrentItem();

        Message message = null;
        if (next) {
            if (currentItem < messages.size() - 1) {
                message = messages.get(currentItem + 1);
            }
        } else {
            if (currentItem > 0) {
                message = messages.get(currentItem - 1);
            }
        }

        return message != null &&
                ("1100".equals(message.getMsgType()) || "1101".equals(message.getMsgType()))
                && "photo".equals(message.getMedias().get(0).getType());
    }

    /**
     * Enables prev or next only when the neighbouring message is a photo; at position 0 prev is
     * disabled, and at the last index next is disabled.
     */
    private void updateDoodleNav(int position) {
        boolean hasPrev = false;
        if (position > 0) {
            Message message = messages.get(position - 1);
            hasPrev = isPhotoMessage(message);
        }

        boolean hasNext = false;
        if (position < messages.size() - 1) {
            Message message = messages.get(position + 1);
            hasNext = isPhotoMessage(message);
        }

        prevButton.setEnabled(hasPrev);
        nextButton.setEnabled(hasNext);
    }

    /**
     * Asks the web page at position to refresh, if that page is a web page.
     */
    private void refreshWebPage(int position) {
        Fragment f = pagerAdapter.getItem(position);
        if (f != null && f instanceof InClassWebFragment) {
            ((InClassWebFragment) f).refresh();
        }
    }

    /**
     * Registered through the activity with no permission or scheduler, for praxis submit results;
     * the null check keeps it to one registration.
     */
    private void registerPraxisReceiver() {
        if (praxisReceiver == null) {
            praxisReceiver = new PraxisResultReceiver(handler);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cmcc.smartschool.action.PRAXIS_SUBMIT_SUCCESS");
            filter.addAction("com.cmcc.smartschool.action.PRAXIS_HAS_SUBMITED");
            getActivity().registerReceiver(praxisReceiver, filter, null, null);
        }
    }

    private void unregisterPraxisReceiver() {
        if (praxisReceiver != null) {
            getActivity().unregisterReceiver(praxisReceiver);
            praxisReceiver = null;
        }
    }

    /**
     * Reacts to praxis submit broadcasts by hiding or showing the shared submit button.
     */
    private class PraxisResultReceiver extends BroadcastReceiver {

        public PraxisResultReceiver(Handler handler) {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            String action = intent.getAction();
            // A successful submit always hides the button.
            if ("com.cmcc.smartschool.action.PRAXIS_SUBMIT_SUCCESS".equals(action)) {
                if (submitView != null) {
                    submitView.setVisibility(View.GONE);
                }
            }

            if ("com.cmcc.smartschool.action.PRAXIS_HAS_SUBMITED".equals(action)) {
                int pos = intent.getIntExtra("position", 0);
                boolean hasJoin = intent.getBooleanExtra("extra_has_join", false);
                // The has-submitted result only applies to the page on screen: a joined user has
                // the button hidden, anyone else has it shown. A missing position extra counts as
                // page 0.
                if (pos == currentPosition) {
                    if (submitView == null) return;
                    submitView.setVisibility(hasJoin ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Parses the "text" extra as DoodleData and drops anything for another session msgId. It then
     * relays the action to handler under a fixed message code. handleMessage checks isAdded
     * again before touching views.
     */
    private class VcActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            DoodleData data = DoodleData.parse(intent.getStringExtra("text"));
            if (data == null || !StringUtils.equals(msgId, data.getMsgId())) {
                return;
            }

            String act = intent.getAction();
            if ("com.cmcc.smartschool.action.VC_ROLL_CALL".equals(act)) {
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(6, data).sendToTarget();
            } else if ("com.cmcc.smartschool.action.VC_DOODLE".equals(act)) {
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(7, data).sendToTarget();
            } else if ("com.cmcc.smartschool.action.VC_CLEAN".equals(act)) {
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(8, data).sendToTarget();
            } else if ("com.cmcc.smartschool.action.VC_ONLINE_PERSON".equals(act)) {
                // An online-count payload only updates the counter (code 1). A user-id list is
                // used only while the online query dialog is up. With no cached group file,
                // relations are loaded with this event as the tag and dispatchResponse opens the
                // list later; otherwise code 9 opens it now; an empty list posts code 10 to just
                // close the dialog.
                Integer totalOnline = data.getOnlineCount();
                if (totalOnline != null) {
                    if (handler == null) {
                        return;
                    }
                    handler.obtainMessage(1, totalOnline).sendToTarget();
                    return;
                }
                List<String> users = data.getUserIds();
                if (progressDialog == null || !progressDialog.isShowing()) {
                    return;
                }
                if (users != null && !users.isEmpty()) {
                    String fileName = RequestManager2.getCacheFileName(groupNumber);
                    File file = Utility.getCacheFile(getActivity(), getUserId(), fileName);
                    if (!file.exists() || file.length() <= 0) {
                        groupRequester.loadGroupRelations(getUserId(), groupNumber, data, new WeakRefResponseListener(InClassFragment.this));
                        return;
                    }
                    if (handler == null) {
                        return;
                    }
                    handler.obtainMessage(9, data).sendToTarget();
                } else {
                    if (handler == null) {
                        return;
                    }
                    handler.sendEmptyMessage(10);
                }
            } else if ("com.cmcc.smartschool.action.VC_LEAVE".equals(act)) {
                if (handler == null) {
                    return;
                }
                handler.sendEmptyMessage(2);

            } else if ("com.cmcc.smartschool.action.ONLINE_CHECK".equals(act)) {
                if (handler != null) {
                    handler.obtainMessage(27, data).sendToTarget();
                }
            } else if ("com.cmcc.smartschool.action.ACTION_EVALUATION_OF_THE_MEDAL".equals(act)) {
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(12, data).sendToTarget();
            } else if ("com.cmcc.smartschool.action.ACTION_VC_PUSH_SCREEN".equals(act)) {// 通知新页面
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(13, data).sendToTarget();
            } else if ("com.cmcc.smartschool.action.ACTION_CONTROL_SCREEN".equals(act)) {  //控屏
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(14, data).sendToTarget();
            } else if ("com.cmcc.smartschool.action.PAISE_HAND".equals(act)) {//举手action
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(15, data).sendToTarget();
            } else if ("com.cmcc.smartschool.action.ACTION_INSERT_PHOTO".equals(act)) {
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(16, data).sendToTarget();
            } else if ("com.cmcc.smartschool.action.VC_DISPATCH".equals(act)) {
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(17, data).sendToTarget();
            } else if ("com.cmcc.smartschool.action.ACTION_ATTENDANCE".equals(act)) {  //发起考勤
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(18, data).sendToTarget();
            } else if ("com.cmcc.smartschool.action.ACTION_SELECT_STU_PUSH".equals(act)) {  //选人推送
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(19, data).sendToTarget();
            } else if ("com.cmcc.smartschool.action.SYNCHRONIZATION_ANSWER_LIST".equals(act)) {  //同步答案列表
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(20, data).sendToTarget();
            } else if ("com.cmcc.smartschool.action.SYNCHRONIZATION_TEAM_SCORE".equals(act)) {  //同步积分
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(21, data).sendToTarget();
            } else if ("com.cmcc.smartschool.action.SHOW_EXPLAIN".equals(act)) {  //题目讲解
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(22, data).sendToTarget();
            } else if ("com.cmcc.smartschool.action.SYNCHRONIZATION_QUESTION_INFO".equals(act)) {  //同步题目信息
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(23, data).sendToTarget();
            } else if ("com.cmcc.smartschool.action.START_ANSWER".equals(act)) {  //开始答题
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(24, data).sendToTarget();
            } else if ("com.cmcc.smartschool.action.DISPLAY_PRAXIS_RESULT".equals(act)) {  //开始统计结果
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(25, data).sendToTarget();
            } else if ("com.cmcc.smartschool.action.CHANGE_DISPLAY_LINE".equals(act)) {  //切换显示线路
                if (handler == null) {
                    return;
                }
                handler.obtainMessage(26, data).sendToTarget();
            }
        }
    }

    /**
     * Creators listen for online-person events and joiners for roll-call events; every other
     * action is shared. The receiver instance is reused across the unregister and register pairs
     * around requests 203.
     */
    private void registerVcReceiver() {
        if (vcReceiver == null) {
            vcReceiver = new VcActionReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // 创建者与加入者用的action不相同
        filter.addAction(isCreator ? "com.cmcc.smartschool.action.VC_ONLINE_PERSON" : "com.cmcc.smartschool.action.VC_ROLL_CALL");
        filter.addAction("com.cmcc.smartschool.action.ACTION_VC_PUSH_SCREEN");
        filter.addAction("com.cmcc.smartschool.action.VC_LEAVE");
        filter.addAction("com.cmcc.smartschool.action.VC_DOODLE");
        filter.addAction("com.cmcc.smartschool.action.VC_CLEAN");
        filter.addAction("com.cmcc.smartschool.action.ACTION_CONTROL_SCREEN");
        filter.addAction("com.cmcc.smartschool.action.ACTION_EVALUATION_OF_THE_MEDAL");
        filter.addAction("com.cmcc.smartschool.action.PAISE_HAND");
        filter.addAction("com.cmcc.smartschool.action.ACTION_INSERT_PHOTO");
        filter.addAction("com.cmcc.smartschool.action.VC_DISPATCH");
        filter.addAction("com.cmcc.smartschool.action.ACTION_ATTENDANCE");
        filter.addAction("com.cmcc.smartschool.action.ACTION_SELECT_STU_PUSH");
        filter.addAction("com.cmcc.smartschool.action.SYNCHRONIZATION_ANSWER_LIST");
        filter.addAction("com.cmcc.smartschool.action.SYNCHRONIZATION_TEAM_SCORE");
        filter.addAction("com.cmcc.smartschool.action.SHOW_EXPLAIN");
        filter.addAction("com.cmcc.smartschool.action.SYNCHRONIZATION_QUESTION_INFO");
        filter.addAction("com.cmcc.smartschool.action.START_ANSWER");
        filter.addAction("com.cmcc.smartschool.action.DISPLAY_PRAXIS_RESULT");
        filter.addAction("com.cmcc.smartschool.action.CHANGE_DISPLAY_LINE");
        filter.addAction("com.cmcc.smartschool.action.ONLINE_CHECK");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(vcReceiver, filter);
    }

    /**
     * Keeps the receiver instance so that registerVcReceiver can register the same object again.
     */
    private void unregisterVcReceiver() {
        if (vcReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(vcReceiver);
        }
    }

    /**
     * Callback from the teacher praxis page. In challenger mode it shows both totals and sends
     * them. Unlike most sends, sendTeamScore is called directly here and not through
     * vcManager.execute.
     */
    @Override
    public void onScoreUpdated(int red, int green) {
        if (isChallengerMode) {
            greenScoreView.setText(String.valueOf(green));
            redScoreView.setText(getString(R.string.praxis_red_group_total_score, red));
            vcManager.sendTeamScore(red, green, msgId);
        }
    }

    /**
     * Callback from the teacher praxis page with a roll-call payload. A non-empty "text" extra is
     * sent as roll-call type "11" with the page's team type, or -1 when the extra is absent.
     */
    @Override
    public void onIntentReceived(Intent intent) {
        final String text = intent.getStringExtra("text");
        final int teamType = intent.getIntExtra("team_type", -1);
        if (!StringUtils.isEmpty(text)) {
            intent.getBooleanExtra("is_in_class_attendance", false);
            vcManager.execute(new Runnable() {
                @Override
                public void run() {
                    vcManager.sendRollCall(msgId, role, text, "11", teamType);
                }
            });
        }

    }

    /**
     * Option 1 of the raise-hand picker sends a raise hand; option 2 only closes it. In the end
     * picker, option 3 closes this screen without ending the session and option 4 ends it through
     * exitClass(false).
     */
    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem option) {
        int optionId = option.getId();
        if (picker == raiseHandDialog) {
            if (optionId == 1) {
                vcManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        vcManager.sendRaiseHand(msgId, role, getUserId());
                    }
                });
            }
        } else if (picker == endPointDialog) {
            if (optionId == 3) {
                closeSelf();
            } else if (optionId == 4) {
                exitClass(false);
            }
        }
    }

    /**
     * Shows or updates a roll-call dialog naming the called user. An event without roll-call info
     * closes an open dialog. The dialog is created once and reused, with only its message
     * changing.
     */
    private void showRollCallDialog(DoodleData data) {
        DoodleData.RollCallInfo text = data.getRollCall();
        if (text != null) {
            if (rollCallDialog == null) {
                rollCallDialog = UIAction.createAlertDialog(getActivity());
                rollCallDialog.setContentGravity(Gravity.CENTER);
                UIAction.prepareDialog(rollCallDialog);
                rollCallDialog.setTitle(R.string.in_class_roll_call);
                rollCallDialog.applyTheme(getResources());
                rollCallDialog.setAutoDismiss(true);
                rollCallDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            }
            rollCallDialog.setMessage(StringUtils.nullToEmpty(text.getName()));
            if (!rollCallDialog.isShowing()) {
                rollCallDialog.show();
            }
        } else {
            if (rollCallDialog != null && rollCallDialog.isShowing()) {
                rollCallDialog.dismiss();
            }
        }
    }

    /**
     * Applies forwarded session events on the main thread. Each code matches the VcActionReceiver
     * branch that posts it, and 11 is posted here after a medal. Nothing runs once the fragment is
     * detached. Codes 20 and 21 break out of the switch into the team-score update at the end;
     * every other case returns from inside it.
     */
    @Override
    public boolean handleMessage(android.os.Message msg) {
        if (!isAdded()) {
            return false;
        }

        switch (msg.what) {
            case 1:
                onlineCountView.setText(String.valueOf((Integer) msg.obj));
                return true;
            case 2: //退出班级
                exitClass(false);
                return true;
            // Makes sure group relations are present, first from the cache and otherwise through a
            // network load tagged with this payload, then posts code 5 with the same payload once
            // they are known.
            case 4: {
                if (groupRelations == null) {
                    String fileName = RequestManager2.getCacheFileName(groupNumber);
                    GroupResp resp = Utility.readCache(getActivity(), getUserId(), fileName, GroupResp.class);
                    if (resp != null && resp.getCode() == 1) {
                        List<GroupRelationInfo> relationList = resp.getGroupRelations();
                        if (relationList != null && !relationList.isEmpty()) {
                            groupRelations = relationList;
                        } else {
                            groupRequester.loadGroupRelations(getUserId(), groupNumber, msg.obj, new WeakRefResponseListener(this));
                        }
                    }
                }

                if (groupRelations != null) {
                    handler.obtainMessage(5, msg.obj).sendToTarget();
                }
                return true;
            }
            case 6:// 点名
                showRollCallDialog((DoodleData) msg.obj);
                return true;
            case 7: {// 涂鸦消息
                final DoodleData doodleData = (DoodleData) msg.obj;
                // Only events with state "1" are drawn; anything else returns false.
                if (doodleData == null || StringUtils.isEmpty(doodleData.getState())
                        || !StringUtils.equals(doodleData.getState(), "1")) {
                    return false;
                }

                // 取当前页面
                Fragment f = pagerAdapter.getItem(viewPager.getCurrentItem());
                if (f.isAdded() && f instanceof InClassImageFragment) {
                    InClassImageFragment imageFragment = (InClassImageFragment) f;
                    // The creator copies a remote stroke's color or size into paintConfig when it
                    // differs from the local pen, so the next strokes sent carry that value. For
                    // example, a remote size 8 while the local size is 4 sets paintConfig's size
                    // to 8.
                    if (isCreator) {
                        DoodleData.PaintConfig config = doodleData.getPaintConfig();
                        if (config != null) {
                            if (paintConfig == null) {
                                paintConfig = new DoodleData.PaintConfig();
                            }

                            if (config.getColor() != null && selectedColor != null
                                    && !StringUtils.equalsIgnoreCase(config.getColor(), Utility.toColorString((long) selectedColor.getColor()))) {
                                paintConfig.setColor(config.getColor());
                            }
                            if (config.getSize() != null && selectedSize != null
                                    && selectedSize.getSize() != config.getSize().intValue()) {
                                paintConfig.setSize(config.getSize());
                            }
                        }
                    }
                    imageFragment.applyDoodleData(doodleData);
                }
                return true;
            }
            case 8: {// 清除消息
                DoodleData cleanData = (DoodleData) msg.obj;
                if (cleanData == null || StringUtils.isEmpty(cleanData.getState())
                        || !StringUtils.equals(cleanData.getState(), "1")) {
                    return false;
                }

                // A clean event with state "1" clears the doodle on the current page for both
                // roles.
                updatePageDoodle(true, viewPager.getCurrentItem());
                return true;
            }
            case 9:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showOnlineUsers((DoodleData) msg.obj);
                return true;
            case 10:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                return true;
            case 11:// 隐藏奖牌
                if (medalView != null) {
                    medalView.setVisibility(View.GONE);
                }
                return false;
            case 12: {// 显示奖牌
                DoodleData evaluationOfTheMedal = (DoodleData) msg.obj;
                if (evaluationOfTheMedal == null) {
                    return false;
                }

                // A positive score gets the add-score art and encourage color; zero or negative
                // gets the reduce art and warning color.
                if (evaluationOfTheMedal.getScore() > 0) {
                    backgroundView.setImageResource(R.drawable.vc_medal_add_sore);
                    contentView.setTextColor(getResources().getColor(R.color.encourage_text_color_press));
                } else {
                    backgroundView.setImageResource(R.drawable.vc_medal_redu_sore);
                    contentView.setTextColor(getResources().getColor(R.color.text_warn));
                }

                // A team type means a challenger-mode rating, shown with a team name and team
                // icon; otherwise the rated user's avatar and name are shown.
                Integer teamType = evaluationOfTheMedal.getTeamType();
                if (teamType != null) {
                    // 挑战模式评星
                    int bgIc;
                    String teamName;
                    if (Constants.ChallengeTeam.RED.equals(teamType)) {
                        teamName = getString(R.string.vc_lib_team_red);
                        bgIc = R.drawable.vc_lib_team_red;
                    } else {
                        teamName = getString(R.string.vc_lib_team_green);
                        bgIc = R.drawable.vc_lib_team_green;
                    }
                    nameView.setText(teamName);
                    avatarView.setImageResource(bgIc);

                } else {
                    // 奖牌评星
                    ImageLoader2.displayAvatar(avatarView, evaluationOfTheMedal.getAvatar());
                    nameView.setText(StringUtils.nullToEmpty(evaluationOfTheMedal.getName()));
                }

                contentView.setText(StringUtils.nullToEmpty(evaluationOfTheMedal.getContent()));
                medalView.setVisibility(View.VISIBLE);
                // The medal banner hides itself 3 seconds later through code 11.
                handler.sendEmptyMessageDelayed(11, 3000);

                List<String> receives = evaluationOfTheMedal.getUserIds();

                // If the current user is among the receivers, the medal is recorded and its icon
                // added to the evaluate row.
                if (Utility.isNotEmpty((Collection) receives)) {
                    String currentUserId = getUserId();
                    boolean isCurrent = false;
                    for (String id : receives) {
                        if (currentUserId.equals(id)) {
                            isCurrent = true;
                            break;
                        }
                    }
                    if (isCurrent) {
                        if (medalCategories == null) {
                            medalCategories = new ArrayList<>();
                        }
                        CategoryResp.Category category = new CategoryResp.Category();
                        category.setLogo(evaluationOfTheMedal.getLogo());
                        category.setName(evaluationOfTheMedal.getContent());
                        medalCategories.add(category);
                        addMedalIcon(category);
                    }
                }
                return false;
            }
            case 13: {
                DoodleData pushScreenData = (DoodleData) msg.obj;
                if (pushScreenData == null) {
                    return false;
                }

                // Launches the push-screen activity only when the event names users. The receiver
                // stays unregistered until request 203 returns, so this screen takes no events
                // while that activity is in front.
                List<DoodleData.RollCallInfo> users = pushScreenData.getRollCallUsers();
                if (users != null && !users.isEmpty()) {
                    String userJson = JsonUtils.getGson().toJson(users);
                    String extra = pushScreenData.getExtra();
                    Intent intent;
                    String isCreator = "0";
                    if (this.isCreator) {
                        isCreator = "1";
                    }
                    intent = NormalActivity.createVcPushScreenIntent(getActivity(), pushScreenData.toJson(), userJson, extra, isCreator, true);
                    startActivityForResult(intent, 203);
                    unregisterVcReceiver();
                }
                return false;
            }
            case 14: {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // The reply to this user's control-screen request (or another user's) sets the new
                // screen state.
                DoodleData controlData = (DoodleData) msg.obj;
                if (controlData != null) {
                    // 更新控屏状态
                    updateScreenControl(controlData.getContent());
                }
                return false;
            }
            case 15: {
                DoodleData raiseHandData = (DoodleData) msg.obj;
                if (raiseHandData == null) {
                    return false;
                }

                // The creator collects the hand; a student's own button starts a 20-second
                // countdown that ticks every second and blocks raising again until it ends.
                if (isCreator) {
                    addHandUser(raiseHandData);
                } else {
                    // 学生举手倒计时
                    if (raiseHandTimer == null) {
                        raiseHandTimer = new HandRaiseTimer(20000, 1000);
                    }
                    raiseHandTimer.start();
                }
                return false;
            }
            case 16: {
                final DoodleData historyData = (DoodleData) msg.obj;
                if (historyData == null) {
                    return false;
                }
                // Inserts the pages sent by an insert-photo event, then broadcasts a praxis submit
                // success locally. hideLoading ends the loading state left by the creator's upload
                // in onAvatarUploaded.
                hideLoading();
                String test = historyData.getExtra();
                if (StringUtils.isEmpty(test)) {
                    return false;
                }
                MessageListResp mr = MessageListResp.parse(test);
                handleHistoryMessages(mr);

                Intent intent = new Intent("com.cmcc.smartschool.action.PRAXIS_SUBMIT_SUCCESS");
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
                localBroadcastManager.sendBroadcast(intent);
                return false;
            }
            case 17: {
                final DoodleData pageData = (DoodleData) msg.obj;
                DoodleData.DoodleImage doodleImage = pageData.getImage();
                if (doodleImage != null && doodleImage.getPosition() != null) {
                    // The flag stops onPageSelected from sending a dispatch for this remote page
                    // change.
                    suppressPageCallback = true;
                    viewPager.setCurrentItem(doodleImage.getPosition());
                    suppressPageCallback = false;
                }
                return false;
            }
            case 18: {// 发起考勤
                DoodleData attendanceData = (DoodleData) msg.obj;
                if (attendanceData == null) return false;
                if (!StringUtils.isEmpty(attendanceData.getName())) {
                    showShortToast(attendanceData.getName());
                }
                return false;
            }
            case 19: {//选人推送
                DoodleData selectPushData = (DoodleData) msg.obj;
                if (selectPushData == null) return false;
                String streamId = selectPushData.getType();
                // Type "21" lists the students chosen to push a picture; a listed student gets the
                // pick-image button.
                if ("21".equals(streamId)) {
                    List<String> studentIds = selectPushData.getUserIds();
                    if (studentIds != null && !studentIds.isEmpty() && studentIds.contains(getUserId())) {
                        if (pickImageView != null) {
                            pickImageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return false;
            }
            case 20: {//同步答题列表
                DoodleData answerData = (DoodleData) msg.obj;
                // The answer JSON is parsed as a list and only its first item is synced into the
                // teacher or student page at the given position.
                DoodleData.PageInfo pageInfo = answerData.getPageInfo();
                if (pageInfo != null) {
                    Fragment f1 = pagerAdapter.getItem(pageInfo.getPosition());
                    if (f1 instanceof VcPraxisTeacherFragment) {
                        PraxisTeacherFragment teacherFragment = (PraxisTeacherFragment) f1;
                        String answer = answerData.getPageInfo().getAnswer();
                        if (StringUtils.isNotEmpty(answer)) {
                            teacherFragment.syncAnswer(Utility.parseList(answer,
                                    PraxisResponse.PraxisAnswerItem.class).get(0));
                        }
                    } else if (f1 instanceof VcPraxisStudentFragment) {
                        PraxisStudentFragment studentFragment = (PraxisStudentFragment) f1;
                        String answer = answerData.getPageInfo().getAnswer();
                        if (StringUtils.isNotEmpty(answer)) {
                            studentFragment.syncAnswer(Utility.parseList(answer,
                                    PraxisResponse.PraxisAnswerItem.class).get(0));
                        }
                    }
                }
                break;
            }
            case 21://同步积分板
                break;
            case 22: {//解析
                DoodleData analysisData = (DoodleData) msg.obj;

                // The extra JSON becomes a DictationAnalysis whose open flags decide what the
                // student page shows. The image position must be present here; a null position
                // fails on unboxing.
                String analysisJson = analysisData.getExtra();

                Integer position = analysisData.getImage().getPosition();
                Fragment f3 = pagerAdapter.getItem(position);
                if (f3 instanceof VcPraxisStudentFragment) {
                    DictationContent.DictationAnalysis dictationAnalysis = JsonUtils.getGson().fromJson(analysisJson, DictationContent.DictationAnalysis.class);

                    ((VcPraxisStudentFragment) f3).showAnalysis(dictationAnalysis.openAnalysis, dictationAnalysis.openAnswer);
                }
                return false;
            }
            case 23: {//同步题目信息
                DoodleData questionData = (DoodleData) msg.obj;

                Integer position = questionData.getImage().getPosition();
                Fragment f4 = pagerAdapter.getItem(position);
                if (f4 instanceof VcPraxisTeacherFragment) {
                    ((VcPraxisTeacherFragment) f4).syncQuestionInfo();
                }
                return false;
            }
            case 24: {//发起答题
                DoodleData startAnswerData = (DoodleData) msg.obj;

                Integer position = startAnswerData.getImage().getPosition();
                Fragment f5 = pagerAdapter.getItem(position);
                if (f5 instanceof VcPraxisStudentFragment) {
                    ((VcPraxisStudentFragment) f5).startAnswer();
                }
                return false;
            }
            case 25: {//开始统计结果（显示答题柱状图）
                DoodleData displayData = (DoodleData) msg.obj;

                // Opens the analysis panel with the received chart data, or dismisses it when the
                // display is closed.
                DictationContent.DictationDisplay display = DictationContent.DictationDisplay.parse(displayData.getExtra());
                if (display != null) {
                    AnalysisPanel panel = getAnalysisPanel();
                    panel.setOpen(display.isOpen);
                    if (display.isOpen) {
                        analysisPanel.show(display, "2".equals(userType), isCreator);
                        return false;
                    }
                    panel.dismiss();
                }
                return false;
            }
            case 26: {
                DoodleData screenData = (DoodleData) msg.obj;
                DoodleData.ScreenInfo screenInfo = screenData.screen;
                if (screenInfo == null) {
                    return false;
                }
                String type = screenInfo.type;
                if (StringUtils.isEmpty(type)) {
                    return false;
                }
                // Screen type "2" switches to live video from the flv address; any other type
                // pauses playback and hides the video.
                boolean isVideo = true;
                switch (type) {
                    case "2"://视频直播
                        setVideoPath(screenInfo.flv);
                        break;
                    default:
                        pauseVideo();
                        isVideo = false;
                        break;
                }
                setVideoVisible(isVideo);
                return false;
            }
            case 27: {
                // The online check dialog is not shown to user type "2".
                if ("2".equals(userType)) {
                    return false;
                }
                DoodleData onlineCheckData = (DoodleData) msg.obj;
                String jsonStr = onlineCheckData.getExtra();
                if (StringUtils.isNotEmpty(jsonStr)) {
                    DictationItem dictationItem = DictationItem.parse(jsonStr);
                    if (dictationItem != null) {
                        if (onlineCheckDialog == null) {
                            onlineCheckDialog = new OnlineCheckDialog(getActivity());
                        }
                        onlineCheckDialog.setData(dictationItem, userType, msgId);
                        onlineCheckDialog.show();
                    }
                }
                return false;
            }
            default:
                return false;
        }

        // 同步挑战模式双方积分
        String json = ((DoodleData) msg.obj).getExtra();
        if (StringUtils.isNotEmpty(json)) {
            Type mapType = new TypeToken<Map<Integer, Integer>>() {
            }.getType();
            Map groupScore = (Map) JsonUtils.getGson().fromJson(json, mapType);
            if (groupScore != null && groupScore.size() > 0) {
                greenScoreView.setText(String.valueOf(groupScore.get(Constants.ChallengeTeam.GREEN)));
                redScoreView.setText(getString(R.string.praxis_red_group_total_score, groupScore.get(Constants.ChallengeTeam.RED)));
            }
        }
        return false;
    }

    /**
     * Appends a 45 dp square medal icon to the evaluate row and shows the hint that contains it.
     */
    private void addMedalIcon(CategoryResp.Category category) {
        int w = KeyboardUtils.dpToPx(getActivity(), 45.0F);

        ImageView imageView = new ImageView(getActivity());
        evaluateRootLayout.addView(imageView, w, w);
        ImageLoader.displayImage(getActivity(), category.getLogo(), imageView);
        showEvaluateHint(true);
    }

    /**
     * Opens the online-user screen for the listed users as request 202 and keeps the event in
     * vcData for the photo flow. isDoodleMode tells that screen whether push-screen is available.
     */
    private void showOnlineUsers(DoodleData data) {
        if (data == null) {
            return;
        }

        ArrayList<String> users = data.getUserIds();
        if (users == null || users.isEmpty()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        vcData = data;
        Intent intent = InClassOnlineUsers.createIntent(getActivity(), groupNumber, users, messageType);
        intent.putExtra("vc_is_can_push_screen", isDoodleMode);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("role", role);
        startActivityForResult(intent, 202);
    }

    /**
     * Applies messages from an insert-photo event. A child of this session with status "2" becomes
     * a page, and a "1073" entry whose id equals msgId updates the session message's stored time.
     * A null entry or id ends the loop, so later entries are ignored.
     */
    private void handleHistoryMessages(MessageListResp resp) {
        if (resp == null || resp.getCode() != 1) {
            return;
        }
        List<Message> list = resp.getMessages();
        if (list == null || list.isEmpty()) {
            return;
        }
        for (Message message : list) {
            if (message == null || message.getId() == null) {
                return;
            }
            if ("2".equals(message.getStatus()) && message.getParentId() != null
                    && StringUtils.equalsIgnoreCase(msgId, String.valueOf(message.getParentId()))) {
                insertMessage(message);
                continue;
            }
            if (!StringUtils.isEmpty(message.getMsgType()) && "1073".equals(message.getMsgType())
                    && StringUtils.equalsIgnoreCase(msgId, String.valueOf(message.getId()))
                    && !StringUtils.isEmpty(groupNumber)) {
                Uri uri = MessageUris.getGroupUri(groupNumber);
                if (uri != null) {
                    ContentHelper.Messages.updateTime(getActivity(), uri, msgId, getUserId(), message.getCreateTime());
                }
            }
        }
    }

    /**
     * Adds a page for a photo child message at its page index, or after the current page when it
     * has none. The creator also inserts it into messages and the chapter bar, keeping page and
     * chapter positions together. Other media types pass the checks but get no page here.
     */
    private void insertMessage(Message message) {
        String subType = message.getMsgType();
        if (!"1100".equals(subType) && !"1101".equals(subType)) {
            return;
        }
        List<Media> medias = message.getMedias();
        if (medias == null || medias.isEmpty()) {
            return;
        }
        Media media = medias.get(0);
        if (media == null) {
            return;
        }
        String mediaType = media.getType();
        if (!"photo".equals(mediaType) && !"url".equals(mediaType) && !"video".equals(mediaType)
                && !"audio".equals(mediaType) && !"file".equals(mediaType)) {
            return;
        }
        Integer position = message.getPageIndex();
        if (position == null) {
            position = getCurrentPosition() + 1;
        }
        if (isCreator && messages != null) {
            messages.add(position.intValue(), message);
            chapterAdapter.setData(messages);
            chapterAdapter.notifyDataSetChanged();
        }
        if ("photo".equals(mediaType)) {
            InClassImageFragment imageFragment = new InClassImageFragment();
            imageFragment.setImageUrl(WebUrls.getFileUrl(media.getFileId()));
            imageFragment.setThumbUrl(WebUrls.getThumbUrl(media.getFileId()));
            String json = JsonUtils.getGson().toJson(media);
            if (!StringUtils.isEmpty(json)) {
                imageFragment.setMediaJson(json);
            }
            imageFragment.setImageWidth(videoWidth);
            imageFragment.setImageHeight(videoHeight);
            pageFragments.add(position.intValue(), imageFragment);
            // The adapter is recreated so that the pager sees the inserted fragment, and the pager
            // then moves to it with dispatch suppressed.
            pagerAdapter = new InClassPagerAdapter(getChildFragmentManager(), pageFragments);
            viewPager.setAdapter(pagerAdapter);
            suppressPageCallback = true;
            viewPager.setCurrentItem(position.intValue());
            if (isCreator) {
                scrollToPage(position);
            }
        }
    }

    /**
     * Leaves the session once. On a background thread the creator calls exit on the manager, while
     * a joiner broadcasts an exit-detail intent synchronously, flagged when b is true (the joiner
     * confirmed leaving). Both then finish with an empty result.
     */
    private synchronized void exitClass(final boolean b) {
        // 退出
        if (isExiting) {
            return;
        }
        isExiting = true;
        showLoadingById(R.string.please_wait, false);
        new Thread() {
            @Override
            public void run() {
                String type = isCreator ? "1" : "0";
                PainterEventManager eventManager = PainterEventManager.getInstance(getActivity().getApplicationContext());
                if (isCreator) {
                    eventManager.exit(msgId, type);
                }

                if (!isCreator) {
                    Intent intent = new Intent("com.cmcc.smartschool.action.VC_EXIT_DETAIL");
                    if (b) {
                        intent.putExtra("end_class_initiative ", true);
                    }

                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
                    localBroadcastManager.sendBroadcastSync(intent);
                }
                finishWithResult(new Intent());
            }
        }.start();
    }

    /**
     * Color and size attached to outgoing strokes. It stays null until the paint panel or doodle
     * bar is first opened, and onDrawEnd sends nothing while it is null.
     */
    private DoodleData.PaintConfig paintConfig;

    @Override
    public void onDrawStart() {
    }

    /**
     * Sends each finished stroke, with the video box size so that receivers can pass it to
     * drawPoints for scaling. Empty strokes are not sent.
     */
    @Override
    public void onDrawEnd(final List<DoodleData.DoodlePoint> points) {
        if (paintConfig == null) {
            return;
        }
        // 发出涂鸦消息
        if (points != null && !points.isEmpty()) {
            vcManager.execute(new Runnable() {
                @Override
                public void run() {
                    vcManager.sendDoodle(points, paintConfig, msgId, role, videoWidth, videoHeight);
                }
            });
        }
    }

    // ==================涂鸦按钮=======================

    @Override
    public void onPaintClick() {
        // Toggles the paint popup anchored on the palette's paint button.
        if (paintPopup != null && paintPopup.isShowing()) {
            dismissPaintPanel();
        } else {
            showPaintPanel(palette.getPaintView());
        }
    }

    private View paintPanelLayout;
    private PopupWindow paintPopup;
    private PaintPanelView paintPanelView;

    /**
     * Current pen choice. showPaintPanel reads it from the panel, and the change callbacks and the
     * first doodle-bar opening set it; updatePaintConfig needs both values non-null.
     */
    private PaintPanelView.Color selectedColor;
    private PaintPanelView.Size selectedSize;

    /**
     * 显示画板
     *
     * @param anchor 依附于view
     */
    private void showPaintPanel(View anchor) {
        if (anchor == null) {
            return;
        }

        if (paintPanelLayout == null) {
            paintPanelLayout = LayoutInflater.from(getActivity()).inflate(R.layout.in_class_doodle_panel_new_view, null);
        }

        if (paintPopup == null) {
            paintPopup = new PopupWindow(paintPanelLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        // A background drawable plus outside touch lets taps outside the focusable popup dismiss
        // it.
        paintPopup.setBackgroundDrawable(new BitmapDrawable());
        paintPopup.setOutsideTouchable(true);

        if (paintPanelView == null) {
            paintPanelView = (PaintPanelView) paintPanelLayout.findViewById(R.id.more_panel);
        }
        paintPanelView.setCallback(this);
        // Starts from the panel's current selection so that paintConfig matches what the panel
        // shows.
        selectedColor = paintPanelView.getColor();
        selectedSize = paintPanelView.getSize();
        updatePaintConfig();

        paintPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    private void dismissPaintPanel() {
        if (paintPopup != null && paintPopup.isShowing()) {
            paintPopup.dismiss();
        }
    }

    /**
     * Applies the new color to the current page's doodle view first, then to paintConfig for the
     * next stroke sent.
     */
    @Override
    public void onColorChanged(PaintPanelView view, PaintPanelView.Color c) {
        selectedColor = c;
        updatePageDoodle(false, viewPager.getCurrentItem());

        updatePaintConfig();
    }

    private void updatePaintConfig() {
        if (paintConfig == null) {
            paintConfig = new DoodleData.PaintConfig();
        }
        // The color is sent as the string from Utility.toColorString and the size as the panel's
        // size value.
        paintConfig.setColor(Utility.toColorString((long) selectedColor.getColor()));
        paintConfig.setSize(Integer.valueOf(selectedSize.getSize()));
    }

    @Override
    public void onSizeChanged(PaintPanelView view, PaintPanelView.Size s) {
        selectedSize = s;
        updatePageDoodle(false, viewPager.getCurrentItem());

        updatePaintConfig();
    }

    /**
     * 在线用户
     */
    private TextView onlineCountView;

    /**
     * Toggles doodle mode from the palette. Closing hides the bar and nav, unlocks swiping, tells
     * the other users to clean and clears the page locally. Opening shows them, locks swiping, and
     * sets red and small when the paint panel has never been created.
     */
    @Override
    public void onOpenDoodleClick(int position) {
        if (palette.getDoodleBarView().getVisibility() == View.VISIBLE) {
            // INVISIBLE rather than GONE, presumably to keep the palette's layout stable;
            // updatePageDoodle and updateDoodleForMessage treat anything other than VISIBLE as
            // closed.
            palette.getDoodleBarView().setVisibility(View.INVISIBLE);
            palette.getOpenDoodleView().setBackgroundResource(R.drawable.bg_vc_tittle_view);
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            dismissPaintPanel();

            viewPager.setNoScroll(false);

            // 推消息
            vcManager.execute(new Runnable() {
                @Override
                public void run() {
                    vcManager.sendClean(msgId, role);
                }
            });

            updatePageDoodle(true, viewPager.getCurrentItem());

        } else {
            palette.getDoodleBarView().setVisibility(View.VISIBLE);
            palette.getOpenDoodleView().setBackgroundResource(R.drawable.bg_vc_paint_view);
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            if (paintPanelView == null) {
                // 默认笔宽
                selectedColor = PaintPanelView.Color.RED;
                selectedSize = PaintPanelView.Size.SMALL;
                updatePaintConfig();
            }

            viewPager.setNoScroll(true);
            updateDoodleNav(viewPager.getCurrentItem());
            updatePageDoodle(false, viewPager.getCurrentItem());
        }

    }

    /**
     * Clears the local doodle on an attached photo page, then tells the other users to clean
     * whatever the page type.
     */
    @Override
    public void onClearClick() {
        Fragment f = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (f.isAdded() && f instanceof InClassImageFragment) {
            InClassImageFragment imageFragment = (InClassImageFragment) f;
            imageFragment.clearDoodle();
        }
        // 清屏
        vcManager.execute(new Runnable() {
            @Override
            public void run() {
                vcManager.sendClean(msgId, role);
            }
        });
    }

    /**
     * Despite its name, true locks the pager, the same as setNoScroll(true).
     */
    public void setPagerNoScroll(boolean scroll) {
        if (viewPager != null) {
            viewPager.setNoScroll(scroll);
        }
    }

    public void showEvaluateHint(boolean visible) {
        evaluateHintView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Pauses current playback first; an empty path keeps the previous path and source.
     */
    public void setVideoPath(String videoPath) {
        pauseVideo();
        if (StringUtils.isNotEmpty(videoPath)) {
            this.videoPath = videoPath;
            if (videoView != null) {
                videoView.setVideoPath(videoPath);
            }
        }
    }

    /**
     * Also hides the retry button, so a stale error prompt does not remain after a screen switch.
     */
    public void setVideoVisible(boolean visible) {
        if (videoView != null) {
            videoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (resetVideoView != null) {
            resetVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * Raise-hand cooldown for students, driven by case 15. Each tick disables the button and shows
     * the remaining whole seconds; finishing hides the count and makes the button clickable again.
     */
    private class HandRaiseTimer extends CountDownTimer {

        public HandRaiseTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            raiseHandTimerView.setVisibility(View.GONE);
            raiseHandRootView.setClickable(true);
            updateSubmitPadding();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            raiseHandRootView.setClickable(false);
            raiseHandTimerView.setVisibility(View.VISIBLE);
            // Integer division rounds down, so 19,400 ms left shows "19".
            long times = millisUntilFinished / 1000;
            raiseHandTimerView.setText(String.valueOf(times));
            // At the last second, and again when the timer finishes, the submit padding is
            // recomputed against the raise-hand button's new width.
            if (times == 1) {
                updateSubmitPadding();
            }
        }
    }

    /**
     * Builds the picker once and only shows it when it is not already showing.
     */
    private void showRaiseHandDialog() {
        if (raiseHandDialog != null && raiseHandDialog.isShowing()) {
            return;
        }
        if (raiseHandDialog == null) {
            raiseHandDialog = new OptionPicker(getActivity());
            raiseHandDialog.setOnOptionSelectedListener(this);
            raiseHandDialog.addOption(1, R.string.vc_paise_hand_confirm);
            raiseHandDialog.addOption(2, R.string.cancel);
        }
        raiseHandDialog.show();
    }

    private void showEndDialog() {
        if (endPointDialog != null && endPointDialog.isShowing()) {
            return;
        }
        if (endPointDialog == null) {
            endPointDialog = new OptionPicker(getActivity());
            endPointDialog.setOnOptionSelectedListener(this);
            endPointDialog.addOption(3, R.string.vc_back_to_previous);
            endPointDialog.addOption(4, R.string.vc_end);
        }
        endPointDialog.show();
    }

    /**
     * Records a raised hand for the creator. Repeated events from the same user id are not added
     * again, but the banner text is still refreshed.
     */
    private void addHandUser(DoodleData data) {
        if (data == null) {
            return;
        }

        if (data.getUserId() == null) {
            return;
        }

        if (handUsers == null) {
            handUsers = new ArrayList<>();
        }

        if (handUserIds == null) {
            handUserIds = new ArrayList<>();
        }
        User user = new User();
        user.setName(StringUtils.nullToEmpty(data.getUserName()));
        user.setAvatar(data.getAvatar());
        user.setUserId(data.getUserId());
        if (!handUserIds.contains(String.valueOf(user.getUserId()))) {
            handUserIds.add(String.valueOf(user.getUserId()));
            handUsers.add(user);
            handCount++;
        }

        if (handDisplayView != null && handDisplayView.getVisibility() != View.VISIBLE) {
            handDisplayView.setVisibility(View.VISIBLE);
        }
        // More than one distinct hand shows a formatted count; a single hand shows the name from
        // this event.
        if (handCount > 1) {
            handPersonView.setText(getString(R.string.duty_person_fmt, handCount));
        } else {
            handPersonView.setText(StringUtils.nullToEmpty(data.getUserName()));
        }

        if (handUsers != null && handMembersDetailView != null && handMembersDetailView.getVisibility() == View.VISIBLE) {
            refreshHandMembers();
            membersGridView.refresh();
        }
    }

    /**
     * Column width shrinks as hands grow: 1 uses the max width, 2 the medium width with no
     * spacing, 3 the min width, 4 or more the course margin width. An empty list keeps the current
     * grid settings.
     */
    private void refreshHandMembers() {
        if (handMembersAdapter == null) {
            handMembersAdapter = new HandMembersAdapter(getActivity());
        }
        handMembersAdapter.setUsers(handUsers);

        if (!handUsers.isEmpty()) {
            membersGridView.setHorizontalSpacing(getResources().getDimensionPixelOffset(R.dimen.vc_hand_view_horizontal_space));
            if (handUsers.size() == 1) {
                membersGridView.setColumnWidth(getResources().getDimensionPixelOffset(R.dimen.vc_hand_view_max_width));
            } else if (handUsers.size() == 2) {
                membersGridView.setHorizontalSpacing(0);
                membersGridView.setColumnWidth(getResources().getDimensionPixelOffset(R.dimen.vc_hand_view_med_width));
            } else if (handUsers.size() == 3) {
                membersGridView.setColumnWidth(getResources().getDimensionPixelOffset(R.dimen.vc_hand_view_min_width));
            } else {
                membersGridView.setColumnWidth(getResources().getDimensionPixelOffset(R.dimen.pref_item_course_margin_left));
            }
        }

        membersGridView.setMembers(handMembersAdapter);
    }

    /**
     * The screen stays on while the session is visible; onStop clears the flag.
     */
    @Override
    public void onStart() {
        super.onStart();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Releases everything this fragment created: both receivers, the creator's handler thread,
     * every dialog and picker it built, the countdown, the elapsed timer and the video player.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.info("InClassFragment", "onDestroyView");
        unregisterPraxisReceiver();
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
        unregisterVcReceiver();
        if (handlerThread != null) {
            handlerThread.quit();
        }
        if (rollCallDialog != null) {
            if (rollCallDialog.isShowing()) {
                rollCallDialog.dismiss();
            }
            rollCallDialog = null;
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        if (raiseHandDialog != null) {
            if (raiseHandDialog.isShowing()) {
                raiseHandDialog.dismiss();
            }
            raiseHandDialog = null;
        }
        if (raiseHandTimer != null) {
            raiseHandTimer.cancel();
        }
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        if (endPointDialog != null) {
            if (endPointDialog.isShowing()) {
                endPointDialog.dismiss();
            }
            endPointDialog = null;
        }
        if (onlineCheckDialog != null) {
            if (onlineCheckDialog.isShowing()) {
                onlineCheckDialog.dismiss();
            }
            onlineCheckDialog = null;
        }
        if (imagePicker != null) {
            imagePicker.release();
            imagePicker = null;
        }
        stopTimer();
        if (videoView != null) {
            videoView.release(true);
        }
    }

    /**
     * An empty value changes nothing. For the creator it swaps the switch icon and stores the
     * opposite state for the next send. For a joiner "off" hides the back button and any other
     * value shows it.
     */
    private void updateScreenControl(String data) {
        if (!StringUtils.isEmpty(data)) {
            if ("off".equals(data)) {
                if (isCreator) {
                    quitSwitchView.setImageResource(R.drawable.vc_switch_contral_screen_on);
                    screenState = "on";
                } else {
                    titleLeftButton.setVisibility(View.GONE);
                }

            } else {
                if (isCreator) {
                    quitSwitchView.setImageResource(R.drawable.vc_swicth_contral_screen_off);
                    screenState = "off";
                } else {
                    titleLeftButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Follows a page change. It refreshes web pages, finds the praxis page for the submit button
     * after layout, and on the creator side dispatches the page unless a remote change caused it.
     * It then clears or updates doodles and keeps the chapter bar selection and scroll in step.
     */
    @Override
    public void onPageSelected(final int position) {
        currentPosition = position;
        refreshWebPage(position);

        viewPager.post(new Runnable() {
            @Override
            public void run() {
                challengeFragment = showCurrentPage(position, pageFragments);
            }
        });
        updateSubmitPadding();


        if (isCreator) {
            // 更新画笔
            if (!suppressPageCallback) {
                vcManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        vcManager.sendDispatch(position, msgId, role, videoWidth, videoHeight);
                    }
                });
            }
            // Uses messages.get(position), which relies on pager positions matching the messages
            // list.
            updateDoodleForMessage(position, messages.get(position));
        }

        suppressPageCallback = false;

        // Every page change clears doodles on the new page for both roles.
        updatePageDoodle(true, position);

        if (chapterBar == null) {
            return;
        }

        int pos = position + 1;
        if (chapterAdapter != null) {
            chapterAdapter.setSelectedPosition(pos);
        }

        // With fewer than two visible bar items the visible range cannot be checked, so the
        // selection only goes through the adapter.
        int count = chapterBar.getChildCount();
        if (count < 2) {
            return;
        }

        View first = chapterBar.getChildAt(0);
        View last = chapterBar.getChildAt(count - 1);

        int firstIndex = chapterBar.getChildAdapterPosition(first);
        int lastIndex = chapterBar.getChildAdapterPosition(last);

        // If the target is on screen, only its item is marked and, when it is the last visible
        // one, the bar scrolls one further to reveal the next. For example, pager page 4 is bar
        // position 5; with visible positions 2 to 5 and more items after, the bar scrolls to 6. A
        // target off screen clears the marks and scrolls to pos + 1, or to pos at the end.
        if (pos >= firstIndex && pos <= lastIndex) {
            for (int i = 0; i < count; i++) {
                View v = chapterBar.getChildAt(i);
                int p = chapterBar.getChildAdapterPosition(v);
                if (p == pos) {
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
            if (pos == lastIndex) {
                if (pos < chapterAdapter.getItemCount() - 1) {
                    chapterBar.scrollToPosition(pos + 1);
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                View v = chapterBar.getChildAt(i);
                if (v.isSelected()) {
                    v.setSelected(false);
                }
            }
            int c = chapterAdapter.getItemCount();
            chapterBar.scrollToPosition(pos < c - 1 ? pos + 1 : pos);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onNoPermission() {

    }

    /**
     * Uploads the chosen image straight away; the result comes back through onAvatarUploaded.
     */
    @Override
    public void onAvatarSelected(AvatarPicker picker, String image) {
        picker.upload(image, R.string.view_group_image_avatar_uploading, true);
    }

    /**
     * Handles the uploaded picture. The creator sends an insert-photo message placed after the
     * current page and leaves the loading state to case 16. A student opens the photo screen as
     * request 203 for their own picture, with role "1", and hides the pick button so that one
     * picture is pushed per selection.
     */
    @Override
    public void onAvatarUploaded(AvatarPicker picker, String image, Response response) {
        MediaUploadInfo uploadInfo = (MediaUploadInfo) response.getData();
        if (uploadInfo != null && uploadInfo.getCode() == 1) {
            MediaUploadInfo.MediaUploadResult result = uploadInfo.getResult();
            if (result != null && !StringUtils.isEmpty(result.getUrl())) {
                if (StringUtils.isEmpty(image)) {
                    showShortToastRes(R.string.action_failed);
                    hideLoading();
                    return;
                }
                if (isCreator) {
                    Media media = new Media();
                    media.setLocalPath(image);
                    media.setFileId(result.getFileId());
                    media.setSize(String.valueOf(result.getSize()));
                    media.setType("photo");
                    ArrayList<Media> medias = new ArrayList<>();
                    medias.add(media);

                    // 消息体
                    Message message = new Message();
                    message.setAction("1");
                    // msgId must be numeric here; Long.valueOf throws on any other value.
                    message.setParentId(Long.valueOf(msgId));
                    message.setStatus("2");
                    message.setMsgType("1100");

                    // Places the photo after the current page; insertMessage on every device uses
                    // this page index.
                    message.setPageIndex(Integer.valueOf(getCurrentPosition() + 1));

                    message.setMedias(medias);

                    MessageSummary messageSummary = new MessageSummary();
                    messageSummary.setMessage(message);

                    final String jsonString = messageSummary.toJson();
                    vcManager.execute(new Runnable() {
                        @Override
                        public void run() {
                            vcManager.sendInsertPhoto(msgId, role, jsonString);
                        }
                    });
                    return;
                }
                ArrayList<DoodleData.RollCallInfo> users = new ArrayList<>();
                DoodleData.RollCallInfo info = new DoodleData.RollCallInfo();
                // Long.parseLong requires the current user id to be numeric.
                info.setUserId(Long.valueOf(Long.parseLong(getUserId())));
                info.setName(UserInfo.getInstance().getName());
                users.add(info);

                Gson gson = JsonUtils.getGson();
                if (vcData == null) {
                    vcData = new DoodleData();
                }
                vcData.setMsgId(msgId);
                Media media = new Media();
                media.setLocalPath(image);
                media.setFileId(result.getFileId());
                media.setSize(String.valueOf(result.getSize()));
                media.setType("photo");
                vcData.setContent(media.toJson());
                Intent intent = NormalActivity.createVcPhotoIntent(getActivity(), vcData.toJson(), gson.toJson(users),
                        WebUrls.getFileUrl(result.getFileId()), media.toJson(), "1");
                intent.putExtra("is_vc_creater", isCreator);
                startActivityForResult(intent, 203);
                pickImageView.setVisibility(View.GONE);


            } else {
                showShortToastRes(R.string.action_failed);
            }
        } else {
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
        hideLoading();
    }

    /**
     * Handles responses with request id 7431. Success stores the group relations, or an empty list
     * when none come back, and, if the online query is still waiting, opens the user list for the
     * DoodleData tag. Failure only closes the wait dialog.
     */
    @Override
    protected void dispatchResponse(Response response) {
        super.dispatchResponse(response);
        if (!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();
        if (request.getRequestId() != 7431) {
            return;
        } else {
            GroupResp resp = (GroupResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                groupRelations = resp.getGroupRelations();
                if (groupRelations == null) {
                    groupRelations = new ArrayList<>();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    RequestManager2.GroupRequest requestInfo = (RequestManager2.GroupRequest) request.getData();
                    if (requestInfo.getTag() instanceof DoodleData) {
                        showOnlineUsers((DoodleData) requestInfo.getTag());
                    }
                }
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }


    /**
     * Lets the host pass a new "info" extra to a joiner, which jumps to the creator's page; the
     * creator ignores it.
     */
    public void handleInfoIntent(Intent intent) {
        if (!isCreator) {
            if (intent.hasExtra("info")) {
                String info = intent.getStringExtra("info");
                syncPage(info);
            }
        }

    }

    /**
     * A page-info position (checked against the adapter count) moves the pager and passes the raw
     * info to a student praxis page. Without one, an image position moves the pager when it
     * differs from the current page. Empty or unparseable info does nothing.
     */
    private void syncPage(String info) {
        if (StringUtils.isEmpty(info)) {
            return;
        }

        DoodleData data = DoodleData.parse(info);
        if (data == null) {
            return;
        }

        DoodleData.PageInfo pageInfo = data.getPageInfo();
        if (pageInfo != null) {
            Integer page = pageInfo.getPosition();

            if (page != null) {
                if (page >= 0 && page < pagerAdapter.getCount()) {
                    viewPager.setCurrentItem(page);
                    Fragment f = pagerAdapter.getItem(page);
                    if (f instanceof VcPraxisStudentFragment) {
                        VcPraxisStudentFragment challengeFragment = (VcPraxisStudentFragment) f;
                        challengeFragment.syncInfo(info);
                    }
                }
                return;
            }
        }
        // 处理图片拉取
        DoodleData.DoodleImage doodleImage = data.getImage();
        if (doodleImage != null) {
            Integer page = doodleImage.getPosition();
            if (page != null && page != viewPager.getCurrentItem()) {
                if (page >= 0 && page < pagerAdapter.getCount()) {
                    viewPager.setCurrentItem(page);
                }
            }
        }
    }

    /**
     * Starts the live video as soon as it is prepared.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        videoView.start();
    }

    /**
     * Shows the retry button; returning false leaves any further error handling to the video view.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        resetVideoView.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
    }

    /**
     * Only called for message type "1269", from onViewCreated.
     */
    private void initVideoView(View view) {
        videoView = (IjkVideoView) view.findViewById(R.id.video_view);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setKeepScreenOn(true);

        resetVideoView = view.findViewById(R.id.reset_video);
        resetVideoView.setOnClickListener(this);
    }

    private void pauseVideo() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    private void startTimer() {
        if (timerView != null) {
            timerView.start();
        }
    }

    private void stopTimer() {
        if (timerView != null) {
            timerView.stop();
            // Resetting the base makes the chronometer count from zero if it is started again.
            timerView.setBase(SystemClock.elapsedRealtime());
        }
    }

    /**
     * Only while a praxis page is current and the submit button is shown: the raise-hand button is
     * measured unconstrained and the submit button's right padding is set to half its width minus
     * 10 dp. For example, a 120 px button at 10 dp = 30 px gives 60 - 30 = 30 px.
     */
    private void updateSubmitPadding() {
        if (challengeFragment != null && submitView != null && submitView.getVisibility() == View.VISIBLE) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            raiseHandRootView.measure(widthMeasureSpec, heightMeasureSpec);
            int width = raiseHandRootView.getMeasuredWidth();
            int padding = width / 2 - KeyboardUtils.dpToPx(getActivity(), 10.0F);
            submitView.setPadding(KeyboardUtils.dpToPx(getActivity(), 10.0F), 0, padding, 0);
        }
    }

    /**
     * Returns the pager's current item, or 0 below API 9.
     */
    public int getCurrentPosition() {
        int position = 0;
        if (Build.VERSION.SDK_INT >= 9) {
            position = viewPager.getCurrentItem();
        }
        return position;
    }

    private OnlineCheckDialog onlineCheckDialog;

    /**
     * Created lazily for msgId; the challenger header and case 25 share the same instance.
     */
    private AnalysisPanel analysisPanel;

    public AnalysisPanel getAnalysisPanel() {
        if (analysisPanel == null) {
            analysisPanel = new AnalysisPanel(getActivity(), msgId);
        }
        return analysisPanel;

    }

    /**
     * Pager page for one photo with a doodle overlay. The parent sets URLs, media JSON and size
     * through setters before the page is attached, and later enables, feeds or clears the doodle
     * view.
     */
    @FragmentName("InClassImageFragment")
    public static class InClassImageFragment extends BaseResponseFragment implements CountPagerAdapter.ImageItem {

        private ImageView imageView;
        private ImageView thumbView;
        private String imageUrl;
        private String thumbUrl;
        private VcDoodleView doodleView;
        private int imageWidth;
        private int imageHeight;
        private String mediaJson;

        private FrameLayout imageParent;

        @Override
        protected boolean isNotNormalActivity() {
            return false;
        }

        @Override
        protected boolean supportsNotch() {
            return false;
        }

        @Nullable
        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.in_class_pager_image_item, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            imageParent = (FrameLayout) view.findViewById(R.id.image_parent);
            // A positive size from the parent fixes the image frame to the video box so that
            // doodle coordinates match across devices; otherwise the layout size is kept.
            if (imageHeight > 0 && imageWidth > 0) {
                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                imageParent.setLayoutParams(lParams);
            }
            imageView = (ImageView) view.findViewById(R.id.image);
            thumbView = (ImageView) view.findViewById(R.id.imageThumb);
            doodleView = (VcDoodleView) view.findViewById(R.id.doodle);
            // Drawing stays off until the creator's setDoodleState enables it; remote strokes can
            // still be drawn through applyDoodleData.
            doodleView.setDoodleEnabled(false);
            doodleView.setOptionPerssion(true);

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            loadImage();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (imageView != null) {
                imageView.setImageBitmap(null);
            }
            if (thumbView != null) {
                thumbView.setImageBitmap(null);
            }
        }

        /**
         * Loads the thumbnail first unless the full image is already shown, then the full image;
         * when it arrives the thumbnail fades out over 500 ms.
         */
        @Override
        public void loadImage() {
            if (!ViewUtil.hasImage(imageView)) {
                ImageLoader2.displayImage(thumbView, thumbUrl, (ImageLoadingListener) null);
            }

            ImageLoader2.displayImage(imageView, imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ViewUtil.showView(imageView);
                    ViewUtil.setVisibilityWithAnimation(thumbView, ViewUtil.AnimationState.STATE_HIDDEN, 500L);

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        /**
         * Draws remote points scaled from the sender's box. The width and height must be present,
         * since they are unboxed here.
         */
        public void applyDoodleData(DoodleData doodleData) {
            doodleView.drawPoints(doodleData.getPoints(), doodleData.getPaintConfig(),
                    doodleData.getWidth().intValue(), doodleData.getHeight().intValue());
        }

        /**
         * The listener is always set. Color and size apply only when enabling; disabling just
         * stops local drawing.
         */
        public void setDoodleState(boolean enabled, PaintPanelView.Color selectedColor, PaintPanelView.Size selectedSize,
                                   VcDoodleView.DrawListener drawListener) {
            doodleView.setDrawListener(drawListener);

            doodleView.setDoodleEnabled(enabled);
            if (!enabled) {
                return;
            }
            if (selectedColor != null) {
                doodleView.setColor(selectedColor.getColor());
            }
            if (selectedSize != null) {
                doodleView.setStrokeWidth(PaintPanelView.getPenSize(getActivity(), selectedSize));
            }
        }

        public void clearDoodle() {
            doodleView.clear();
        }

        public String getMediaJson() {
            return mediaJson;
        }

        /**
         * Cancels pending loads and drops bitmaps and strokes so that an offscreen page frees its
         * memory.
         */
        @Override
        public void releaseImage() {
            thumbView.clearAnimation();
            ImageLoader2.cancelDisplay(thumbView);
            ImageLoader2.cancelDisplay(imageView);
            imageView.setImageBitmap(null);
            thumbView.setImageBitmap(null);
            doodleView.clear();
        }

        public void setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
        }

        public void setImageHeight(int height) {
            imageHeight = height;
        }

        public void setImageWidth(int width) {
            imageWidth = width;
        }

        public void setImageUrl(String url) {
            imageUrl = url;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setMediaJson(String mediaJson) {
            this.mediaJson = mediaJson;
        }
    }

    /**
     * Pager page that loads a link or file view in a web view with session cookies.
     */
    @FragmentName("InClassWebFragment")
    public static class InClassWebFragment extends BaseResponseFragment {

        private MGWebView webView;

        private String groupIdArg;
        private String pageUrl;

        @Override
        protected boolean isNotNormalActivity() {
            return false;
        }

        @Override
        protected boolean supportsNotch() {
            return false;
        }

        @Nullable
        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.in_class_pager_web_item, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            webView = (MGWebView) view.findViewById(R.id.webview);
            Utility.setupWebView(webView, getActivity());
            // Back goes through the web history first and is only passed on when there is nothing
            // to go back to.
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {//表示按返回键 时的操作
                        webView.goBack();   //后退
                        return true;    //已处理
                    }
                    return false;
                }
            });
        }

        public void refresh() {
        }

        public void setPageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
        }

        public void setGroupId(String groupId) {
            this.groupIdArg = groupId;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            loadPage(pageUrl);
        }

        /**
         * 加载页面
         *
         * @param url 页面地址
         */
        private void loadPage(String url) {
            // clientId is always sent. tokenId is sent only when the page host's top domain
            // matches the user's domain or second domain, and groupId only when one was set. A
            // host parse failure is logged and the page loads without the token.
            HashMap<String, String> cookies = new HashMap<String, String>(3);
            cookies.put("clientId", MGApp.getClientId(getActivity()));
            UserInfo info = UserInfo.getInstance();
            String token = info.getToken();
            if (!StringUtils.isEmpty(token)) {
                String domain = info.getDomain();
                String secondDomain = info.getSecondDomain();
                if (!StringUtils.isEmpty(domain) || !StringUtils.isEmpty(secondDomain)) {
                    try {
                        String host = UrlUtils.getTopDomain(Uri.parse(url).getHost());
                        if ((!StringUtils.isEmpty(domain) && UrlUtils.isSameDomain(host, domain)) ||
                                (!StringUtils.isEmpty(secondDomain) && UrlUtils.isSameDomain(host, secondDomain))) {
                            cookies.put("tokenId", token);
                        }
                    } catch (Exception e) {
                        LogUtils.error("InClassFragment", "loadUrl error", e);
                    }
                }
            }

            if (groupIdArg != null) {
                cookies.put("groupId", groupIdArg);
            }
            webView.loadUrl(url, cookies);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (webView != null) {
                webView.setVisibility(View.GONE);
                webView.destroy();
            }
        }
    }

    /**
     * Forwards granted permissions to the picker so that it can continue a pick that was waiting
     * for them.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        getImagePicker().onPermissionsGranted(requestCode, perms);
    }

    /**
     * Created on first use with this fragment as every listener; onDestroyView releases it and a
     * later use creates a new one.
     */
    private AvatarPicker getImagePicker() {
        if (imagePicker == null) {
            imagePicker = new AvatarPicker(getActivity(), this, this, this);
            imagePicker.setOutputSize(64, 45);
        }
        return imagePicker;
    }

    /**
     * Video page that plays only while it is the visible pager page. The visibility hint can
     * arrive before the view exists, so isViewCreated delays playback until onActivityCreated.
     */
    @FragmentName("InClassVideoFragment")
    public static class InClassVideoFragment extends VideoPlayFragment {

        private boolean isVisibleToUser;
        private boolean isViewCreated;

        @Override
        protected void onVideoStart() { /* do nothing */ }

        @Override
        protected void onVideoPause() { /* do nothing */ }

        @Override
        protected void hideController() { /* do nothing */ }

        @Override
        protected void showController() { /* do nothing */ }

        @Override
        protected boolean isAutoPlay() {
            return isVisibleToUser;
        }

        @Override
        protected boolean isNotNormalActivity() {
            return false;
        }

        @Override
        protected boolean supportsNotch() {
            return false;
        }

        @Override
        protected boolean isStatusBarTintEnabled() {
            // 取消通知栏着色
            return false;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            view.findViewById(R.id.title_left_img_btn).setVisibility(View.GONE);
            view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
            view.findViewById(R.id.fullscreen).setVisibility(View.GONE);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            isViewCreated = true;
            if (isVisibleToUser) {
                startPlay();
            }
        }

        /**
         * When prepared while visible and not playing, playback restarts from the beginning.
         */
        @Override
        public void onPrepared(IMediaPlayer mp) {
            super.onPrepared(mp);
            if (isVisibleToUser && isViewCreated) {
                IjkVideoView videoView = getVideoView();
                if (!videoView.isPlaying()) {
                    videoView.seekTo(0);
                    videoView.start();
                }
            }
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            this.isVisibleToUser = isVisibleToUser;
            // Becoming visible pauses and restarts playback; leaving pauses, saves progress and
            // marks the page as not playing.
            if (isVisibleToUser) {
                if (isViewCreated) {
                    IjkVideoView videoView = getVideoView();
                    videoView.pause();
                    startPlay();
                }
            } else {
                if (isViewCreated) {
                    IjkVideoView videoView = getVideoView();
                    videoView.pause();
                    saveProgress(true);
                    playing = false;
                }
            }
        }
    }


    /**
     * Audio page that plays a locally stored media file while visible. A missing file starts a
     * download and waits for the download broadcast. A handler updates the progress every second
     * (code 0) and retries playback after the download (code 1).
     */
    @FragmentName("InClassAudioFragment")
    public static class InClassAudioFragment extends BaseResponseFragment implements View.OnClickListener,
            SeekBar.OnSeekBarChangeListener,
            MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, Handler.Callback {

        private SeekBar seekBar;
        private TextView currentTimeView;
        private TextView totalTimeView;
        private TextView titleView;

        private ImageView playButton;

        /**
         * Mirrors the pager visibility hint; playback and download retries only happen while it is
         * true.
         */
        private boolean isVisibleToUser;
        private boolean isViewReady;
        private MediaPlayer mediaPlayer;

        private MediaDownloadReceiver mediaReceiver;

        private Media media;

        private Handler progressHandler;
        // 进度更新时间间隔
        private final int progressInterval = 1000;

        /**
         * Last position the user dragged to, as a percentage, applied when the drag ends.
         */
        private int seekProgress;
        private boolean isPrepared;
        private boolean isSeeking;

        public void setMedia(Media media) {
            this.media = media;
        }

        @Override
        protected boolean isNotNormalActivity() {
            return false;
        }

        @Override
        protected boolean applyStatusBarColor(final View statusBar, int color) {
            // 取消通知栏着色
            return false;
        }

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.in_class_pager_audio_item, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            playButton = (ImageView) view.findViewById(R.id.play_or_pause);
            playButton.setOnClickListener(this);

            view.findViewById(R.id.fullscreen).setVisibility(View.GONE);
            currentTimeView = (TextView) view.findViewById(R.id.current);
            totalTimeView = (TextView) view.findViewById(R.id.total);
            seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
            seekBar.setOnSeekBarChangeListener(this);
            seekBar.setMax(100);
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            seekBar.setEnabled(false);

            titleView = (TextView) view.findViewById(R.id.name);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            progressHandler = new Handler(this);
            titleView.setText(StringUtils.nullToEmpty(media.getName()));

            // 注册音频下载成功事件
            mediaReceiver = new MediaDownloadReceiver();
            IntentFilter filter = new IntentFilter("com.cmcc.smartschool.action.DOWNLOAD_VC_MEDIA_SUCCESSFUL");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            localBroadcastManager.registerReceiver(mediaReceiver, filter);

            isViewReady = true;
            if (isVisibleToUser) {
                // 当前已可见
                playAudio(true);
            }
        }

        /**
         * Needs external storage and a created view. A missing or empty file starts a download
         * when reDownloadWhenFailed is true and returns; a found file replaces any old player, is
         * prepared synchronously and starts. Errors during setup are logged and the player stays
         * unprepared.
         */
        private void playAudio(boolean reDownloadWhenFailed) {
            if (FileUtils.isExternalStorageAvailable() && isViewReady) {
                String userId = getUserId();
                File mediaFile = MediaFileManager.getMediaFile(media, userId);
                if (mediaFile == null) {
                    return;
                }
                if (!mediaFile.exists() || mediaFile.length() < 1) {
                    // The retry after a download passes false, so a file that is still missing
                    // does not start a download loop.
                    if (reDownloadWhenFailed) {
                        MediaFileManager p2MediaFileManager = MediaFileManager.getInstance(getActivity().getApplicationContext());
                        p2MediaFileManager.download(media, userId);
                    }
                    return;
                }

                progressHandler.removeMessages(0);
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);

                try {
                    mediaPlayer.setDataSource(mediaFile.getPath());
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                } catch (Exception e) {
                    LogUtils.error("InClassAudioFragment", "play audio error", e);
                }
            }
        }

        /**
         * The previous value is checked before it is overwritten, so the player resets only when
         * the page actually leaves the screen.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                // 正在显示
                playAudio(true);
            } else {
                if (this.isVisibleToUser) {
                    resetPlayer();
                }
            }
            this.isVisibleToUser = isVisibleToUser;
        }

        /**
         * Shows the duration and starts progress updates; the seek bar is enabled only when the
         * duration is known and above zero.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            LogUtils.debug("InClassAudioFragment", "onPrepared");
            long total = mediaPlayer.getDuration();
            if (total < 0) {
                total = 0;
            }
            totalTimeView.setText(formatDuration(total, false));
            currentTimeView.setText(formatDuration(0, true));

            playButton.setImageResource(R.drawable.ic_video_player_pause);

            if (total > 0) {
                progressHandler.sendEmptyMessageDelayed(0, progressInterval);
                seekBar.setEnabled(true);
            }
            isPrepared = true;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LogUtils.warn("InClassAudioFragment", String.format("onError(%d,%d)", what, extra));
            resetPlayer();
            return false;
        }

        @Override
        public void onStop() {
            super.onStop();
            LogUtils.debug("InClassAudioFragment", "onStop");
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                updatePlayButton();
                progressHandler.removeMessages(0);
            }
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.play_or_pause) {
                // Before the first successful prepare, a tap tries to play the file again,
                // downloading it if needed.
                if (mediaPlayer != null && isPrepared) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        progressHandler.removeMessages(0);
                    } else {
                        mediaPlayer.start();
                        progressHandler.sendEmptyMessageDelayed(0, progressInterval);
                    }
                } else {
                    playAudio(true);
                }
                updatePlayButton();
            }
        }

        /**
         * Progress is a percentage of the duration: 30,000 ms of 120,000 ms gives 25.
         */
        private void updateProgress() {
            long pos = mediaPlayer.getCurrentPosition();
            currentTimeView.setText(formatDuration(pos, true));
            int progress = (int) (pos * 100 / mediaPlayer.getDuration());
            seekBar.setProgress(progress);
        }

        private void updatePlayButton() {
            playButton.setImageResource(mediaPlayer != null && mediaPlayer.isPlaying() ? R.drawable.ic_video_player_pause : R.drawable.ic_video_player_play);
        }

        /**
         * Converts a percentage back to milliseconds: 25 of 120,000 ms seeks to 30,000.
         */
        private void seekTo(int progress) {
            if (mediaPlayer != null) {
                long total = mediaPlayer.getDuration();
                mediaPlayer.seekTo((int) (total * progress / 100));
            }
        }

        /**
         * Returns the controls to zero and releases the player, so the next play creates a new
         * one.
         */
        private void resetPlayer() {
            currentTimeView.setText(formatDuration(0, true));
            updatePlayButton();
            seekBar.setProgress(0);
            seekBar.setEnabled(false);

            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            isPrepared = false;
        }

        /**
         * Rounds milliseconds up to whole seconds, then splits them. 65,000 ms gives "01:05";
         * 3,725,400 ms gives 3,726 s, which is "1:02:06".
         */
        private String formatDuration(long duration, boolean padNum) {
            duration = (int) Math.ceil((duration / 1000.0F));
            int h, m, s;
            h = (int) duration / 60 / 60;
            m = (int) (duration - h * 60 * 60) / 60;
            s = (int) (duration - h * 60 * 60 - m * 60);
            if (h > 0) {
                return String.format("%d:%02d:%02d", h, m, s);
            } else {
                return String.format("%02d:%02d", m, s);
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (mediaReceiver != null) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
                localBroadcastManager.unregisterReceiver(mediaReceiver);
                mediaReceiver = null;
            }

            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        @Override
        public boolean handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 更新播放进度
                case 0: {
                    // While playing, each tick reschedules itself every second; pausing, stopping
                    // or completion lets the chain end. Updates are skipped during a drag so the
                    // thumb does not jump.
                    if (!isAdded()) {
                        return false;
                    }
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        if (!isSeeking) {
                            updateProgress();
                        }
                        progressHandler.removeMessages(0);
                        // 不断更新
                        progressHandler.sendEmptyMessageDelayed(0, progressInterval);
                    }
                    return true;
                }
                // 音频下载完成
                case 1: {
                    // A finished download plays only if the page is still attached and visible,
                    // and never starts another download.
                    if (!isAdded() || !isVisibleToUser) {
                        return false;
                    }
                    playAudio(false);
                    return true;
                }
                default:
                    break;
            }
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            resetPlayer();
        }

        /**
         * Filters download broadcasts by this page's media id and, while visible, posts one code 1
         * to the handler, removing any pending one first.
         */
        private class MediaDownloadReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                String mediaId = intent.getStringExtra("media_id");
                if (media.getId() == null || !mediaId.equals(String.valueOf(media.getId()))) {
                    return;
                }
                if (!isVisibleToUser) {
                    // 不可见
                    return;
                }

                progressHandler.removeMessages(1);
                progressHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        /**
         * Seeks to the dragged position, shows it at once and restarts the progress ticks.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeeking = false;
            seekTo(seekProgress);
            updateProgress();
            progressHandler.removeMessages(0);
            progressHandler.sendEmptyMessageDelayed(0, progressInterval);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                seekProgress = progress;
            }
        }
    }

    /**
     * Sets up the creator's horizontal chapter bar over messages, with spacer views at both ends.
     * Selected position 1 is the first page, matching the pager p to bar p + 1 mapping used in
     * onClick and onPageSelected.
     */
    private void setupChapterBar() {
        if (chapterBar == null) {
            return;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        chapterBar.setLayoutManager(layoutManager);
        chapterAdapter = new ChapterBarAdapter(getActivity(), getUserId(), true);
        chapterAdapter.setItemLayout(R.layout.in_class_chapter_bar_item);
        chapterAdapter.setData(messages);
        chapterAdapter.setOnClickListener(this);
        View headerView = new View(getActivity());
        headerView.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.in_class_chapter_bar_padding_h));
        chapterAdapter.setHeaderView(headerView);
        View footerView = new View(getActivity());
        footerView.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.in_class_chapter_bar_padding_h));
        chapterAdapter.setFooterView(footerView);
        chapterAdapter.setSelectedPosition(1);

        chapterBar.setAdapter(chapterAdapter);
    }

    /**
     * Same page follow-up as onPageSelected for pages placed by insertMessage, but without sending
     * a dispatch or refreshing praxis and web state.
     */
    private void scrollToPage(int currentPosition) {
        this.currentPosition = currentPosition;
        if (isCreator) {
            // 更新画笔
            updateDoodleForMessage(currentPosition, messages.get(currentPosition));
        }
        updatePageDoodle(true, currentPosition);
        if (chapterBar == null) {
            return;
        }

        int pos = currentPosition + 1;
        if (chapterAdapter != null) {
            chapterAdapter.setSelectedPosition(pos);
        }

        int count = chapterBar.getChildCount();
        if (count < 2) {
            return;
        }

        View first = chapterBar.getChildAt(0);
        View last = chapterBar.getChildAt(count - 1);

        int firstIndex = chapterBar.getChildAdapterPosition(first);
        int lastIndex = chapterBar.getChildAdapterPosition(last);

        if (pos >= firstIndex && pos <= lastIndex) {
            for (int i = 0; i < count; i++) {
                View v = chapterBar.getChildAt(i);
                int p = chapterBar.getChildAdapterPosition(v);
                if (p == pos) {
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
            if (pos == lastIndex) {
                if (pos < chapterAdapter.getItemCount() - 1) {
                    chapterBar.scrollToPosition(pos + 1);
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                View v = chapterBar.getChildAt(i);
                if (v.isSelected()) {
                    v.setSelected(false);
                }
            }
            int c = chapterAdapter.getItemCount();
            chapterBar.scrollToPosition(pos < c - 1 ? pos + 1 : pos);
        }
    }

    /**
     * Shows the palette's open-doodle button if it is hidden.
     */
    private void ensureDoodleOpenVisible() {
        if (palette == null) {
            return;
        }
        if (palette.getOpenDoodleView().getVisibility() != View.VISIBLE) {
            palette.getOpenDoodleView().setVisibility(View.VISIBLE);
        }
    }
}
