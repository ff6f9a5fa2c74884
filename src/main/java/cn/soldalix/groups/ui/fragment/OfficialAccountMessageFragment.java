/*
 * Displays one message from the local message table as a list header, with its replies underneath,
 * and lets the current user like, reply, share, forward, report, delete, rate and act on it.
 * onCreate reads the group and message ids from the fragment arguments. onViewCreated inflates the
 * header, the reply tabs and the footer input panel. onActivityCreated loads the message row,
 * fills in its attachments and binds the header parts through MessageViewHolder, then asks the
 * server for replies. Server answers come back through dispatchResponse, keyed by request id,
 * while content observers post the what codes 4098, 4101 and 4102 to the handler so that
 * handleMessage reloads the message, the admin state or the interaction rights. Shared state
 * across these paths includes currentMessage, the per-tab TabState map behind the reply adapter,
 * the reply target and draft fields used by the footer panel, and the fields that describe the
 * clip being played.
 */
package cn.soldalix.groups.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.architecture.assets_app.ExecuteAssestsBorrowFragment;
import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.architecture.comm.CommCallbacks;
import cn.soldalix.architecture.crm.open_an_account.OpenAnAccountExecuteFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ext.api.request.ClassRequest;
import cn.soldalix.groups.school.data.MemberInfo;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FileDownloader;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.LocationHelper;
import cn.soldalix.groups.logic.MessageLoaderHelper;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.LinkInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.data.PraiseResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReplyListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ChannelMain;
import cn.soldalix.groups.ui.Example;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ReadMember;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.ReplyAdapter;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.ContentLinks;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ExpandTextView;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.FaceHelper;
import cn.soldalix.groups.ui.view.HtmlTextUtils;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.KeyboardListener;
import cn.soldalix.groups.ui.view.LinkifyHelper;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.MediaPanel;
import cn.soldalix.groups.ui.view.MediaUtils;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageViewHolder;
import cn.soldalix.groups.ui.view.MultiFullWidthImageLayout;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.PopupTip;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.QuestionView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.TaskTimeView;
import cn.soldalix.groups.ui.view.VideoView;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.FooterPanel;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoadHelper;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ItemView;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.ListenerCallback;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.LocationUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.MessageDateUtils;
import cn.soldalix.groups.utils.MessageObserver;
import cn.soldalix.groups.utils.NetworkUtils;
import cn.soldalix.groups.utils.ReadStatusHelper;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.ShareHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import crm.app.contract.ContractPages;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 官方消息查看
 */
@FragmentName("ViewOfficalAccountMessageFragment")
public class OfficialAccountMessageFragment extends BaseMessageFragment implements View.OnClickListener,
        ImagesView.ImagesClickListener, ApprovalView.ApprovalCallback, QuestionView.QuestionListener,
        ContentLinks.LinkSpanListener.LinkSpanCallback, HtmlTextUtils.MentionHelper.MentionListener,
        PraiseShowView.PraiseItemListener.PraiseCallback, PraiseShowView.PraiseListener<MessageModel.PraiseInfo>,
        ReplyListView.ReplyCallback<MessageModel.ReplyInfo>,
        ImageLoadingListener, AttachmentsView.ValueGetter<ContentHelper.AttachmentRecord>,
        AttachmentsView.AttachmentActionListener,
        KeyboardListener, Handler.Callback, ExpandTextLayout.ExpandListener, OptionPicker.OnOptionSelectedListener,
        GestureDetector.OnGestureListener, View.OnTouchListener, FaceEditText.InputListener,
        DialogInterface.OnDismissListener, VideoView.VideoListener,
        AdapterView.OnItemClickListener, MessageViewHolder.GroupNameSpan.OnGroupNameClickListener,
        MessageViewHolder.CategoryNameSpan.ModelClickListener,
        MGSwipeRefreshListView.OnRefreshListener,
        AdapterView.OnItemLongClickListener, MultiFullWidthImageLayout.OnImageClickListener,
        AbsListView.OnScrollListener, MessageViewHolder.TextFormatter,
        MediaUtils.MediaSpanClickListener, MediaUtils.MediaSpanCallback, MessageAudiosView.ClickListener,
        MessageAudiosView.ValueGetter<ContentHelper.AttachmentRecord>, ListenerCallback.RecordFinishListener,
        FooterPanel.PanelListener,
        MediaPanel.PanelCallback, MediaUtils.MediaSpanListener,
        AudioBubbleView.AudioPlayController.AudioPlayCallback, MessageAudiosView.ValueBinder,
        LocationHelper.LocationCallback, ItemView.LinkClickListener, TaskTimeView.TaskTimeListener,
        MessageViewHolder.AvatarUrlResolver, CommCallbacks.CommListener.CommAction, TabLayout.OnTabSelectedListener {
    // Bottom action bar views inside optionViews. They are found and wired only when optionViews
    // exists in the layout and stay null otherwise, which is why setReplyVisibility checks
    // replyView with ViewUtil.exists first.
    private View replyView;
    private View shareView;
    private View optionViews;
    // Like icon of the bottom bar. A tap on like_view toggles the like through this icon, so the
    // selected state follows the result on the icon rather than on the tapped container.
    private ImageView likeIcon;
    private View likeView;
    // Rating row of the header, which bindRating hides for types outside specialType. ratingBar is
    // replaced by each showRatingDialog call, so the ok branch of onClick always reads the bar of
    // the latest dialog.
    private View ratingLayout;
    private RatingBar ratingBar;
    // likeCount shows the like number in the header, and voteTitle opens read or vote results. For
    // visitors, onViewCreated hides likeCount and gives its right margin to voteTitle.
    private TextView likeCount;
    private TextView voteTitle;

    // The message shown in the header. onActivityCreated sets it from loadMessage and
    // reloadMessage replaces it. Most click handlers read it and return early when it is null.
    private MessageModel currentMessage;

    // Pull list whose inner ListView holds, from top to bottom: the optional discover header, the
    // message header, a spacer, a divider, then the reply rows and a fixed-height footer view. All
    // of these header and footer views are added as not selectable.
    protected MGSwipeRefreshListView listView;
    // Shows the reply rows of the selected tab. setData is given the TabState list object itself,
    // so additions and removals on that list appear after notifyDataSetChanged.
    private ReplyAdapter adapter;

    // URLs of grid images that failed with a file-not-found IO error or a decoding error.
    // bindImages passes this list to imagesLayout.setImages. onLoadingFailed leaves other failure
    // types out, so those images can be tried again.
    private ArrayList<String> failedUrls;
    // URLs of inline span images that onImageSpanLoad must not request again. Both permanently
    // failed loads and finished loads whose view is null are added, so each span image is fetched
    // at most once per view.
    private ArrayList<String> failedSpanUrls;

    // Per-key view lists created fresh in bindContent; onDestroyView clears every list and then
    // the map.
    private HashMap<String, ArrayList<View>> viewCache;
    private DetectKeyboardRelativeLayout keyboardLayout;
    // Source id used when building record search arguments. fillRecordArgs fills it lazily from
    // the group cache and keeps it for later searches.
    private String sourceId;

    // Reply row views handed to headerHolder.bindReplies; created in bindContent and cleared in
    // onDestroyView.
    private ArrayList<View> replyViews;

    // URI of the group's message table. It comes from the content_uri argument or, when absent,
    // from MessageService.getMessageUri(groupNumber) in loadMessage. The row query, like toggling
    // and detail requests all use it.
    private Uri contentUri;
    private String groupId;
    private String groupNumber;
    private String groupType;
    private String groupName;
    // Id of the shown message, from the msg_id argument. It is the key of the row query, of the
    // reply and parent-group requests, and of the web view's photo lookup.
    private String msgId;
    // Set in onCreate when both groupNumber and msgId are empty. onViewCreated and
    // onActivityCreated then return before touching any view, because the activity is already
    // finishing.
    private boolean finished;

    // Message id and type saved by onSelectMembers and read back when the member picker returns
    // with request code 4097, because the result intent does not carry them.
    private String assignMsgId;
    private String assignType;

    // Per-group photo, audio and reply table URIs built once by initUris.
    private Uri photoUri;
    private Uri audioUri;
    private Uri replyUri;

    // Widest text width from FaceHelper.Metrics, set in bindContent and passed to the official
    // content, the praise row and the span image reformatting.
    private int maxWidth;

    private boolean deletingReply;

    // Created in onViewCreated with this fragment as its listener. onTouch feeds events to it, and
    // its onScroll callback hides the footer panel.
    private GestureDetectorCompat gestureDetector;

    private ContentHelper.PlanInfo replyHelper;
    // Key of the draft currently held in the edit box. switchDraft swaps it. queryMessage and
    // saveAttachmentFile use it as the reply target when replyToId is empty, but only if it has no
    // ':'.
    private String currentReplyKey;
    // Unsent input per reply key, stored as HTML when HtmlTextUtils.toHtml can convert it and as
    // trimmed plain text otherwise. It is created on the first stash and cleared in onDestroyView.
    private HashMap<String, String> drafts;

    // Reply target. replyToId is set to msgId in onActivityCreated. replyToUser must parse as a
    // long when present, or the reply is dropped. replyToUserName is attached only when a reply-to
    // user id was set.
    private String replyToId;
    private String replyToUser;
    private String replyToUserName;
    // Reply id and message id picked by the last reply long press, read by the delete option of
    // replyMenu.
    private String selectedReplyId;
    private String selectedMsgId;
    // Reply permission of the current user in this group. It is queried at the start of every
    // bindMessageView and read by the action buttons and the rating row.
    private String replyStatus;
    // Text copied by the copy options: copyText comes from a long-pressed message text and is
    // converted to plain text before copying; replyCopyText is a reply's raw content.
    private String copyText;
    private String replyCopyText;

    // Result of ContentCache.hasPermission with key "1046", computed in loadMessage and passed to
    // bindVisitAction.
    private boolean hasAccess;
    // Tip anchored to the liked view after a like succeeds. It is created on first use and
    // dismissed in onDestroyView.
    private PopupTip popupPanel;

    // Footer input panel and its edit box, both taken from the layout in onViewCreated. The send
    // button, emoji, voice and media panels all act through them.
    private FooterPanel footerPanel;
    private FaceEditText editText;

    // False from construction and again when the mention picker opens. While it is false,
    // onKeyboardHide hides the footer and returns before handing the event to the panel.
    private boolean panelReady;

    // Reply id to position on, from the position_to_reply_id argument, read by scrollToReply.
    private String positionToReplyId;

    // evaluateDialog holds the rating dialog; deleteDialog holds the confirmation shown before
    // deleting the message.
    private Dialog evaluateDialog;
    private LoadingDialog deleteDialog;

    // Both created lazily: requestSender by getRequestSender, shareHelper by shareMessage.
    // shareHelper is released and nulled in onDestroyView.
    private MessageService requestSender;
    private FileDownloader shareHelper;

    // Whether the user may act on replies. loadMessage and what code 4102 recompute it.
    // onItemClick ignores taps while it is false, and it decides whether the reply button shows.
    private boolean canInteract;
    // Views of the discover header, inflated only when fromDiscover is set. The avatar, name and
    // description are filled in onActivityCreated; the subscribe button is switched off by
    // response 2053.
    private View discoverHeader;
    private ImageView avatarView;
    private TextView nameView;
    private TextView desView;
    private TextView subscribeView;

    // Content observers registered once by registerObservers and unregistered in onDestroyView.
    // Each posts its own what code to handler.
    private MessageObserver replyObserver;
    private MessageObserver msgObserver;
    private MessageObserver personObserver;

    // Items of the footer media panel, built once with a single photo item when the panel is first
    // created.
    private ArrayList<MediaPanel.MediaItem> mediaItems;

    // From the group_online argument. When true, like, reply and send taps show no_permission and
    // the reply button stays hidden.
    private boolean groupOnline;

    // Message types the user may forward, queried on first need and reused by both menus.
    private ArrayList<String> forwardTypes;

    // Message options menu, built by showMessageMenu and answered in onOptionSelected.
    private OptionPicker messageMenu;

    // Text position reported by onMentionInput. insertMentions deletes the single character there
    // after inserting mentions; -1 means no deletion.
    private int replyInsertPos = -1;
    private int listScrollPosition;
    private int keyboardOffset;

    // Playback state. playingKey, playingPath and playingUrl identify the current clip,
    // playingView is its bubble, and playingOwn is true while the clip is fetched from its URL, so
    // the bubble shows downloading instead of playing.
    private AudioBubbleView.AudioPlayController mAudioPlayer;
    private String playingKey;
    private String playingPath;
    private String playingUrl;
    private View playingView;
    private boolean playingOwn;

    // From the is_from_discover argument. It selects the discover header and title, grants
    // interaction without a subscription record, and makes vote_title taps do nothing.
    private boolean fromDiscover;
    /** Whether the user is an admin of the group (loadAdminState). */
    private boolean isAdmin;

    // Message whose sign-out location is checked. onLocationResult and request 32769 compare its
    // SignLocation with the user's position.
    private MessageModel positionMessage;

    // Full-width image layout and web view, inflated from their stubs on first need so that
    // messages without images or HTML do not create them.
    private MultiFullWidthImageLayout imagesLayout;
    private MGWebView htmlView;
    private ViewStub multiImagesStub;
    private ViewStub htmlStub;

    // Last HTML URL loaded. showHtmlContent returns early for the same URL, so a rebind does not
    // reload the page.
    private String lastHtml;

    // False for visitors, set in onCreate. loadReplies and onLoadMore do nothing while it is
    // false.
    private boolean canLoad;

    // Copy menu for message text and menu for a long-pressed reply; both are dismissed and nulled
    // in onDestroyView.
    private OptionPicker copyMenu;
    private OptionPicker replyMenu;

    // Holder of the message header views; most bind calls go through it.
    private MessageViewHolder headerHolder;

    // Projection for queryMessageRecord, which reads the cursor by position: index 0 is msgId, up
    // to 35 for is_example. Reordering or inserting a name shifts every getter after it.
    private final String[] replyColumns = {"msgId", "fuId", "fun", "fua", "content", "cTime", "ls", "type", "title",
            "et", "ex", "tName", "readed", "rc", "lc", "gName", "gNo", "cId", "cName", "revC", "nScore", "bh", "fcId",
            "smName", "isc", "mType", "mJson", "status", "isP", "iss", "hC", "re", "tag", "groupId", "groupLogo",
            "is_example"};

    // Paging state of one reply tab. count holds the page index from the last 1046 response and is
    // passed as the page id to the next loadReplies. pageFlag holds that response's hasMore.
    // replies is the list shown when the tab is selected.
    public class TabState {
        public int count;
        protected ArrayList<Reply> replies;
        public int pageFlag;
    }

    // Tab index to state, filled lazily by getTabState; index 0 is the newest tab and 1 the praise
    // tab.
    private HashMap<Integer, TabState> tabStates = new HashMap<>(2);

    // Selected tab index. Response 1029 sets it to -1 for a moment so that selectTab(0) does not
    // return early.
    protected int currentTab = 0;

    // Two tabs tagged with Integer 0 and 1. onTabSelected passes the tag to selectTab.
    private TabLayout tabLayout;

    // Background mark-read task from markAsRead, cancelled in onDestroyView.
    private AsyncTask loadTask;

    // Handler with this fragment as its Callback, so observer notifications and delayed what codes
    // run in handleMessage on the main thread.
    private Handler handler = new Handler(this);

    public OfficialAccountMessageFragment() {
        // 定位到回复位置的任务，创建后未被使用
        new Runnable() {
            @Override
            public void run() {
                int h = listView.getHeight();
                int keyboardHeight = editText.getHeight();
                listView.getRefreshableView().setSelectionFromTop(listScrollPosition, h - keyboardHeight - keyboardOffset);
            }
        };
        // Set before any lifecycle call: the footer panel is not yet ready, and interaction stays
        // allowed until loadMessage decides otherwise.
        panelReady = false;
        canInteract = true;
    }

    // Returns when the index is already current, which is why response 1029 sets currentTab to -1
    // before reselecting tab 0. A tab with no cached replies loads page 1 from the server.
    // Otherwise the cached list is shown at once with no request.
    private void selectTab(int index) {
        if (currentTab == index) {
            return;
        }
        currentTab = index;
        ArrayList<Reply> replies = getTabState(index).replies;
        if (Utility.isEmpty(replies)) {
            loadReplies(1);
        } else {
            adapter.setData(replies);
            adapter.notifyDataSetChanged();
        }
    }

    // Lazily gets the MessageService instance with the application context and keeps it in the
    // field for later calls.
    protected MessageService getRequestSender() {
        if (requestSender == null) {
            requestSender = MessageService.getInstance(getActivity().getApplicationContext());
        }
        return requestSender;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout chosen by getLayoutRes without attaching it, so a subclass can
        // change the layout by overriding that method alone.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    protected int getLayoutRes() {
        return R.layout.view_offical_account_message;
    }

    // Clears the delete flag whenever a dialog closes, so a later 1033 response hides the progress
    // dialog only after a new delete has started.
    @Override
    protected void onDialogDismissed() {
        super.onDialogDismissed();
        if (deletingReply) {
            deletingReply = false;
        }
    }

    // isAdmin is false without a group number. Otherwise it comes from the member table, with the
    // current user id passed both as the member and as the querying user.
    protected void loadAdminState() {
        isAdmin = StringUtils.isEmpty(groupNumber) ? false
                : ContentHelper.GroupMember.isGroupAdmin(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
    }

    @Nullable
    private MessageModel loadMessage() {
        // Falls back to the group's message table when no content_uri argument was given; the row
        // query below needs it.
        if (contentUri == null) {
            contentUri = MessageService.getMessageUri(groupNumber);
        }

        hasAccess = ContentHelper.ContentCache.hasPermission(getActivity(), groupNumber, "1046", getCurrentUserId());

        // A missing row, for example one already marked 'd', closes the screen, and
        // onActivityCreated stops on the null.
        MessageModel messageModel = queryMessageRecord();
        if (messageModel == null) {
            closeSelf();
            return null;
        }

        loadAdminState();

        boolean interact = true;
        // Admins and discover viewers can always interact. Anyone else needs a content record in
        // the app type table with state 1; for example, a non-admin whose record has state 0 gets
        // canInteract false, and onActivityCreated hides the reply button.
        if (!isAdmin && !fromDiscover) {
            ContentHelper.ContentRecord record = ContentHelper.ContentRecord.queryRecord(getActivity(),
                    ContentUris2.AppType.CONTENT_URI, groupNumber, getCurrentUserId());
            if (record == null || 1 != record.getState()) {
                interact = false;
            }
        }
        canInteract = interact;
        return messageModel;
    }

    private void initUris() {
        // Each URI is built only if still null, so repeated calls keep the first values.
        // bindContent and reloadMessage hand them to MessageLoaderHelper, so this must run before
        // either.
        if (photoUri == null) {
            photoUri = MessageService.getPhotoUri(groupNumber);
        }
        if (audioUri == null) {
            audioUri = MessageService.getAudioUri(groupNumber);
        }
        if (replyUri == null) {
            replyUri = MessageService.getReplyUri(groupNumber);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            closeSelf();
        } else if (id == R.id.title_right_img_btn) {
            // With the new card style, the title right button opens the popup menu built from the
            // forward types instead of the message menu.
            if (CardTypeUtil.isNewStyle()) {
                if (forwardTypes == null) {
                    forwardTypes = ContentHelper.PlanInfo.queryForwardTypes(getActivity(), getCurrentUserId());
                }
                buildPopupMenu(currentMessage, forwardTypes);
                return;
            }
            showMessageMenu();
        } else if (id == R.id.more) {
            if (interceptGuestAction()) {
                return;
            }
            showMessageMenu();
        } else if (id == R.id.like || R.id.like_view == id) {
            if (interceptGuestAction()) {
                return;
            }
            if (groupOnline) {
                showShortToastRes(R.string.no_permission);
                return;
            }
            if (groupNumber != null) {
                toggleLike(id != R.id.like ? likeIcon : v);
            }
        } else if (id == R.id.share_view) {
            if (interceptGuestAction()) {
                return;
            }
            MessageModel messageModel = currentMessage;
            if (messageModel != null) {
                forwardMessage(messageModel.getMsgId());
            }
        } else if (id == R.id.reply_view) {
            if (interceptGuestAction()) {
                return;
            }
            if (groupOnline) {
                showShortToastRes(R.string.no_permission);
                return;
            }
            // The reply button only opens the input. The reply target stays whatever replyToId or
            // the current draft key already holds.
            if (footerPanel != null) {
                footerPanel.showInput();
            }
        } else if (id == R.id.avatar) {
            // Avatar and name taps read the message from the view tag set in bindMessageView.
            openSender(v);
        } else if (id == R.id.name) {
            openGroupName(v);
        } else if (id == R.id.reply) {
            if (interceptGuestAction()) {
                return;
            }
            if (groupNumber != null) {
                replyToView(v);
            }
        } else if (id == R.id.btn_ok) {
            // btn_ok is the footer panel's send button; queryMessage builds and sends the text
            // reply.
            if (groupNumber != null) {
                if (groupOnline) {
                    showShortToastRes(R.string.no_permission);
                    return;
                }
                queryMessage();
            }
        } else if (id == R.id.card_link_item) {
            MessageModel msgLink = (MessageModel) v.getTag();
            if (msgLink == null) {
                return;
            }
            int status = msgLink.getSendState();
            if (-12 == status || -13 == status || -14 == status) {
                return;
            }
            String t = msgLink.getType();
            if ("1018".equals(t)) {
                Intent intent = Example.newIntent(getActivity(), msgLink.getMsgId(), groupNumber,
                        getString(R.string.example_detail_title));
                Example.hideActions(intent);
                startActivity(intent);
                return;
            }
            // The link URL wins; the format URL is the fallback. Type "1003" is the only type that
            // passes true as the last openUrl argument.
            String url = msgLink.getLinkUrl();
            if (StringUtils.isEmpty(url)) {
                url = msgLink.getFormatUrl();
            }
            if (StringUtils.isEmpty(url)) {
                return;
            }
            if ("1003".equals(t)) {
                UIAction.openUrl(this, getActivity(), url, null, true);
            } else {
                UIAction.openUrl(this, getActivity(), url, null, false);
            }
        } else if (id == R.id.subscribe_group) {
            if (interceptGuestAction()) {
                return;
            }

            // Subscribes the current user as a single member of type "2" in the message's group.
            // The 2053 response marks subscribeView as subscribed.
            ArrayList<MemberInfo> members = new ArrayList<>(1);
            MemberInfo member = new MemberInfo();
            member.setGroupNumber(currentMessage.getGroupNumber());
            member.setName(UserInfo.getInstance().getUserName());
            member.setUserId(getCurrentUserId());
            member.setType("2");
            members.add(member);

            hideSoftInput();
            new ClassRequest(getActivity().getApplicationContext()).subscribe(members, getCurrentUserId(),
                    new WeakRefResponseListener(this));

            showProgressDialog(R.string.submitting_data, true);
        } else if (id == R.id.business_name) {
            openSearch();
        } else if (id == R.id.action_item || id == R.id.key_action_one || id == R.id.key_action_two
                || id == R.id.key_action_three) {
            showMoreMenu(v, false);
        } else if (id == R.id.vote_title) {
            // Vote results cannot be opened in group types 8, 9 and 10, from discover, or for
            // message type "1047".
            if ("9".equals(groupType) || "10".equals(groupType) || "8".equals(groupType) || fromDiscover) {
                return;
            }
            MessageModel messageModel = (MessageModel) v.getTag();
            if (messageModel == null) {
                return;
            }
            String msgId = messageModel.getMsgId();
            String t = messageModel.getType();
            String formatType = messageModel.getFormatType();
            if ("1047".equals(t)) {
                return;
            }
            // Type "1013" opens a result page whose URL is built from the message id, with the
            // title bar hidden. Every other type opens ReadMember.
            if ("1013".equals(t)) {
                Intent i = ViewWebPage.newIntent(getActivity(), null,
                        WebUrls.formatUrl("/rest/questionnaire/query/result/%1$s", new Object[]{msgId}));
                ViewWebPage.hideTitleBar(i);
                startActivity(i);
            } else {
                // For "url" format messages, the read URL from the message content is passed on
                // when present. Type "1185" with a format URL makes the ReadMember screen
                // cancelable.
                Intent voteIntent = ReadMember.newIntent(getActivity(), msgId, groupNumber, messageModel.getType());
                if ("url".equals(formatType)) {
                    MessageContent messageContent = messageModel.getMessageContent();
                    if (messageContent != null && !StringUtils.isEmpty(messageContent.getReadUrl())) {
                        ReadMember.setReadUrl(voteIntent, messageContent.getReadUrl());
                    }
                }
                if (!StringUtils.isEmpty(messageModel.getFormatUrl()) && "1185".equals(t)) {
                    ReadMember.setCancelable(voteIntent, true);
                }
                startActivity(voteIntent);
            }
        } else if (id == R.id.rating_count) {
            MessageModel message = (MessageModel) v.getTag();
            if (message == null) {
                return;
            }
            showRatingDialog(message);
        } else if (id == R.id.ok) {
            MessageModel message = (MessageModel) v.getTag();
            if (message == null) {
                return;
            }
            if (ratingBar != null) {
                // getRating returns a float, and the cast drops any fraction. With the step size
                // of 1 set in showRatingDialog the result is a whole star count from 0 to 5.
                int score = (int) ratingBar.getRating();
                if (score == 0) {
                    showShortToastRes(R.string.evaluate_score_empty_toast);
                    return;
                }
                if (evaluateDialog != null && evaluateDialog.isShowing()) {
                    evaluateDialog.dismiss();
                }
                showProgressDialog(R.string.submitting_data, true);
                String t = message.getType();
                String evalUrl;
                // Types "1060", "1067" and "120801" post the score to the homework endpoint; all
                // other types use the subjectmerge endpoint.
                if ("1060".equals(t) || "1067".equals(t) || "120801".equals(t)) {
                    evalUrl = "/business/homework/score.json";
                } else {
                    evalUrl = "/rest/subjectmerge/score.json";
                }
                getRequestSender().submitScore(message.getMsgId(), groupNumber, score, null, getCurrentUserId(), evalUrl,
                        new WeakRefResponseListener(this));
            }
        } else if (id == R.id.cancel) {
            if (evaluateDialog != null && evaluateDialog.isShowing()) {
                evaluateDialog.dismiss();
            }
        } else if (id == R.id.category_name) {
            MessageModel messageModel = (MessageModel) v.getTag();

            String t = messageModel.getType();
            if ("106501".equals(t) || "1081".equals(t) || "1084".equals(t) || "1083".equals(t) || "1098".equals(t)
                    || "108501".equals(t) || "1095".equals(t) || "1119".equals(t) || "1126".equals(t)) {
                // The group number starts as the publisher id and is replaced by the number in the
                // content JSON's LinkInfo when one is present. For example, publisher "12" and
                // LinkInfo number 34 give "34". An empty result or "0" stops the tap.
                String number = messageModel.getPublisherId();
                String content = messageModel.getContentJson();
                if (!StringUtils.isEmpty(content)) {
                    LinkInfo linkInfo = LinkInfo.parse(content);
                    if (linkInfo != null && linkInfo.getNumber() != null) {
                        number = String.valueOf(linkInfo.getNumber());
                    }
                }
                if (StringUtils.isEmpty(number) || "0".equals(number)) {
                    return;
                }
                ContentHelper.ContentRecord cr = ContentHelper.ContentRecord.queryGroupRecord(getActivity(),
                        ContentUris2.AppType.CONTENT_URI, number, getCurrentUserId());
                // Without a local record of that group, the group is requested from the server and
                // the branch returns; the group detail opens only when a record already exists.
                if (cr == null) {
                    showProgressDialog(R.string.loading_data, false);
                    hideSoftInput();
                    new GroupRequestSender(getActivity().getApplication()).queryGroup(number, getCurrentUserId(), 0L,
                            new WeakRefResponseListener(this));
                    return;
                }
                Intent intent = NormalActivity.newGroupDetailIntent(getActivity(), number, cr.getName(), cr.getType(),
                        groupNumber);
                startActivity(intent);
                return;
            }

            MessageActions.openMessage(this, getActivity(), messageModel, groupId, groupNumber, groupName, groupType);
        } else if (id == R.id.live_icon || id == R.id.live_small_icon) {
            MessageModel msgRe = (MessageModel) v.getTag();
            if (msgRe == null) {
                return;
            }
            int status = msgRe.getSendState();
            if (-14 == status || -12 == status || -13 == status) {
                return;
            }
            Intent intent = ChannelMain.createIntent(getActivity(), msgRe.getMsgId(), groupId, groupNumber);
            startActivity(intent);
        } else if (id == R.id.icon) {
            // Reply avatars carry the Reply in their tag; the member info screen gets the reply
            // author's id, name and avatar.
            Reply reply = (Reply) v.getTag();
            if (reply == null) {
                return;
            }
            Intent intent = NormalActivity.newMemberInfoIntent(getActivity(), groupNumber, groupId,
                    String.valueOf(reply.getUserId()), reply.getUserName(), reply.getAvatar());
            startActivity(intent);
        } else if (id == R.id.client) {
            MessageModel message = (MessageModel) v.getTag();
            MessageActions.openClient(this, getActivity(), message, groupNumber);
        } else if (id == R.id.give_greeting_card_as_present) {
            MessageModel message = (MessageModel) v.getTag();
            MessageActions.openGreetingCard(this, getActivity(), message, groupNumber);
        } else if (id == R.id.show_like) {
            if (interceptGuestAction()) {
                return;
            }
            // A like tap on a reply calls updateLike with like false, so MessageService uses
            // request id 1089 and the answer reaches applyReceiverUpdate.
            Reply comment = (Reply) v.getTag();
            if (comment == null) {
                return;
            }
            updateLike(String.valueOf(comment.getId()), v, false);
        }
    }

    private synchronized void showMessageMenu() {
        // Builds and shows the message menu, with option ids 1 share, 2 report, 3 delete, 4
        // forward and 5 dismiss forever. It returns when the menu is already showing, when there
        // is no message or id, or for send states -12 and -13. One picker is reused and cleared
        // between shows.
        if (messageMenu != null && messageMenu.isShowing()) {
            return;
        }
        MessageModel messageModel = currentMessage;
        if (messageModel == null) {
            return;
        }

        if (StringUtils.isEmpty(messageModel.getMsgId())) {
            return;
        }

        int status = messageModel.getSendState();
        if (-13 == status || -12 == status) {
            return;
        }

        if (messageMenu == null) {
            messageMenu = new OptionPicker(getActivity());
            messageMenu.setOnOptionSelectedListener(this);
        } else {
            messageMenu.clear();
        }

        String t = messageModel.getType();
        String sender = messageModel.getFromUserId();
        String sm = messageModel.getSmName();
        boolean own = StringUtils.equals(sender, getCurrentUserId());
        boolean show = false;
        // A sender name starting with "sys" sets show, which removes forward, share, report and
        // delete and leaves only dismiss.
        if (sm != null && sm.startsWith("sys")) {
            show = true;
        }
        // The local named admin holds UserInfo.isVisitor(), not the group admin state. Visitors
        // get no forward, report, delete or dismiss option.
        boolean admin = UserInfo.isVisitor();
        if (forwardTypes == null) {
            forwardTypes = ContentHelper.PlanInfo.queryForwardTypes(getActivity(), getCurrentUserId());
        }
        // Forward needs a non-visitor, a group type other than "9", a type outside the listed set,
        // and a type in forwardTypes or an empty type. It is then offered when the message is not
        // the user's own, or when the send state is -15.
        if (!show && !admin && !"9".equals(groupType) && !"1033".equals(t) && !"1001".equals(t) && !"1019".equals(t)
                && !"1051".equals(t) && !"1292".equals(t)) {
            if ((forwardTypes != null && forwardTypes.contains(t)) || StringUtils.isEmpty(t)) {
                if (!own || -15 == status) {
                    messageMenu.addOption(4, R.string.card_message_list_forward);
                }
            }
        }
        // Share is offered only for send states -15, -10 and -11. Here a visitor passes the type
        // check even when the type is not in forwardTypes.
        if (!show && !"1019".equals(t) && ((-15 == status) || (-10 == status) || (-11 == status))) {
            if (!"1033".equals(t) && !"1001".equals(t) && !"1019".equals(t) && !"1051".equals(t) && !"1292".equals(t)) {
                if ((forwardTypes != null && forwardTypes.contains(t)) || StringUtils.isEmpty(t) || admin) {
                    messageMenu.addOption(1, R.string.card_message_list_share);
                }
            }
        }

        if (!admin) {
            messageMenu.addOption(5, R.string.dismiss_forever);
        }

        // Report is hidden for the user's own messages and for group types 5, 8, 9 and 10.
        if (!show && !admin && !own && !"1019".equals(t) && !"5".equals(groupType)
                && !"10".equals(groupType) && !"9".equals(groupType) && !"8".equals(groupType)) {
            messageMenu.addOption(2, R.string.report);
        }

        // Delete appears for the sender and for a group admin (isAdmin), unless show or the
        // visitor flag removes it.
        if (!show && !admin) {
            if (StringUtils.equals(sender, getCurrentUserId()) || isAdmin) {
                messageMenu.addOption(3, R.string.delete);
            }
        }

        messageMenu.show();
    }

    private void queryMessage() {
        // Sends the text in the edit box as a reply; the server answer arrives as request 1029.
        // Blank input does nothing.
        EditText editText = this.editText;
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        String content = text.toString().trim();
        if (content.length() < 1) {
            return;
        }
        String replyToId = this.replyToId;
        // The target falls back to the draft key when replyToId is empty. A key such as "123" is
        // accepted, while "123:456" contains ':' and ends the send.
        if (StringUtils.isEmpty(replyToId)) {
            replyToId = currentReplyKey;
            if (StringUtils.isEmpty(replyToId) || replyToId.contains(":")) {
                return;
            }
        }
        String currentUserId = getCurrentUserId();

        Reply reply = new Reply();
        ArrayList<String> receivers = new ArrayList<>();
        // The text is turned into HTML, and the ids of any mentions are collected into receivers.
        // When conversion gives null, the trimmed plain text is sent.
        String html = HtmlTextUtils.toHtml(text, receivers);
        if (html != null) {
            content = html.trim();
        }
        if (!receivers.isEmpty()) {
            reply.setMentionIds(receivers);
        }

        // Both ids must parse as longs. On failure the error is logged and the method returns
        // before the input is cleared, so the user's text stays in the box.
        try {
            reply.setMsgId(Long.parseLong(replyToId));
            if (!StringUtils.isEmpty(replyToUser)) {
                reply.setReplyToUserId(Long.parseLong(replyToUser));
            }
        } catch (NumberFormatException e) {
            LogUtils.error("ViewOfficalAccountMessageFragment", "onReplyAction error", e);
            return;
        }
        if (reply.getReplyToUserId() != null) {
            reply.setReplyToUserName(replyToUserName);
        }
        reply.setGroupNumber(groupNumber);
        reply.setContent(content);
        Utility.initReply(reply);
        reply.setCreateTime(MessageService.currentTime());
        // Name and avatar come from the user's member row in this group; without a row the reply
        // is sent without them.
        ContentHelper.GroupMember gm = ContentHelper.GroupMember.queryMember(getActivity(), groupNumber,
                getCurrentUserId(), getCurrentUserId());
        if (gm != null) {
            reply.setUserName(gm.getName());
            reply.setAvatar(gm.getAvatar());
        }
        // The input is cleared and the footer reset before the request goes out, so the text is
        // gone even if the send later fails.
        this.editText.setText("");
        footerPanel.reset();

        getRequestSender().sendReply(reply, currentUserId, new WeakRefResponseListener(this));
    }

    private void sendReply() {
        // Despite its name, only reopens the soft keyboard on the edit box after 50 ms. The delay
        // lets the edit box get focus after the mention picker closes.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(getActivity(), editText);
            }
        }, 50L);
    }

    private MessageModel queryMessageRecord() {
        // Reads the single row for msgId in this group for the current user, excluding status 'd'.
        // It returns null when no row matches. Columns are read by position in replyColumns order,
        // and the cursor is closed in finally even when a getter throws.
        MessageModel messageModel = null;

        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(contentUri,
                    replyColumns,
                    "msgId=? AND gNo=? AND status NOT IN ('d') AND userId=?",
                    new String[]{msgId, groupNumber, getCurrentUserId()},
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                messageModel = new MessageModel();
                messageModel.setMsgId(cursor.getString(0));
                messageModel.setFromUserId(cursor.getString(1));
                messageModel.setFromUserName(cursor.getString(2));
                messageModel.setFromUserAvatar(cursor.getString(3));
                messageModel.setContent(cursor.getString(4));
                messageModel.setCreateTime(cursor.getLong(5));
                messageModel.setLikeState(cursor.getInt(6));
                messageModel.setType(cursor.getString(7));
                messageModel.setTitle(cursor.getString(8));
                messageModel.setExtTitle(cursor.getString(9));
                messageModel.setExtra(cursor.getString(10));
                messageModel.setTypeName(cursor.getString(11));
                messageModel.setReaded(cursor.getInt(12));
                messageModel.setReadCount(cursor.getInt(13));
                messageModel.setLikeCount(cursor.getInt(14));
                messageModel.setGroupName(cursor.getString(15));
                messageModel.setGroupNumber(cursor.getString(16));
                messageModel.setCategoryId(cursor.getString(17));
                messageModel.setCategoryName(cursor.getString(18));
                messageModel.setRevokeCount(cursor.getInt(19));
                messageModel.setScore(cursor.getString(20));
                messageModel.setBh(cursor.getString(21));
                messageModel.setFromCategoryId(cursor.getString(22));
                messageModel.setSmName(cursor.getString(23));
                messageModel.setIsc(cursor.getString(24));
                messageModel.setMediaType(cursor.getString(25));
                messageModel.setMediaJson(cursor.getString(26));
                messageModel.setStatus(cursor.getString(27));
                messageModel.setIsP(cursor.getString(28));
                messageModel.setIss(cursor.getInt(29));
                messageModel.setHtmlContent(cursor.getString(30));
                messageModel.setReplyEnable(cursor.getString(31));
                messageModel.setTag(cursor.getString(32));
                messageModel.setGroupId(cursor.getString(33));
                messageModel.setGroupLogo(cursor.getString(34));
                messageModel.setIsExample(cursor.getInt(35));
            }
        } finally {
            ContentHelper.closeCursor(cursor);
        }
        return messageModel;
    }

    /** 重新加载消息 */
    private void reloadMessage() {
        // Called for what code 4098 and, in the new style, for response 1027. A missing row closes
        // the screen; otherwise replies, photos, reply details, audios, receipts and media are
        // loaded into the model and the header is rebound.
        MessageModel messageModel = queryMessageRecord();
        if (messageModel == null) {
            closeSelf();
            return;
        }
        FragmentActivity context = getActivity();
        String userId = getCurrentUserId();

        // The loaders fill a list, so the single model is wrapped in a one-element list. Clearing
        // the list afterwards keeps the data already stored on the model.
        ArrayList<MessageModel> messages = new ArrayList<>();
        messages.add(messageModel);
        String[] msgIds = {messageModel.getMsgId()};

        MessageLoaderHelper.loadReplies(context, replyUri, msgIds, userId, messages, null);
        MessageLoaderHelper.loadPhotos(context, photoUri, msgIds, userId, true, messages, null);
        MessageLoaderHelper.loadReplyDetails(context, replyUri, msgIds, userId, messages, true, null, true, null);
        MessageLoaderHelper.loadAudios(context, audioUri, msgIds, userId, messages, null);
        MessageLoaderHelper.loadReceiptInfo(context, ContentUris2.ReceiptTable.CONTENT_URI, msgIds, userId, messages);
        MessageLoaderHelper.loadMediaInfo(context, ContentUris2.MediaUris.CONTENT_URI, msgIds, userId, messages, null);

        messages.clear();
        currentMessage = messageModel;

        bindMessageView(currentMessage);
    }

    private void registerObservers() {
        // Registers each observer only once, with notifyForDescendants true. Changes under this
        // message's reply URI post 4098, the group table posts 4101 and the app type table posts
        // 4102; onDestroyView unregisters all three.
        ContentResolver contentResolver = getActivity().getContentResolver();
        if (replyObserver == null) {
            replyObserver = new MessageObserver(handler, 4098);
            contentResolver.registerContentObserver(MessageService.getMessageReplyUri(groupNumber, msgId),
                    true, replyObserver);
        }

        if (msgObserver == null) {
            msgObserver = new MessageObserver(handler, 4101);
            contentResolver.registerContentObserver(ContentUris2.GroupTable.CONTENT_URI,
                    true, msgObserver);
        }

        if (personObserver == null) {
            personObserver = new MessageObserver(handler, 4102);
            contentResolver.registerContentObserver(ContentUris2.AppType.CONTENT_URI,
                    true, personObserver);
        }
    }

    private void setupAdapter() {
        // Creates the reply adapter with this fragment as reply callback. It must run before any
        // reply response, since response 1046 writes straight to adapter.
        adapter = new ReplyAdapter(getActivity(), true);
        adapter.setReplyCallback(this);
        listView.setAdapter(adapter);
    }

    private void scheduleRefresh() {
        // Posts what code 4100 after 200 ms; handleMessage accepts it and returns true with
        // nothing else done.
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(4100, 200L);
        }
    }

    private void markAsRead() {
        // Marks the message read off the main thread. The params are, in order, the application
        // context, groupNumber and the user id, while msgId is read from the field. Unread counts
        // are refreshed on every run, but the notify-list broadcast is sent only when markRead
        // reports a change.
        loadTask = new AsyncTask<Object, Void, Object>() {
            @Override
            protected Object doInBackground(Object[] params) {
                if (isCancelled()) {
                    return null;
                }

                Context context = (Context) params[0];
                String number = (String) params[1];
                String userId = (String) params[2];
                boolean changed = MessageService.markRead(context, number, msgId, userId);
                ReadStatusHelper.refreshUnread(userId);
                if (changed) {
                    Intent i = new Intent("com.cmcc.smartschool.action.REFRESH_NOTIFY_LIST");
                    i.putExtra("group_number", groupNumber);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                }
                return null;
            }
        };

        // executeParallel puts the task on the thread pool executor, so it does not wait behind
        // other serial AsyncTasks.
        AsyncTaskCompat.executeParallel(loadTask, getActivity().getApplicationContext(), groupNumber, getCurrentUserId());
    }

    private void bindHeader(MessageModel message, String type) {
        // For types "1011" and "1016" the subtitle shows up to two lines of the title, or the
        // content when the title is empty. Type "1048" hides the icon, and every other type binds
        // the status row.
        if ("1011".equals(type) || "1016".equals(type)) {
            TextView textView = headerHolder.getSubtitleView();
            if (textView != null) {
                textView.setTextColor(getResources().getColor(R.color.first_text_color));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ts_36));
                textView.setMaxLines(2);
                textView.setSingleLine(false);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                String brief = message.getTitle();
                textView.setText(!StringUtils.isNotEmpty(brief) ? message.getContent() : brief);
            }
        } else if (!"1048".equals(type)) {
            headerHolder.bindStatus(getActivity(), message, sourceId, groupType, this);
        } else {
            ViewUtil.setVisible(headerHolder.iconImage, false);
        }
    }

    private void bindTitle(MessageModel messageModel, String type) {
        // Despite its name, sets the footer view: it is hidden for types "1011", "1016" and "1068"
        // and bound for all others.
        TextView footerView = headerHolder.getFooterView();
        if ("1011".equals(type) || "1016".equals(type) || "1068".equals(type)) {
            ViewUtil.hide(footerView);
        } else {
            ViewUtil.show(footerView);
            headerHolder.bindFooter(getActivity(), messageModel, !StringUtils.isEmpty(type), sourceId, this);
        }
    }

    private void bindBody(MessageModel messageModel, String type) {
        // Types "1011" and "1016" show the extended title, or the content when it is empty, in
        // link color. Other types use the holder's body binding.
        if ("1011".equals(type) || "1016".equals(type)) {
            TextView textView = headerHolder.getContentView();
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
                String textValue = messageModel.getExtTitle();
                textView.setText(!StringUtils.isNotEmpty(textValue) ? messageModel.getContent() : textValue);
                textView.setTextColor(getResources().getColor(R.color.link_text));
            }
        } else {
            headerHolder.bindBody(messageModel, groupType, this, this);
        }
    }

    private void bindLinks(MessageModel messageModel, String userId, String type) {
        // For type "1248" with at least two link children, the key view inside the last child is
        // hidden after binding.
        headerHolder.bindLinks(messageModel, false, userId, this, isAdmin, this);
        if ("1248".equals(type)) {
            LinearLayout contentLayout = headerHolder.getLinksLayout();
            if (contentLayout != null) {
                int childCount = contentLayout.getChildCount();
                if (childCount >= 2) {
                    View linkView = contentLayout.getChildAt(childCount - 1);
                    if (linkView instanceof ViewGroup) {
                        View keyView = linkView.findViewById(R.id.key);
                        if (keyView != null) {
                            keyView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    private void bindContent(MessageModel messageModel, String type) {
        // First full bind, called once from onActivityCreated after initUris. Unlike reloadMessage
        // it skips reply details. It also sets the title, resets the view caches, computes
        // maxWidth and queries the plan info used by getTexts before binding.
        if (!hasMessageHeader()) {
            return;
        }
        FragmentActivity context = getActivity();
        String u = getCurrentUserId();
        ArrayList<MessageModel> messages = new ArrayList<>();
        messages.add(messageModel);
        String[] msgIds = {messageModel.getMsgId()};

        MessageLoaderHelper.loadReplies(context, replyUri, msgIds, u, messages, null);
        MessageLoaderHelper.loadMediaInfo(context, ContentUris2.MediaUris.CONTENT_URI, msgIds, u, messages, null);
        MessageLoaderHelper.loadPhotos(context, photoUri, msgIds, u, true, messages, null);
        MessageLoaderHelper.loadAudios(context, audioUri, msgIds, u, messages, null);
        MessageLoaderHelper.loadReceiptInfo(context, ContentUris2.ReceiptTable.CONTENT_URI, msgIds, u, messages);

        messages.clear();

        setupAction(type);

        // New caches are created per bind; onDestroyView clears them.
        viewCache = new HashMap<>();
        getResources().getDimensionPixelOffset(R.dimen.card_message_list_item_replies_view_margin_top);
        maxWidth = FaceHelper.Metrics.getMaxWidth(getActivity());

        failedUrls = new ArrayList<>();

        replyViews = new ArrayList<>();
        // replyHelper is what getTexts returns names from.
        replyHelper = ContentHelper.PlanInfo.query(getActivity(), getCurrentUserId(), type);
        bindMessageView(messageModel);
    }

    protected void updateLike(String msgId, View v, boolean like) {
        // toggleLike returns its result at once. Request id 1028 is used for the message and 1089
        // for a reply. A liked result selects the view and shows the tip over it, an unliked
        // result deselects it, and a null result leaves the view unchanged.
        hideSoftInput();
        MessageService.LikeResult result = getRequestSender().toggleLike(msgId, groupNumber, getCurrentUserId(),
                getAppType(), contentUri, this, like ? 1028 : 1089);
        if (result != null) {
            if (result.isLiked()) {
                v.setSelected(true);
                if (popupPanel == null) {
                    popupPanel = new PopupTip(getActivity());
                }
                popupPanel.show(keyboardLayout, v);
            } else {
                v.setSelected(false);
            }
        }
    }

    private void handlePickResult(Intent data) {
        // A camera result carries capture_path; a missing or empty path, or a file that does not
        // exist, shows action_failed. A gallery result carries selected_paths, and each existing
        // file becomes its own photo reply while missing ones are skipped.
        if (data == null) {
            return;
        }
        if (data.hasExtra("capture_path")) {
            String capturePath = data.getStringExtra("capture_path");
            if (StringUtils.isEmpty(capturePath)) {
                showShortToastRes(R.string.action_failed);
                return;
            }
            File src = new File(capturePath);
            if (!src.exists()) {
                showShortToastRes(R.string.action_failed);
                return;
            }
            saveAttachmentFile(src, null, "photo");
        } else {
            String[] paths = data.getStringArrayExtra("selected_paths");
            if (paths != null && paths.length > 0) {
                for (String path : paths) {
                    File file = new File(path);
                    if (file.exists()) {
                        saveAttachmentFile(file, null, "photo");
                    }
                }
            }
        }
        // Also reached after a failed gallery pick; the footer panel is reset in both cases.
        footerPanel.reset();
    }

    private void openSender(View v) {
        // Types in the list, or an empty type, open the sender's profile; "1106" opens the type
        // records. Every other type opens a message search by type with search type 2 and the
        // source id from fillRecordArgs.
        MessageModel messageModel = (MessageModel) v.getTag();
        if (messageModel == null) {
            return;
        }
        if (groupNumber == null) {
            return;
        }
        String type = messageModel.getType();
        if (StringUtils.isEmpty(type) || "1068".equals(type) || "1035".equals(type) || "1023".equals(type)
                || "1024".equals(type) || "1025".equals(type) || "1026".equals(type) || "1027".equals(type)
                || "1028".equals(type) || "1041".equals(type) || "8000".equals(type)) {
            openSenderProfile(messageModel.getFromUserId(), groupNumber, groupId, groupName,
                    messageModel.getFromUserName(), messageModel.getFromUserAvatar(), groupType);
            return;
        }
        if ("1106".equals(type)) {
            startActivity(NormalActivity.newTypeRecordsIntent(getActivity(), groupId, groupNumber, groupName, groupType,
                    type, messageModel.getContent()));
            return;
        }

        MessageSearchFragment.HonorRecordArgs args = new MessageSearchFragment.HonorRecordArgs(groupId, groupNumber,
                groupType, groupName);
        args.setSearchType(2);
        args.setMsgType(type);
        fillRecordArgs(type, messageModel.getMsgId(), groupNumber, args);
        startActivity(SearchMessage.newIntent(getActivity(), args));
    }

    private void toggleLike(View v) {
        // Likes the shown message unless it has no id or its send state is -13, -12 or -14.
        MessageModel messageModel = currentMessage;
        if (messageModel == null) {
            return;
        }
        String msgId = messageModel.getMsgId();
        if (StringUtils.isEmpty(msgId)) {
            return;
        }
        int status = messageModel.getSendState();
        if (-13 != status && -12 != status && -14 != status) {
            updateLike(msgId, v, true);
        }
    }

    private void bindActions(MessageModel message, String userId, String type) {
        // Action buttons are not bound for type "1248" or for types that CardTypeUtil hides.
        if (!"1248".equals(type) && !CardTypeUtil.isHideActionType(type)) {
            headerHolder.bindActionButtons(getActivity(), message, this, userId, replyStatus, isAdmin, groupOnline);
        }
    }

    private void replyToView(View v) {
        // Replies to the message itself: the reply-to user and name are cleared, the draft
        // switches to the message id, and the hint is reset. Send states -13, -12 and -14 are
        // ignored.
        MessageModel messageModel = (MessageModel) v.getTag();
        if (messageModel == null) {
            return;
        }

        String msgId = messageModel.getMsgId();
        if (StringUtils.isEmpty(msgId)) {
            return;
        }
        int status = messageModel.getSendState();
        if (-13 != status && -12 != status && -14 != status) {
            replyToUser = null;
            replyToUserName = null;
            switchDraft(msgId);
            EditText editText = this.editText;
            if (editText != null) {
                editText.setHint(R.string.reply_footer_panel_hint_text);
            }
        }
    }

    private void setupAction(String t) {
        // The title bar shows the message title only when the title is non-empty and the type is
        // in the list; otherwise it keeps the title set in onViewCreated.
        if (!StringUtils.isEmpty(currentMessage.getTitle())) {
            if ("1035".equals(t) || "1060".equals(t)
                    || "1182".equals(t) || "1187".equals(t) || "120801".equals(t)
                    || "1193".equals(t) || "1076".equals(t) || "1067".equals(t) ||
                    "1023".equals(t) || "1024".equals(t) || "1025".equals(t) || "1026".equals(t)
                    || "1027".equals(t) || "1028".equals(t) || "1041".equals(t) || "8000".equals(t)) {
                UIAction.setTitleText(this, currentMessage.getTitle());
            }
        }
    }

    /** 转发 */
    private void forwardMessage(String msgId) {
        // Without a format URL, the message detail is requested from the server and nothing is
        // shared yet; msgId must parse as a long. With one, the title (or the content when the
        // title is empty) becomes the share content and the format URL goes into the title
        // argument of shareMessage.
        String formatContent = currentMessage.getFormatUrl();
        String t = currentMessage.getType();
        if (StringUtils.isEmpty(formatContent)) {
            Message msg = new Message();
            msg.setId(Long.parseLong(msgId));
            msg.setGroupNumber(groupNumber);
            msg.setType(t);
            Utility.prepareMessage(msg);
            getRequestSender().requestDetail(msg, getCurrentUserId(), 4, contentUri,
                    new WeakRefResponseListener(this));
            return;
        }
        String headTitle = currentMessage.getTitle();
        if (StringUtils.isEmpty(headTitle)) {
            headTitle = currentMessage.getContent();
        }
        // The remote URL of the first photo, when any, is passed as the media id, so shareMessage
        // sets the share URL from it.
        List medias = currentMessage.getPhotos();
        shareMessage(t, headTitle, null, formatContent, medias != null && !medias.isEmpty()
                ? ((ContentHelper.AttachmentRecord) medias.get(0)).getRemoteUrl() : null);
    }

    private void scrollToReply(MessageModel messageModel) {
        // Walks the replies of the model until one has an id equal to positionToReplyId, stopping
        // at the match or at the end; nothing happens when the id or the list is empty.
        String replyId = positionToReplyId;
        if (!StringUtils.isEmpty(replyId)) {
            ArrayList<MessageModel.ReplyInfo> replies = messageModel.getReplies();
            if (replies != null && !replies.isEmpty()) {
                Iterator<MessageModel.ReplyInfo> iterator = replies.iterator();
                while (iterator.hasNext() && !replyId.equals(iterator.next().getId())) {
                }
            }
        }
    }

    @Override
    public void onMentionInput(int position) {
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        panelReady = false;
        Intent to;
        if (!String.valueOf(Constants.StatusConstants.ON).equals(currentMessage.getMentionScope())) {
            to = GroupMembers.newSelectIntent(getActivity(), groupId, groupNumber, groupName, true, null, null);
            GroupMembers.setMaxSelect(to, 10);
        } else {
            to = NormalActivity.newMentionMembersIntent(getActivity(), groupId, groupName, groupNumber, groupType,
                    currentMessage.getMsgId());
        }
        startActivityForResult(to, 4099);
        // Saved after the launch; insertMentions deletes the character at this position once the
        // picker returns.
        replyInsertPos = position;
    }

    @Override
    public void onKeyboardShow(int position) {
        if (footerPanel != null) {
            if (ViewUtil.exists(optionViews)) {
                optionViews.setVisibility(View.GONE);
            }
            footerPanel.setVisibility(View.VISIBLE);
            footerPanel.onKeyboardShow(position);
        }
    }

    private boolean switchDraft(String replyKey) {
        // Returns true when the input was shown or the draft was switched. For the same key with
        // the panel already visible, it only shows the input when neither the input nor a panel is
        // active. Otherwise it opens the panel and, for a new key, stashes the old text and loads
        // the new key's draft.
        FooterPanel footerPanel = this.footerPanel;
        if (footerPanel == null) {
            return false;
        }
        if (footerPanel.getVisibility() == View.VISIBLE && StringUtils.equals(replyKey, this.currentReplyKey)) {
            if (!footerPanel.isInputActive() && !footerPanel.isPanelShown()) {
                footerPanel.showInput();
                return true;
            }
            return false;
        }
        footerPanel.setVisibility(View.VISIBLE);
        footerPanel.expand();
        footerPanel.showInput();

        if (!replyKey.equals(currentReplyKey)) {
            // An empty box removes the old key's draft instead of storing an empty one. For
            // example, with "hi" typed under key A, switching to B stores "hi" under A and clears
            // the box; switching back to A restores "hi".
            if (currentReplyKey != null) {
                // 暂存编辑框内容到草稿
                if (editText.length() > 0) {
                    if (drafts == null) {
                        drafts = new HashMap<>();
                    }
                    Editable e = editText.getText();
                    String html = HtmlTextUtils.toHtml(e, new ArrayList<String>());
                    String t = e.toString().trim();
                    drafts.put(currentReplyKey, html != null ? html.trim() : t);
                } else {
                    if (drafts != null) {
                        drafts.remove(currentReplyKey);
                    }
                }
            }
            String draft = null;
            if (drafts != null) {
                draft = drafts.get(replyKey);
            }
            if (draft != null && draft.length() > 0) {
                // Drafts are parsed back through FaceHelper so that stored face codes show as
                // images again.
                editText.setText(FaceHelper.getInstance(getActivity())
                        .parse(draft, 0, FaceHelper.Metrics.getFaceSize(getActivity())));
                editText.setSelection(draft.length());
            } else {
                editText.setText("");
            }
            currentReplyKey = replyKey;
        }
        return true;
    }

    @Override
    public void onAudioClick(MessageAudiosView audiosView, View moreView, View playBtnView, Object item) {
        ContentHelper.AttachmentRecord record = (ContentHelper.AttachmentRecord) item;
        if (record == null) {
            stopAudio();
            return;
        }
        playAudioMessage(moreView, playBtnView, record, (String) audiosView.getTag(R.id.tag_obj), null);
    }

    /** 播放音频 */
    private synchronized void playAudioMessage(View audioView, View bubbleView, ContentHelper.AttachmentRecord attachment,
            String msgId, String senderId) {
        // Tapping the clip that is already playing stops it, matching by attachment id, local path
        // or URL. A clip with neither path nor URL stops playback too. whom is the sender id when
        // given, else the message id.
        String key = attachment.getAttachmentId();
        String path = attachment.getLocalPath();
        String url = attachment.getRemoteUrl();

        if ((!StringUtils.isEmpty(key) && StringUtils.equals(key, playingKey))
                || (!StringUtils.isEmpty(path) && StringUtils.equals(path, playingPath))
                || (!StringUtils.isEmpty(url) && StringUtils.equals(url, playingUrl))) {
            stopAudio();
            return;
        }
        if (StringUtils.isEmpty(path) && StringUtils.isEmpty(url)) {
            stopAudio();
            return;
        }
        String whom = senderId != null ? senderId : msgId;

        File file;
        // A local file is used only when it exists and is not empty. Otherwise playback needs a
        // URL: the player's cached path for this message id is tried, and if that is missing or
        // empty the URL is streamed with own true, so the bubble shows downloading.
        if (StringUtils.isEmpty(path) || !(file = new File(path)).exists() || file.length() <= 0L) {
            if (StringUtils.isEmpty(url)) {
                stopAudio();
                return;
            }
            path = mAudioPlayer != null ? mAudioPlayer.getCachedPath(msgId) : null;
            if (StringUtils.isEmpty(path)) {
                startAudioPlayback(null, url, whom, key, true, bubbleView);
                return;
            }
            File cached = new File(path);
            if (!cached.exists() || cached.length() <= 0L) {
                startAudioPlayback(null, url, whom, key, true, bubbleView);
                return;
            }
        }
        startAudioPlayback(path, null, whom, key, false, bubbleView);
    }

    private void updateAudioBubble(View bubbleView, Object item) {
        // Called as rows are bound. A bubble whose record matches the playing clip shows
        // downloading or playing and becomes playingView, so a recycled row keeps the right state;
        // any other bubble is reset.
        if (bubbleView == null) {
            return;
        }
        AudioBubbleView audioBubbleView = (AudioBubbleView) bubbleView;
        ContentHelper.AttachmentRecord record = (ContentHelper.AttachmentRecord) item;
        if (record != null && (StringUtils.equals(record.getAttachmentId(), playingKey)
                || StringUtils.equals(record.getLocalPath(), playingPath)
                || StringUtils.equals(record.getRemoteUrl(), playingUrl))) {
            if (playingOwn) {
                audioBubbleView.showDownloading();
            } else {
                audioBubbleView.showPlaying();
            }
            playingView = bubbleView;
        } else {
            audioBubbleView.reset();
        }
    }

    private void startAudioPlayback(String path, String url, String whom, String tag, boolean own, View playView) {
        // Resets the previous bubble, records the new clip, creates the player on first use and
        // starts it. own selects the downloading look for URL sources, which is why
        // onAudioDownloaded calls back here with own false.
        if (playingView != null) {
            ((AudioBubbleView) playingView).reset();
        }
        playingKey = tag;
        playingPath = path;
        playingUrl = url;
        playingView = playView;
        playingOwn = own;
        if (mAudioPlayer == null) {
            mAudioPlayer = new AudioBubbleView.AudioPlayController(getActivity(), this);
        }

        mAudioPlayer.play(path, url, whom, tag);
        if (playView != null) {
            AudioBubbleView audioBubbleView = (AudioBubbleView) playView;
            if (own) {
                audioBubbleView.showDownloading();
            } else {
                audioBubbleView.showPlaying();
            }
        }
    }

    void stopAudio() {
        // Stops the player and clears every playing field and the bubble. The player callbacks and
        // onStop call it.
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
        }
        playingKey = null;
        playingPath = null;
        playingUrl = null;

        if (playingView != null) {
            ((AudioBubbleView) playingView).reset();
            playingView = null;
        }
    }

    /** 根据HTML 内容显示 */
    private void showHtmlContent(MessageModel messageModel, Context context) {
        // Without an HTML URL, the official content is bound natively and the web view is hidden.
        // A URL equal to the last one returns without reloading.
        String htmlUrl = messageModel.getHtmlUrl();
        if (StringUtils.isEmpty(htmlUrl)) {
            loadOfficialView(messageModel, context);
            if (htmlView != null) {
                htmlView.setVisibility(View.GONE);
            }
            return;
        }
        if (htmlUrl.equals(lastHtml)) {
            return;
        }
        lastHtml = htmlUrl;
        // The web view is inflated on first use with JavaScript and DOM storage on and zoom off.
        // MessageWebViewClient turns link taps into new screens.
        if (htmlView == null && htmlStub != null) {
            htmlView = (MGWebView) htmlStub.inflate();
            WebView webView = htmlView;
            if (webView != null) {
                WebSettings s = webView.getSettings();
                s.setJavaScriptEnabled(true);
                s.setSupportZoom(false);
                s.setDomStorageEnabled(true);
                htmlView.setWebViewClient(new MessageWebViewClient());
            }
        }
        if (htmlView != null) {
            Utility.loadWebUrl(htmlView, htmlUrl);
            htmlView.setVisibility(View.VISIBLE);
        }
        // While the HTML page is shown, the native content layout (type 7) is hidden so the body
        // does not appear twice.
        LinearLayout layout = headerHolder.getContentLayout(false, null, null, null, false, 7,
                getActivity(), getCurrentUserId());
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    /** 解析官方消息 */
    private void loadOfficialView(MessageModel messageModel, Context context) {
        // Type "1048" gets no official content binding.
        if (!"1048".equals(messageModel.getType())) {
            headerHolder.bindOfficialContent(this, messageModel, context, maxWidth, this, this, this, null, sourceId, true,
                    this, 10000, this, getCurrentUserId());
        }
    }

    /** 分享消息 */
    private void shareMessage(String type, String content, String thumbnail, String title, String mediaId) {
        // Builds the share request: title and subject come from the title argument, and content is
        // set only when non-empty. With no media id the default URL is a local save dir; otherwise
        // the URL is the media URL of that id.
        FileDownloader.DownloadRequest request = new FileDownloader.DownloadRequest();
        if (!StringUtils.isEmpty(thumbnail)) {
            request.setThumbnail(thumbnail);
        }
        if (!StringUtils.isEmpty(title)) {
            // For type "1003" the current user id is added to the title, which holds the link URL
            // here.
            if ("1003".equals(type)) {
                title = MessageService.appendUserId(title, getCurrentUserId());
            }
            request.setTitle(title);
            request.setSubject(title);
            if (StringUtils.isEmpty(mediaId)) {
                request.setDefaultUrl(Utility.getSaveDir(getActivity(), "url"));
            } else {
                request.setUrl(WebUrls.getMediaUrl(mediaId));
            }
        }
        if (!StringUtils.isEmpty(content)) {
            request.setContent(content);
        }

        if (shareHelper == null) {
            shareHelper = new FileDownloader(getActivity());
        }

        shareHelper.share(getActivity(), request, null);
    }

    private void bindCoverView(MessageModel message, String type) {
        // Types "1011" and "1016" hide the cover; other types show it and bind the cover image.
        ImageView coverView = headerHolder.getCoverView();
        if ("1011".equals(type) || "1016".equals(type)) {
            ViewUtil.hide(coverView);
        } else {
            ViewUtil.show(coverView);
            headerHolder.bindCover(message, groupType, this);
        }
    }

    protected boolean specialType(String type) {
        // Types with a rating row. It is protected so a subclass can change the set, and
        // bindRating is the caller.
        return "1031".equals(type) ||
                "1029".equals(type) ||
                "1030".equals(type) ||
                "1012".equals(type) ||
                "1043".equals(type) ||
                "1052".equals(type) ||
                "1053".equals(type) ||
                "1054".equals(type) ||
                "1060".equals(type) ||
                "1067".equals(type) ||
                "120801".equals(type);
    }

    private void bindRating(MessageModel messageModel, String type) {
        // Rating types bind the score row with replyStatus and the admin flag. Other types hide
        // ratingLayout and show the counts instead.
        if (specialType(type)) {
            headerHolder.bindRating(replyStatus, messageModel, true, getActivity(), this, isAdmin);
        } else {
            ratingLayout.setVisibility(View.GONE);
            headerHolder.bindCount(messageModel, true, getActivity(), this, groupType);
        }
    }

    private void showRatingDialog(MessageModel message) {
        // A new dialog is built on each call. ratingBar is replaced with this dialog's bar, and
        // the ok button carries the message in its tag for the ok branch of onClick.
        evaluateDialog = new Dialog(getActivity(), R.style.dialog);
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_course, null);
        ratingBar = (RatingBar) root.findViewById(R.id.rating_bar);
        // 设置最大分数值
        ratingBar.setNumStars(5);
        // 设置当前分数值
        ratingBar.setRating(0.0F);
        // 设置每次改变的步伐，这里为1颗星
        ratingBar.setStepSize(1.0F);
        root.findViewById(R.id.cancel).setOnClickListener(this);
        root.findViewById(R.id.ok).setTag(message);
        root.findViewById(R.id.ok).setOnClickListener(this);
        evaluateDialog.setContentView(root);
        evaluateDialog.setOnDismissListener(this);
        evaluateDialog.show();
    }

    private void bindImages(MessageModel messageModel) {
        // Full-width images are shown when there are images and the type is not "1011". The stub
        // is inflated on first use and hidden otherwise. failedUrls lets the layout skip images
        // that failed permanently.
        ArrayList<ContentHelper.AttachmentRecord> records = messageModel.getImages();
        boolean b = !"1011".equals(messageModel.getType());
        if (records != null && !records.isEmpty() && b) {
            if (imagesLayout == null) {
                imagesLayout = (MultiFullWidthImageLayout) multiImagesStub.inflate();
                imagesLayout.setOnImageClickListener(this);
            }
            if (imagesLayout != null) {
                imagesLayout.setVisibility(View.VISIBLE);
                imagesLayout.setImages(records, this, failedUrls);
            }
        } else {
            if (imagesLayout != null) {
                imagesLayout.setVisibility(View.GONE);
            }
        }
    }

    private void loadReplies(int pid) {
        // pid is the page id sent to the server. Tab 1 passes "1" as the extra filter and tab 0
        // passes null. The answer is request 1046, and visitors skip the request because canLoad
        // is false.
        if (canLoad) {
            showLoadingById(R.string.loading_data, false);
            getRequestSender().loadReplies(msgId, getCurrentUserId(), pid, currentTab == 1 ? "1" : null,
                    new WeakRefResponseListener(this));
        }
    }

    private void bindMessageView(MessageModel message) {
        // Binds every header part for the message. replyStatus is queried first because
        // bindActions and bindRating read it. The message is set as the tag of the clickable
        // header views, so onClick can read it from v.getTag().
        if (!hasMessageHeader()) {
            return;
        }

        FragmentActivity context = getActivity();
        String type = message.getType();
        String userId = getCurrentUserId();

        replyStatus = ContentHelper.GroupMember.queryReplyStatus(getActivity(), groupNumber, userId, userId);

        bindHeader(message, type);
        bindBody(message, type);
        headerHolder.iconImage.setTag(message);
        headerHolder.timeView.setText(MessageDateUtils.formatTime(getActivity(), message.getCreateTime()));
        headerHolder.nameText.setTag(message);
        headerHolder.moreButton.setTag(message);
        headerHolder.likeButton.setTag(message);
        headerHolder.replyButton.setTag(message);
        bindCoverView(message, type);
        headerHolder.bindTitle(message);
        // updateLikeState returns whether the current user has liked the message, and the bottom
        // bar icon mirrors it.
        boolean like = headerHolder.updateLikeState(message, userId);
        likeIcon.setSelected(like);
        headerHolder.bindSender(getActivity(), groupType, message, this);
        headerHolder.bindTags(getActivity(), message);
        headerHolder.bindLocation(getActivity(), message);
        headerHolder.bindApproval(message, groupType, this, isAdmin);
        headerHolder.bindTitleText(message);
        headerHolder.bindActionButton(message, context, this);
        headerHolder.bindCategory(message, this);
        bindLinks(message, userId, type);
        headerHolder.bindScore(message);
        headerHolder.bindSign(message);
        headerHolder.bindQuestion(message, this);
        headerHolder.bindAttachments(getActivity(), message, this);
        headerHolder.bindImageGrid(message, false, this, null, this, this);
        // The HTML or official content is bound before the full-width images; both can show at
        // once.
        showHtmlContent(message, context);
        bindImages(message);
        headerHolder.bindReplies(message, this, replyViews, this, true, this, getCurrentUserId());
        headerHolder.bindAudios(message, getActivity(), this);
        bindTitle(message, type);
        bindActions(message, userId, type);
        headerHolder.bindOperations(getActivity(), message, this);
        headerHolder.bindVisitAction(getActivity(), message, getCurrentUserId(), this, hasAccess);
        bindRating(message, type);
        headerHolder.bindLinkCard(message, null, this);
        headerHolder.bindVideo(context, message);
        headerHolder.bindGreetingCard(message, this);
        headerHolder.bindExtra(message, true);
        int likeCount = message.getLikeCount();
        this.likeCount.setText(String.valueOf(likeCount));
        // The praise row is always made visible before bindPraises fills it.
        headerHolder.obtainPraiseView(true).setVisibility(View.VISIBLE);
        headerHolder.bindPraises(message, this, this, null, maxWidth, false);
        headerHolder.bindClient(message, this);
        headerHolder.bindLiveView(context, message, this);
        headerHolder.bindBusiness(context, message, this, "1048".equals(type));
        headerHolder.bindReward(message);
        headerHolder.bindSchedule(message);
        headerHolder.bindCourse(message);
    }

    private void removeSystemReplies(List<Reply> replies) {
        // Removes, in place and through the iterator so the list can be changed while walking it,
        // every reply whose category id is "system"; response 1046 calls this before caching.
        ListIterator<Reply> iterator = replies.listIterator();
        while (iterator.hasNext()) {
            String cateId = iterator.next().getCategoryId();
            if (!StringUtils.isEmpty(cateId) && "system".equals(cateId)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads all screen inputs from the arguments; without arguments every field keeps its
        // default.
        Bundle arguments = getArguments();
        if (arguments != null) {
            groupId = arguments.getString("group_id");
            groupNumber = arguments.getString("group_number");
            groupType = arguments.getString("group_type");
            groupName = arguments.getString("group_name");
            msgId = arguments.getString("msg_id");
            contentUri = (Uri) arguments.getParcelable("content_uri");
            positionToReplyId = arguments.getString("position_to_reply_id");
            groupOnline = arguments.getBoolean("group_online", false);
            fromDiscover = arguments.getBoolean("is_from_discover", false);
        }

        // Only the case where both ids are empty finishes the activity; with either one present
        // the screen goes on.
        if (StringUtils.isEmpty(groupNumber) && StringUtils.isEmpty(msgId)) {
            finished = true;
            getActivity().finish();
        }

        // Visitors cannot load replies; loadReplies and onLoadMore check this flag.
        canLoad = !UserInfo.isVisitor();
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Builds the views in order: title, keyboard layout, list callbacks, bottom bar, the
        // optional discover header, the message header with its stubs, the tabs and the footer
        // panel. Pull-to-refresh is off, while load-more is switched by response 1046.
        super.onViewCreated(view, savedInstanceState);
        if (finished) {
            return;
        }
        if (fromDiscover) {
            UIAction.setTitleRes(this, R.string.view_message_title);
        } else if (groupName != null) {
            UIAction.setTitleText(this, groupName);
        }
        UIAction.setLeftButton(view, R.drawable.ic_back, this);

        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        keyboardLayout.setCallback(this);

        listView = (MGSwipeRefreshListView) view.findViewById(R.id.list);
        listView.getRefreshableView().setOnItemClickListener(this);
        listView.getRefreshableView().setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnRefreshListener(this);
        listView.setCanRefresh(false);
        listView.setEmptyHeaderLayout(true);

        optionViews = view.findViewById(R.id.option_views);
        likeIcon = (ImageView) view.findViewById(R.id.like_icon);

        if (ViewUtil.exists(optionViews)) {
            shareView = view.findViewById(R.id.share_view);
            likeView = view.findViewById(R.id.like_view);
            replyView = view.findViewById(R.id.reply_view);

            shareView.setOnClickListener(this);
            likeView.setOnClickListener(this);
            replyView.setOnClickListener(this);
        }

        // The discover header goes into the list before the message header, so it sits at the very
        // top.
        if (fromDiscover) {
            discoverHeader = LayoutInflater.from(getActivity()).inflate(R.layout.discover_header_view,
                    listView.getRefreshableView(), false);
            avatarView = (ImageView) discoverHeader.findViewById(R.id.avatar);
            nameView = (TextView) discoverHeader.findViewById(R.id.name);
            desView = (TextView) discoverHeader.findViewById(R.id.des);
            subscribeView = (TextView) discoverHeader.findViewById(R.id.subscribe_group);
            subscribeView.setOnClickListener(this);
            listView.getRefreshableView().addHeaderView(discoverHeader, null, false);
        }

        // With a message header, the header is inflated and a spacer goes below it. The gesture
        // detector and headerHolder exist only in this branch.
        if (hasMessageHeader()) {
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_offical_account_message_header,
                    listView.getRefreshableView(), false);
            listView.getRefreshableView().addHeaderView(header, null, false);

            gestureDetector = new GestureDetectorCompat(getActivity(), this);
            headerHolder = new MessageViewHolder(header);
            ImageView logoView = headerHolder.iconView;
            if (logoView != null) {
                logoView.setOnClickListener(this);
            }
            headerHolder.iconImage.setOnClickListener(this);
            headerHolder.nameText.setOnClickListener(this);
            headerHolder.moreButton.setVisibility(View.GONE);
            headerHolder.likeButton.setOnClickListener(this);
            headerHolder.replyButton.setOnClickListener(this);

            // The content layout of type 10000 is created here, and its text view is tagged with
            // this fragment as tag click listener, so tag taps reach onTagClick.
            headerHolder.getContentLayout(true, this, this, this, true, 10000, getActivity(), getCurrentUserId())
                    .getTextView().setTag(R.id.tag_on_tag_click_listener, this);

            voteTitle = (TextView) header.findViewById(R.id.vote_title);
            voteTitle.setVisibility(View.VISIBLE);
            header.findViewById(R.id.vote_icon).setVisibility(View.VISIBLE);

            likeCount = (TextView) header.findViewById(R.id.msg_like_count);
            likeCount.setVisibility(View.VISIBLE);

            multiImagesStub = (ViewStub) header.findViewById(R.id.multi_images_stub);
            htmlStub = (ViewStub) header.findViewById(R.id.html_text_stub);
            ratingLayout = header.findViewById(R.id.ratting_layout);

            View space = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_space,
                    listView.getRefreshableView(), false);
            listView.getRefreshableView().addHeaderView(space, null, false);
        }

        // Tab 0 is the newest replies and tab 1 replies by praise; each tag is the Integer passed
        // to selectTab. The indicator margin is set in a post, after the tabs are laid out.
        tabLayout = (TabLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.view_offical_account_message_reply_header, listView.getRefreshableView(), false)
                .findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.newest).setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.search_message_by_praise).setTag(1));
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                Utility.setTabIndicatorMargin(tabLayout, 15);
            }
        });
        tabLayout.addOnTabSelectedListener(this);

        // The footer panel starts collapsed with emoji, voice and media panels enabled. Send taps
        // go to onClick through btn_ok.
        footerPanel = (FooterPanel) view.findViewById(R.id.footer_panel_stub);
        footerPanel.init();
        footerPanel.setMediaPanelCallback(this);
        footerPanel.setDetectKeyboardRelativeLayout(keyboardLayout);
        footerPanel.enableEmoji();
        footerPanel.enableVoice();
        footerPanel.setRecordCallback(this);
        editText = footerPanel.getEditText();
        editText.setupInput();
        // Mention input and the mention watcher are off in group types 5, 8 and 9, and input is
        // capped at 1000 characters.
        if (!"5".equals(groupType) && !"8".equals(groupType) && !"9".equals(groupType)) {
            editText.setInputListener(this);
            editText.addTextChangedListener(new HtmlTextUtils.MentionWatcher(getActivity()));
        }
        editText.setMaxLength(1000);

        footerPanel.getOkBtn().setOnClickListener(this);
        footerPanel.collapse();

        // A divider-height view in the divider color, added as the last header view, just above
        // the reply rows.
        ImageView dividerView = new ImageView(getActivity());
        dividerView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
        dividerView.setBackgroundColor(getResources().getColor(R.color.pref_item_divider));
        listView.getRefreshableView().addHeaderView(dividerView, null, false);

        KeyboardUtils.dpToPx(getActivity(), 10.0F);
        KeyboardUtils.dpToPx(getActivity(), 14.0F);

        // A blank footer view one list item tall, so the last reply can scroll above the footer
        // panel.
        View footer = new View(getActivity());
        footer.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.notify_list_item_height));
        listView.getRefreshableView().addFooterView(footer, null, false);

        // Visitors lose the header like button and count, and voteTitle takes likeCount's right
        // margin to fill the gap.
        if (UserInfo.isVisitor()) {
            headerHolder.likeButton.setVisibility(View.GONE);
            likeCount.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) voteTitle.getLayoutParams()).rightMargin =
                    ((ViewGroup.MarginLayoutParams) likeCount.getLayoutParams()).rightMargin;
        }
        // The new card style adds a more button to the title bar, which opens the popup menu in
        // onClick.
        if (CardTypeUtil.isNewStyle()) {
            UIAction.setRightButton(view, R.drawable.ic_more_pressed, this);
        }
    }

    private void openSearch() {
        // Sub types "130201" and "123703" are searched as "1302" and "1237". Type "1072" searches
        // by the category id in the message content, and returns when either the content or the
        // category id is missing.
        String t = currentMessage.getType();
        if ("130201".equals(t)) {
            t = "1302";
        } else if ("123703".equals(t)) {
            t = "1237";
        }

        if ("1072".equals(t)) {
            MessageContent content = currentMessage.getMessageContent();
            if (content == null) {
                return;
            }
            CategoryResp.Category category = content.getCategory();
            if (category == null || category.getId() == null) {
                return;
            }
            String categoryId = String.valueOf(category.getId());
            MessageSearchFragment.HonorRecordArgs args = new MessageSearchFragment.HonorRecordArgs(groupId, groupNumber,
                    groupType, groupName, currentMessage.getTitle(), categoryId);
            args.setSearchType(5);
            args.setMsgType(t);
            args.setMsgJson(currentMessage.getContentJson());
            startActivity(SearchMessage.newIntent(getActivity(), args));
            return;
        } else if ("1033".equals(t) || "1002".equals(t) || "1079".equals(t) || "1094".equals(t)
                || "1102".equals(t) || "1111".equals(t) || "1117".equals(t) || Utility.isRecordType(t)) {
            // Record-like types search by publisher id with search type 5, and return when it is
            // empty.
            String publisherId = currentMessage.getPublisherId();
            if (StringUtils.isEmpty(publisherId)) {
                return;
            }
            MessageSearchFragment.HonorRecordArgs args = new MessageSearchFragment.HonorRecordArgs(groupId, groupNumber,
                    groupType, groupName, currentMessage.getTitle(), publisherId);
            args.setSearchType(5);
            args.setMsgType(t);
            startActivity(SearchMessage.newIntent(getActivity(), args));
            return;
        } else if ("1001".equals(t) || "1039".equals(t) || "1235".equals(t)) {
            // For "1001", "1039" and "1235" the link URL field is used as the search id.
            String senderId = currentMessage.getLinkUrl();
            if (StringUtils.isEmpty(senderId)) {
                return;
            }
            MessageSearchFragment.HonorRecordArgs args = new MessageSearchFragment.HonorRecordArgs(groupId, groupNumber,
                    groupType, groupName, currentMessage.getTitle(), senderId);
            args.setSearchType(5);
            args.setMsgType(t);
            startActivity(SearchMessage.newIntent(getActivity(), args));
            return;
        } else if ("1106".equals(t)) {
            Intent intent = NormalActivity.newTypeRecordsIntent(getActivity(), groupId, groupNumber, groupName,
                    groupType, t, currentMessage.getContent());
            startActivity(intent);
            return;
        }

        // The default search is by type with search type 2, and it uses the message's own type,
        // not the normalized t.
        MessageSearchFragment.HonorRecordArgs args = new MessageSearchFragment.HonorRecordArgs(groupId, groupNumber,
                groupType, groupName);
        args.setSearchType(2);
        args.setMsgType(currentMessage.getType());
        startActivity(SearchMessage.newIntent(getActivity(), args));
    }

    /** 处理选择的@成员结果 */
    protected void insertMentions(Intent data) {
        // Handles the mention picker result. A null intent or empty text resets the insert
        // position and reopens the keyboard. The JSON list of GroupRelationInfo is parsed, a
        // mention is built for each entry with both number and name, and the mentions are inserted
        // at the cursor or replace the selection.
        if (data == null) {
            replyInsertPos = -1;
            sendReply();
            return;
        }
        String jsonArray = data.getStringExtra("text");
        if (StringUtils.isEmpty(jsonArray)) {
            replyInsertPos = -1;
            sendReply();
            return;
        }
        // TypeToken keeps the generic element type, so Gson builds GroupRelationInfo items instead
        // of maps.
        Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
        }.getType();
        ArrayList<GroupRelationInfo> mentions;
        try {
            mentions = JsonUtils.getGson().fromJson(jsonArray, type);
        } catch (Exception e) {
            LogUtils.error("ViewOfficalAccountMessageFragment", "at fromJson error", e);
            mentions = null;
        }
        if (mentions == null || mentions.isEmpty()) {
            sendReply();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (GroupRelationInfo m : mentions) {
            if (m == null) {
                continue;
            }
            String number = m.getNumber();
            String name = m.getName();
            if (!StringUtils.isEmpty(number) && !StringUtils.isEmpty(name)) {
                sb.append(HtmlTextUtils.buildMention(name, number, true));
            }
        }
        // If no entry had both a number and a name, nothing is inserted and only the keyboard
        // reopens.
        if (sb.length() < 1) {
            sendReply();
            return;
        }
        // After insertion, the single character at replyInsertPos is deleted. For example, in "hi
        // @" with the cursor at 4 and replyInsertPos 3, the mention goes in at 4 and index 3 is
        // then removed, giving "hi " followed by the mention.
        boolean replace = replyInsertPos >= 0;
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start == end) {
            editText.getText().insert(start, sb.toString());
            if (replace) {
                editText.getText().delete(replyInsertPos, replyInsertPos + 1);
            }
        } else {
            editText.getText().replace(start, end, sb.toString());
            if (replace) {
                editText.getText().delete(replyInsertPos, replyInsertPos + 1);
            }
        }

        sendReply();
        replyInsertPos = -1;
    }

    protected void openGroupName(View v) {
        // When the content has a signature, its group type picks the screen: "5" opens the family
        // page, "1" and "18" the community page, "2" the class page. Other types open nothing, and
        // the method returns in every signature case.
        MessageModel messageModel = (MessageModel) v.getTag();
        if (messageModel == null) {
            return;
        }
        String t = messageModel.getType();
        MessageContent messageContent = messageModel.getMessageContent();
        if (messageContent != null) {
            MessageContent.Signature signature = messageContent.signature;
            if (signature != null) {
                Intent av = null;
                switch (signature.groupType) {
                    case "5":
                        av = NormalActivity.newFamilyIntent(getActivity(), String.valueOf(signature.parentId),
                                signature.groupName);
                        break;
                    case "1":
                    case "18":
                        av = NormalActivity.newCommunityIntent(getActivity(), String.valueOf(signature.id),
                                signature.groupId, signature.groupName, String.valueOf(signature.parentId), "");
                        break;
                    case "2":
                        av = NormalActivity.newClassIntent(getActivity(), String.valueOf(signature.id),
                                signature.groupId);
                        break;
                    default:
                        break;
                }
                if (av != null) {
                    startActivity(av);
                }
                return;
            }
        }

        // Without a signature, the sender's info opens, except for types "1011" and "1016".
        if (!"1011".equals(t) && !"1016".equals(t)) {
            onUserClick(messageModel.getFromUserId(), messageModel.getFromUserName());
        }
    }

    @Override
    protected void deleteReply(String replyId, String msgId, Object extra) {
        String userId = getCurrentUserId();
        Uri uri = MessageService.getReplyUri(groupNumber);
        int state = ContentHelper.ReplyRecord.getState(getActivity(), uri, replyId, msgId, userId);
        if (state != -10 && state != -11 && state != -15) {
            if (state != -888) {
                MessageService.deleteLocalReply(getActivity(), uri, groupNumber, replyId, msgId, userId);
                return;
            }
            getRequestSender().deleteReply(replyId, groupNumber, msgId, userId, new WeakRefResponseListener(this));
        } else {
            getRequestSender().deleteFailedReply(uri, replyId, groupNumber, msgId, userId,
                    new WeakRefResponseListener(this));
        }
        // deletingReply lets the delete response hide the progress dialog. onDialogDismissed
        // clears it.
        deletingReply = true;

        showProgressDialog(R.string.card_message_list_deleting_reply, true);
    }

    @Override
    protected void deleteReplyByCheck(String msgId, String type, String number) {
        if (msgId == null) {
            return;
        }
        if (number == null) {
            return;
        }
        String currentUserId = getCurrentUserId();
        Uri uri = MessageService.getMessageUri(number);

        int status = ContentHelper.MessageRecord.getStatus(getActivity(), uri, msgId, currentUserId);
        if (status != -10 && status != -11 && status != -15) {
            ContentHelper.MessageRecord.deleteLocal(getActivity(), uri, msgId, currentUserId);
        } else {
            getRequestSender().deleteMessage(uri, number, type, msgId, currentUserId, 4,
                    new WeakRefResponseListener(this));
        }

        closeSelf();
    }

    @Override
    public void onTagClick(String tag, View view) {
        String number = groupNumber;
        if (number == null) {
            return;
        }
        MessageSearchFragment.HonorRecordArgs args = new MessageSearchFragment.HonorRecordArgs(groupId, number,
                groupType, groupName);
        args.setSearchType(1);
        args.setKeyword(tag);
        startActivity(SearchMessage.newIntent(getActivity(), args));
    }

    @Override
    public void onNameClick(String userId, String userName) {
        onUserClick(userId, userName);
    }

    @Override
    public void onTextLongClick(ExpandTextLayout layout, ExpandTextView view, String text) {
        showTextMenu(layout, text);
    }

    protected void showTextMenu(ExpandTextLayout layout, String text) {
        // Shows a copy menu for the long-pressed text. It does nothing while the menu is showing,
        // and hides the keyboard first. The picker is reused and cleared between shows.
        if (copyMenu != null && copyMenu.isShowing()) {
            return;
        }
        if (layout != null) {
            KeyboardUtils.hideKeyboard(layout);
        }

        copyText = text;

        if (copyMenu == null) {
            copyMenu = new OptionPicker(getActivity());
            copyMenu.setOnOptionSelectedListener(this);
        } else {
            copyMenu.clear();
        }
        copyMenu.addOption(3, R.string.copy);
        copyMenu.show();
    }

    @Override
    public String[] getTexts(MessageModel m, String groupNumber) {
        ContentHelper.PlanInfo info = replyHelper;
        if (info != null) {
            return new String[]{info.getName(), replyHelper.getName()};
        }
        return null;
    }

    @Override
    public void onGroupNameClick(String s1, String s2) {
    }

    @Override
    public void onSpanLongClick(String s1, String s2, Object ext) {
    }

    @Override
    public void onCategoryClick(String s1, String s2, String s3) {
    }

    protected void fillRecordArgs(String t, String msgId, String groupNumber,
            MessageSearchFragment.HonorRecordArgs args) {
        if (StringUtils.isEmpty(sourceId)) {
            ContentHelper.ContentCache info = GroupManager.queryGroupCache(getActivity(), groupNumber, t,
                    getCurrentUserId());
            if (info != null) {
                info.getCategoryId();
                info.getCategoryName();
                sourceId = info.getSourceId();
            }
        }

        if (StringUtils.isEmpty(sourceId)) {
            args.setSourceId(ContentHelper.MessageRecord.querySourceId(getActivity(), contentUri, msgId,
                    getCurrentUserId()));
        } else {
            args.setSourceId(sourceId);
        }
    }

    protected void openSenderProfile(String userId, String groupNumber, String groupId, String groupName,
            String userName, String avatar, String groupType) {
        startActivity(NormalActivity.newUserInfoIntent(getActivity(), userId, groupNumber, userName, false));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public CharSequence formatContent(MessageModel m, CharSequence s) {
        CharSequence r = MediaUtils.parseMediaSpans(getActivity(), s, this, this);
        return r == null ? s : r;
    }

    @Override
    public String getAttachmentType(ContentHelper.AttachmentRecord attachmentRecord) {
        return attachmentRecord.getType();
    }

    @Override
    public String getPraiseUserId(MessageModel.PraiseInfo praiseInfo) {
        return praiseInfo.getUserId();
    }

    @Override
    public List getSubReplies(MessageModel.ReplyInfo replyInfo) {
        return replyInfo.getChildren();
    }

    @Override
    public void onLocationResult(int code, LocationHelper.LocationResult result) {
        if (!isAdded()) {
            hideProgressDialog();
            return;
        }
        if (result == null) {
            hideProgressDialog();
            showShortToastRes(R.string.sign_out_location_fail_toast);
            return;
        }
        MessageModel positionMessage = this.positionMessage;
        if (positionMessage == null) {
            hideProgressDialog();
            return;
        }
        MessageModel.SignLocation location = positionMessage.getSignLocation();
        if (location == null) {
            return;
        }
        // Both stored coordinates must be present; they are parsed with Double.parseDouble before
        // the distance check.
        if (!StringUtils.isEmpty(location.getLatitude()) && !StringUtils.isEmpty(location.getLongitude())) {
            if (LocationUtils.distance(Double.parseDouble(location.getLatitude()),
                    Double.parseDouble(location.getLongitude()), result.getLatitude(), result.getLongitude())
                    > UserManager.getSignDistance(getActivity(), getCurrentUserId())) {
                hideProgressDialog();
                showShortToastRes(R.string.sign_out_fail_toast);
                return;
            }
            Message message = new Message();
            message.setType("1033");
            message.setId(Long.parseLong(this.positionMessage.getMsgId()));
            message.setGroupNumber(groupNumber);
            MessageService.getInstance(getActivity().getApplicationContext())
                    .sendSignOut(message, getCurrentUserId(), getAppType(), new WeakRefResponseListener(this),
                            MessageService.getMessageUri(groupNumber));
        }
    }

    @Override
    public void onVideoClick(ContentHelper.AttachmentRecord record, String msgId) {
        if (record == null) {
            return;
        }
        String localPath = record.getLocalPath();
        String path = StringUtils.isEmpty(localPath) || !new File(localPath).exists()
                ? WebUrls.getMediaUrl(record.getRemoteUrl()) : localPath;
        Intent intent = VideoPlayer.newIntent(getActivity(), ContentUris2.MediaUris.CONTENT_URI, msgId, path,
                record.getName(), record.getAttachmentId(), true);
        VideoPlayer.setWatchTimeUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
        startActivity(intent);
    }

    @Override
    public void onAgree(MessageModel message) {
        hideSoftInput();
        showProgressDialog(R.string.submitting_data, true);
        String type = message.getType();
        message.getGroupNumber();
        String msgId = message.getMsgId();
        if ("1302".equals(type)) {
            super.onAgree(message);
            return;
        }
        getRequestSender().updateMessageState(groupNumber, msgId, getCurrentUserId(), "4", type, getAppType(),
                new WeakRefResponseListener(this), null);
    }

    @Override
    public void onAgreeWithData(MessageModel message, MessageModel.ApprovalData data) {
        if (message == null) {
            return;
        }
        String type = message.getType();
        String number = message.getGroupNumber();
        String msgId = message.getMsgId();
        if ("1234".equals(type)) {
            showProgressDialog(R.string.submitting_data, true);
            hideSoftInput();
            getRequestSender().sendApprovalAction(number, msgId, getCurrentUserId(), data, "4", type, getAppType(),
                    new WeakRefResponseListener(this), getMessageUri());
        }
    }

    @Override
    public void onAttachmentClick(AttachmentsView attachmentsView, View v, Object message, Object item) {
        if (item == null) {
            return;
        }
        ContentHelper.AttachmentRecord record = (ContentHelper.AttachmentRecord) item;
        String type = record.getType();
        if ("url".equals(type)) {
            String url = record.getRemoteUrl();
            if (!StringUtils.isEmpty(url)) {
                startActivity(ViewWebPage.newIntent(getActivity(), StringUtils.nullToEmpty(record.getName()), url));
            }
            return;
        }
        if ("video".equals(type)) {
            String localPath = record.getLocalPath();
            String path = StringUtils.isEmpty(localPath) || !new File(localPath).exists()
                    ? WebUrls.getMediaUrl(record.getRemoteUrl()) : localPath;
            Intent intent = VideoPlayer.newIntent(getActivity(), ContentUris2.MediaUris.CONTENT_URI, null, path,
                    record.getName(), record.getAttachmentId(), true);
            // Type "1074" videos play landscape without seeking. In group types 12, 13 and 14 the
            // watch time is reported instead.
            if ("1074".equals(((MessageModel) message).getType())) {
                VideoPlayer.setCanSeek(intent, false);
                VideoPlayer.setLandscape(intent, true);
            } else if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
                VideoPlayer.setWatchTimeUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
            }
            startActivity(intent);
            return;
        }
        String url = record.getRemoteUrl();
        String name = record.getName();
        if (Utility.isOfficeFile(name)) {
            Intent intent = ViewWebPage.newIntent(getActivity(), name,
                    WebUrls.formatUrl("/commons/file/view/%1$s", new Object[]{url}));
            ViewWebPage.setAttachmentId(intent, record.getAttachmentId());
            ViewWebPage.setMediaUri(intent, ContentUris2.MediaUris.CONTENT_URI);
            startActivity(intent);
            return;
        }
        // The size text is parsed as a long; empty or invalid text gives 0.
        String fullUrl = !StringUtils.isEmpty(url) ? WebUrls.getMediaUrl(url) : url;
        String sizeText = record.getSizeText();
        long size;
        if (!StringUtils.isEmpty(sizeText)) {
            try {
                size = Long.parseLong(sizeText);
            } catch (Exception e) {
                e.printStackTrace();
                size = 0L;
            }
        } else {
            size = 0L;
        }
        ShareHelper.openFile(this, ContentUris2.MediaUris.CONTENT_URI, record.getMimeType(), fullUrl,
                record.getLocalPath(), record.getName(), size, true, 0);
    }

    @Override
    public void onPlayStopped(AudioBubbleView.AudioPlayController controller, String key) {
        stopAudio();
    }

    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayController controller, String key, String whom) {
        if (!key.equals(playingKey)) {
            return;
        }
        stopAudio();
    }

    @Override
    public void onAudioDownloaded(AudioBubbleView.AudioPlayController controller, String key, String whom,
            String path) {
        if (key.equals(playingKey)) {
            startAudioPlayback(path, null, whom, key, false, playingView);
        }
    }

    @Override
    public void onExpandStateChanged(ExpandTextLayout layout, ExpandTextView view, View v, boolean expanded) {
    }

    @Override
    public void onImagesMoreClick(ImagesView imagesView, View v) {
        MessageActions.openImages(this, getActivity(), currentMessage, imagesView, v);
    }

    @Override
    public void onImageClick(ImagesView imagesView, AdapterView<?> parent, View v, int position) {
        MessageActions.openImageAt(this, getActivity(), currentMessage, imagesView, parent, v, position);
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        if (canLoad) {
            if (getCurrentCount() != null && getCurrentCount() > 0 && getCurrentPageFlag() != null
                    && getCurrentPageFlag().equals(Constants.StatusConstants.ON)) {
                loadReplies(getCurrentCount());
            } else if (listView.isLoadingMore()) {
                listView.onLoadComplete();
            }
        }
    }

    @Override
    public void onMediaItemClick(MediaPanel panel, AdapterView<?> parent, View v, int position, long id,
            MediaPanel.MediaItem item) {
        if ("1".equals(item.getId())) {
            Intent intent = SelectImages.newIntent(getActivity());
            SelectImages.setShowCamera(intent, true);
            SelectImages.setMaxCount(intent, 1);
            startActivityForResult(intent, 4102);
        }
    }

    @Override
    public void onImageClick(MultiFullWidthImageLayout layout, ContentHelper.AttachmentRecord record,
            int position, int count) {
        Intent intent = ViewImages.newIntent(getActivity(), msgId, position);
        ViewImages.setFromMessage(intent, true);
        if (count > 1) {
            ViewImages.setShowIndicator(intent, true);
        }
        startActivity(intent);
    }

    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem option) {
        if (picker == replyMenu) {
            int optionId = option.getId();
            if (optionId == 2) {
                if (selectedReplyId != null && selectedMsgId != null) {
                    deleteReply(selectedReplyId, selectedMsgId, option.getData());
                }
                return;
            }
            if (optionId != 1 || replyCopyText == null) {
                return;
            }
            Utility.copyToClipboard(getActivity(), replyCopyText);
        } else if (picker == copyMenu) {
            if (option.getId() != 3 || copyText == null) {
                return;
            }
            Utility.copyToClipboard(getActivity(), HtmlTextUtils.toPlainText(copyText));
        } else if (picker == messageMenu) {
            MessageModel messageModel = currentMessage;
            if (messageModel == null) {
                return;
            }
            final String msgId = messageModel.getMsgId();
            final String type = currentMessage.getType();
            if (StringUtils.isEmpty(msgId)) {
                return;
            }
            int optionId = option.getId();
            Intent intent;
            if (optionId == 1) {
                forwardMessage(msgId);
                return;
            } else if (optionId == 2) {
                intent = NormalActivity.createReportIntent(getActivity(), msgId, "1");
            } else if (optionId == 3) {
                // Delete asks for confirmation first; the positive button deletes the message by
                // its current group number.
                deleteDialog = UIAction.createDialog(getActivity());
                deleteDialog.setMessageRes(R.string.card_message_list_delete_confirm_msg);
                deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteReplyByCheck(msgId, type, currentMessage.getGroupNumber());
                            }
                        });
                deleteDialog.show();
                return;
            } else if (optionId == 4) {
                // Forward passes the message type when known, so the forward screen can filter
                // targets by it.
                intent = NormalActivity.createForwardIntent(getActivity(), msgId, groupNumber, contentUri);
                if (!StringUtils.isEmpty(type)) {
                    intent.putExtra("msg_type", type);
                }
            } else {
                return;
            }
            startActivity(intent);
        } else if (picker == actionPicker) {
            handleOptionAction(option, currentMessage);
        } else {
            super.onOptionSelected(picker, option);
        }
    }

    @Override
    public void onRecordFinished(ListenerCallback recorder, String path, long duration, boolean cancelled) {
        File file = new File(path);
        if (file.exists() && file.length() >= 1L) {
            saveAttachmentFile(file, duration, "audio");
            footerPanel.reset();
            return;
        }
        showShortToastRes(R.string.chat_record_file_incorrect);
    }

    @Override
    public void onMediaPanelCreated(FooterPanel panel, MediaPanel mediaPanel) {
        if (mediaItems == null) {
            mediaItems = new ArrayList<>();
            mediaItems.add(mediaPanel.createPhotoItem());
            mediaPanel.setItems(mediaItems);
        }
        mediaPanel.setOnItemClickListener((MediaPanel.PanelCallback) this);
    }

    @Override
    protected void saveAttachmentFile(File file, Long duration, String type) {
        String replyToId = this.replyToId;
        if (StringUtils.isEmpty(replyToId)) {
            replyToId = currentReplyKey;
            // The same target rule as queryMessage applies: an explicit replyToId, otherwise a
            // draft key without ':'.
            if (StringUtils.isEmpty(replyToId) || replyToId.contains(":")) {
                return;
            }
        }
        // One file becomes a single media item. Audio stores the duration as its size, other types
        // the file length in bytes; for example, a 2048-byte photo is sent with size "2048".
        Media media = new Media();
        media.setLocalPath(file.getPath());
        media.setName(file.getName());
        media.setSize("audio".equals(type) ? String.valueOf(duration) : String.valueOf(file.length()));
        media.setType(type);
        ArrayList<Media> medias = new ArrayList<>();
        medias.add(media);
        String currentUserId = getCurrentUserId();
        Reply reply = new Reply();
        try {
            reply.setMsgId(Long.parseLong(replyToId));
            if (!StringUtils.isEmpty(replyToUser)) {
                reply.setReplyToUserId(Long.parseLong(replyToUser));
            }
        } catch (NumberFormatException e) {
            LogUtils.error("ViewOfficalAccountMessageFragment", "onReplyAction error", e);
            return;
        }
        if (reply.getReplyToUserId() != null) {
            reply.setReplyToUserName(replyToUserName);
        }
        reply.setGroupNumber(groupNumber);
        reply.setMedias(medias);
        Utility.initReply(reply);
        reply.setCreateTime(MessageService.currentTime());
        ContentHelper.GroupMember gm = ContentHelper.GroupMember.queryMember(getActivity(), groupNumber,
                getCurrentUserId(), getCurrentUserId());
        if (gm != null) {
            reply.setUserName(gm.getName());
            reply.setAvatar(gm.getAvatar());
        }
        // As with text replies, the edit box is cleared and the panel reset before the request
        // goes out.
        editText.setText("");
        footerPanel.reset();
        getRequestSender().sendReply(reply, currentUserId, new WeakRefResponseListener(this));
    }

    @Override
    public void onLinkClick(Object data, View view, ItemView itemView) {
        MessageActions.openLink(this, getActivity(), (MessageModel) data);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        if (!isAdded()) {
            return;
        }
        if (view == null) {
            if (failedSpanUrls == null) {
                failedSpanUrls = new ArrayList<>();
            }
            if (!failedSpanUrls.contains(imageUri)) {
                failedSpanUrls.add(imageUri);
            }
            MessageModel messageModel = currentMessage;
            if (messageModel == null) {
                return;
            }
            String text = messageModel.getDisplayText();
            if (StringUtils.isEmpty(text)) {
                text = currentMessage.getSummary();
                if (StringUtils.isEmpty(text)) {
                    return;
                }
            }
            FragmentActivity activity = getActivity();
            CharSequence sequence = Utility.formatSpans(activity,
                    LinkifyHelper.linkify(activity, formatContent(currentMessage, text)), maxWidth);
            // For type "1037" the text up to and including the first full-width colon is made
            // bold; StyleSpan(1) is Typeface.BOLD and 33 is SPAN_EXCLUSIVE_EXCLUSIVE. For
            // "Notice：body" the colon is at index 6, so indices 0 to 7 are bold. With no colon
            // indexOf gives -1, end becomes 0 and no span is added.
            if ("1037".equals(currentMessage.getType())) {
                int end = text.indexOf("\uff1a") + 1;
                SpannableStringBuilder builder = new SpannableStringBuilder(sequence);
                if (end > 0) {
                    builder.setSpan(new StyleSpan(1), 0, end, 33);
                }
                sequence = builder;
            }
            currentMessage.setDisplayContent(sequence);
            headerHolder.getContentLayout(true, this, this, this, true, 10000, getActivity(), getCurrentUserId())
                    .setContent(msgId, sequence);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason reason) {
        if (!isAdded()) {
            return;
        }
        if (view == null) {
            FailReason.FailType type = reason.getType();
            if (type == FailReason.FailType.IO_ERROR && reason.getCause() instanceof FileNotFoundException
                    || type == FailReason.FailType.DECODING_ERROR) {
                if (failedSpanUrls == null) {
                    failedSpanUrls = new ArrayList<>();
                }
                if (!failedSpanUrls.contains(imageUri)) {
                    failedSpanUrls.add(imageUri);
                }
            }
        }
        if (reason != null && failedUrls != null) {
            FailReason.FailType type = reason.getType();
            if ((type == FailReason.FailType.IO_ERROR && reason.getCause() instanceof FileNotFoundException
                    || type == FailReason.FailType.DECODING_ERROR) && !failedUrls.contains(imageUri)) {
                failedUrls.add(imageUri);
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onQuestionSubmit(String msgId, QuestionInfo.Questionnaire question, MessageModel m) {
        if (!StringUtils.isEmpty(msgId) && question != null) {
            hideSoftInput();
            showProgressDialog(R.string.submitting_data, true);
            getRequestSender().submitAnswer(groupNumber, msgId, getCurrentUserId(), question, getAppType(),
                    new WeakRefResponseListener(this), null, "1007");
        }
    }

    @Override
    public void onUserClick(String userId, String userName) {
        if (groupNumber == null) {
            return;
        }
        startActivity(NormalActivity.newUserInfoIntent(getActivity(), userId, groupNumber, userName, false));
    }

    @Override
    public void onRefuseWithData(String msgId, String type, MessageModel.ApprovalData data, MessageModel m) {
        if ("1234".equals(type)) {
            showProgressDialog(R.string.submitting_data, true);
            hideSoftInput();
            getRequestSender().sendApprovalAction(groupNumber, msgId, getCurrentUserId(), data, "5", type,
                    getAppType(), new WeakRefResponseListener(this), null);
        }
    }

    @Override
    public void onRefuse(String msgId, String type, MessageModel m) {
        hideSoftInput();
        showProgressDialog(R.string.submitting_data, true);
        getRequestSender().updateMessageState(groupNumber, msgId, getCurrentUserId(), "5", type, getAppType(),
                new WeakRefResponseListener(this), null);
    }

    @Override
    public void onReplyUserClick(String userId, String userName, ReplyListView view) {
        onUserClick(userId, userName);
        scheduleRefresh();
    }

    @Override
    public void onOperate(String msgId, String type, String operation, String value, MessageModel m) {
        hideSoftInput();
        showProgressDialog(R.string.submitting_data, true);
        getRequestSender().sendOperation(groupNumber, msgId, getCurrentUserId(), operation, value, type, getAppType(),
                new WeakRefResponseListener(this), null);
    }

    @Override
    public void onSelectMembers(String msgId, String type, ArrayList<String> selected, MessageModel m) {
        assignMsgId = msgId;
        assignType = type;
        ArrayList<String> excluded = new ArrayList<>();
        excluded.add(getCurrentUserId());
        startActivityForResult(GroupMembers.newSelectIntent(getActivity(), groupId, groupNumber, groupName, false,
                null, excluded), 4097);
    }

    @Override
    public void onLayoutChanged(boolean shown, int l, int t, int r, int b) {
        KeyboardListener panel = this.footerPanel;
        if (panel != null) {
            panel.onLayoutChanged(shown, l, t, r, b);
        }
    }

    @Override
    public boolean onKeyboardHide(int height) {
        if (footerPanel.isLocked()) {
            return false;
        }
        if (ViewUtil.exists(optionViews)) {
            optionViews.setVisibility(View.VISIBLE);
        }
        footerPanel.setVisibility(View.GONE);
        if (!panelReady) {
            return false;
        }
        KeyboardListener panel = this.footerPanel;
        if (panel != null) {
            boolean handled = panel.onKeyboardHide(height);
            if (footerPanel.getPanelsView().getShowViewIndex() < 0 && !footerPanel.isInputActive()) {
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && isResumed()) {
                            footerPanel.setVisibility(View.GONE);
                        }
                    }
                }, 100L);
            }
            return handled;
        }
        return false;
    }

    @Override
    public boolean onHtmlImageClick(View view, String url, ArrayList<String> urls) {
        MessageModel messageModel = currentMessage;
        if (messageModel == null) {
            return true;
        }
        ArrayList<ContentHelper.AttachmentRecord> records = messageModel.getPhotos();
        if (records != null && !records.isEmpty()) {
            int index = 0;
            for (ContentHelper.AttachmentRecord record : records) {
                if (StringUtils.equals(url, record.getRemoteUrl())) {
                    Intent intent = ViewImages.newIntent(getActivity(), currentMessage.getMsgId(), index);
                    ViewImages.setFromMessage(intent, true);
                    ViewImages.setShowIndicator(intent, true);
                    startActivity(intent);
                    return true;
                }
                index++;
            }
        }
        return false;
    }

    @Override
    public int getAttachmentStatus(ContentHelper.AttachmentRecord record) {
        return NumberUtils.toInt(record.getStatus());
    }

    @Override
    public ContentHelper.AttachmentRecord findAttachmentByUrl(String url) {
        MessageModel messageModel = currentMessage;
        if (messageModel != null) {
            ArrayList<ContentHelper.AttachmentRecord> records = messageModel.getPhotos();
            if (records != null && !records.isEmpty()) {
                for (ContentHelper.AttachmentRecord record : records) {
                    if (StringUtils.equals(record.getRemoteUrl(), url)) {
                        return record;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getPraiseUserName(MessageModel.PraiseInfo praiseInfo) {
        return praiseInfo.getUserName();
    }

    @Override
    public String getReplyContent(MessageModel.ReplyInfo replyInfo) {
        return replyInfo.getContent();
    }

    @Override
    public void onCancelApproval(MessageModel m) {
    }

    @Override
    public void onPlayFailed(AudioBubbleView.AudioPlayController controller, String key) {
        stopAudio();
    }

    @Override
    public void onExpandClick(ExpandTextLayout layout, ExpandTextView view, View v, boolean expanded) {
    }

    @Override
    public void onAudioViewBound(MessageAudiosView audiosView, View moreView, View playBtnView, Object item) {
        updateAudioBubble(playBtnView, item);
    }

    @Override
    public void onExecuteAction(String msgId, String type, MessageModel message) {
        Intent intent;
        if ("1104".equals(type) || "1105".equals(type)) {
            intent = NormalActivity.createExecuteIntent(getActivity(), groupNumber, msgId, type);
        } else if ("1287".equals(type)) {
            intent = OpenAnAccountExecuteFragment.newIntent(getActivity(), msgId, groupNumber);
        } else if ("128901".equals(type)) {
            intent = ContractPages.ExecuteContract.newIntent(getActivity(), msgId, groupNumber);
        } else if ("1203".equals(type) || "1306".equals(type)) {
            showResearchMenu(message);
            return;
        } else if ("130501".equals(type)) {
            intent = ExecuteAssestsBorrowFragment.createIntent(getActivity(), msgId, groupNumber);
        } else {
            hideSoftInput();
            showProgressDialog(R.string.submitting_data, true);
            getRequestSender().updateMessageState(groupNumber, msgId, getCurrentUserId(), "8", type, getAppType(),
                    new WeakRefResponseListener(this), null);
            return;
        }
        startActivity(intent);
    }

    @Override
    public long getAttachmentSize(ContentHelper.AttachmentRecord record) {
        long size = NumberUtils.toInt(record.getSize());
        if (size < 1L && !StringUtils.isEmpty(record.getSizeText())) {
            try {
                size = Long.parseLong(record.getSizeText());
            } catch (Exception e) {
            }
        }
        return size;
    }

    @Override
    public String getReplyToName(MessageModel.ReplyInfo replyInfo) {
        String replyToUserId = replyInfo.getReplyToUserId();
        if (!StringUtils.isEmpty(replyToUserId) && !"0".equals(replyToUserId)
                && !replyToUserId.equals(replyInfo.getUserId())) {
            return replyInfo.getReplyToUserName();
        }
        return null;
    }

    @Override
    public void onCategoryNameClick(MessageModel m) {
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
    }

    @Override
    public String getAttachmentExtension(ContentHelper.AttachmentRecord record) {
        return Utility.getFileExtension(record.getName());
    }

    @Override
    public String getReplyUserName(MessageModel.ReplyInfo replyInfo) {
        return replyInfo.getUserName();
    }

    @Override
    public void onViewApprovalDetail(MessageModel m) {
        if (m == null) {
            return;
        }
        startActivity(NormalActivity.newApprovalDetailIntent(getActivity(), m.getMsgId(), groupNumber));
    }

    @Override
    public String getAttachmentName(ContentHelper.AttachmentRecord attachmentRecord) {
        return attachmentRecord.getName();
    }

    @Override
    public long getAttachmentTime(ContentHelper.AttachmentRecord attachmentRecord) {
        return attachmentRecord.getTimestamp();
    }

    @Override
    public void onImageSpanLoad(String msgId, String url) {
        ArrayList<String> failedSpanUrls = this.failedSpanUrls;
        if ((failedSpanUrls == null || !failedSpanUrls.contains(url)) && NetworkUtils.isNetworkAvailable()) {
            ImageLoadHelper.getInstance().loadImage(url, this);
        }
    }

    @Override
    public int getAttachmentProgress(ContentHelper.AttachmentRecord record) {
        return record.getProgress();
    }

    @Override
    public long getAudioDuration(ContentHelper.AttachmentRecord record) {
        String sizeText = record.getSizeText();
        if (!StringUtils.isEmpty(sizeText)) {
            try {
                return Long.parseLong(sizeText);
            } catch (Exception e) {
                return 0L;
            }
        }
        return 0L;
    }

    @Override
    public boolean isAttachmentHidden(ContentHelper.AttachmentRecord attachment) {
        return false;
    }

    @Override
    public boolean isDetailPage() {
        return true;
    }

    @Override
    public void onTaskTimeChanged(int value) {
    }

    protected boolean hasMessageHeader() {
        // This screen has a message header; a subclass returning false skips both the header views
        // and the binding.
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Loads and binds everything once the activity exists. A missing message stops early after
        // loadMessage has closed the screen. initUris runs before bindContent because the loaders
        // need those URIs, and the observers are registered before the first reply request.
        super.onActivityCreated(savedInstanceState);
        if (finished) {
            return;
        }
        hideSoftInput();

        MessageModel message = loadMessage();
        currentMessage = message;
        if (message == null) {
            return;
        }
        // Replies target the message by default, until replyToView or a draft key changes the
        // target.
        replyToId = msgId;
        setupAdapter();
        initUris();

        String t = currentMessage.getType();
        // The subscribe button is enabled only when no subscription record exists for the group.
        if (fromDiscover && nameView != null) {
            ContentHelper.ContentRecord subscribeRecord = ContentHelper.ContentRecord.queryRecord(getActivity(),
                    ContentUris2.AppType.CONTENT_URI, groupNumber, getCurrentUserId());
            nameView.setText(StringUtils.nullToEmpty(message.getSourceName()));
            desView.setText(StringUtils.nullToEmpty(message.getSourceDesc()));
            ImageLoader.displayImage(getActivity(), message.getSourceAvatar(), avatarView,
                    UIAction.getDisplayOptions("23"));
            subscribeView.setEnabled(subscribeRecord == null);
            subscribeView.setText(subscribeRecord == null ? R.string.subscriber_course
                    : R.string.already_subscriber_title);
        }
        bindContent(message, t);
        scrollToReply(message);

        registerObservers();
        refreshList();

        // Because && binds tighter than ||, "1002" counts only with an empty format type. The
        // other listed types, or any auto-read type, are marked read locally unless the user is a
        // visitor.
        if (!UserInfo.isVisitor() && ("1006".equals(t)
                || "1002".equals(t) && StringUtils.isEmpty(message.getFormatType()) || "0".equals(t)
                || StringUtils.isEmpty(t) || "1068".equals(t) || MessageService.isAutoReadType(t))) {
            message.markRead();
        }

        // The reply button shows only when the user can interact, comments are not off ("0"), and
        // the group is not online.
        if (canInteract && !"0".equals(message.getCommentFlag()) && !groupOnline) {
            setReplyVisibility(View.VISIBLE);
        } else {
            setReplyVisibility(View.GONE);
        }

        // The server mark-read runs for every loaded message, independent of the local mark above.
        markAsRead();

        ContentHelper.PlanInfo info = ContentHelper.PlanInfo.query(getActivity(), getCurrentUserId(),
                message.getType());
        if (info == null) {
            return;
        }
        // Without plan info the share button keeps its layout state. With it, the button hides
        // unless the share flag is ON.
        Integer settingVal = info.getShareFlag();
        if (!Constants.StatusConstants.ON.equals(settingVal) && ViewUtil.exists(shareView)) {
            shareView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != -1) {
            if (requestCode == 4099) {
                sendReply();
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == 4097) {
            // The picked member's JSON is parsed; empty text or a failed parse ends silently. The
            // saved message id and type go with the member action.
            String text = data.getStringExtra("text");
            if (StringUtils.isEmpty(text)) {
                return;
            }
            GroupRelationInfo info = GroupRelationInfo.fromJson(text);
            if (info == null) {
                return;
            }
            hideSoftInput();
            showProgressDialog(R.string.submitting_data, true);
            getRequestSender().sendMemberAction(groupNumber, assignMsgId, getCurrentUserId(), info, assignType,
                    getAppType(), new WeakRefResponseListener(this), null);
        } else if (requestCode == 4099) {
            insertMentions(data);
        } else if (requestCode == 4102) {
            handlePickResult(data);
        } else if (requestCode == 32769) {
            if (data == null) {
                return;
            }
            // Missing coordinates default to 0.0. The check then matches onLocationResult, but
            // uses the picked point, and the address is sent with the sign-out.
            double longitude = data.getDoubleExtra("longitude", 0.0);
            double latitude = data.getDoubleExtra("latitude", 0.0);
            String address = data.getStringExtra("address");
            Position position = new Position();
            position.setLongitude(String.valueOf(longitude));
            position.setLatitude(String.valueOf(latitude));
            position.setAddress(address);
            MessageModel positionMessage = this.positionMessage;
            if (positionMessage == null) {
                hideProgressDialog();
                return;
            }
            MessageModel.SignLocation location = positionMessage.getSignLocation();
            if (location == null) {
                return;
            }
            if (StringUtils.isEmpty(location.getLatitude()) || StringUtils.isEmpty(location.getLongitude())) {
                return;
            }
            // A distance beyond the user's sign distance only shows a toast; no request is sent.
            if (LocationUtils.distance(Double.parseDouble(location.getLatitude()),
                    Double.parseDouble(location.getLongitude()), latitude, longitude)
                    > UserManager.getSignDistance(getActivity(), getCurrentUserId())) {
                showShortToastRes(R.string.sign_out_fail_toast);
                return;
            }
            showProgressDialog(R.string.sign_out_loading, false);
            Message message = new Message();
            message.setType("1033");
            message.setId(Long.parseLong(this.positionMessage.getMsgId()));
            message.setGroupNumber(groupNumber);
            message.setPosition(position);
            MessageService.getInstance(getActivity().getApplicationContext())
                    .sendSignOut(message, getCurrentUserId(), getAppType(), new WeakRefResponseListener(this),
                            MessageService.getMessageUri(groupNumber));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases everything the view created: caches, popups, menus, dialogs, the share helper,
        // the audio player, the web view and the mark-read task. The three observers are
        // unregistered so that no what code reaches handleMessage for a dead view.
        super.onDestroyView();
        HashMap<String, ArrayList<View>> map = viewCache;
        if (map != null) {
            Collection<ArrayList<View>> collection = map.values();
            if (collection != null && !collection.isEmpty()) {
                for (ArrayList<View> list : collection) {
                    if (list != null) {
                        list.clear();
                    }
                }
            }
            viewCache.clear();
        }
        if (replyViews != null) {
            replyViews.clear();
        }
        if (failedUrls != null) {
            failedUrls.clear();
        }
        if (popupPanel != null) {
            popupPanel.dismiss();
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        if (shareHelper != null) {
            shareHelper.release(getActivity());
            shareHelper = null;
        }
        ContentResolver contentResolver = getActivity().getContentResolver();
        if (replyObserver != null) {
            contentResolver.unregisterContentObserver(replyObserver);
            replyObserver = null;
        }
        if (msgObserver != null) {
            contentResolver.unregisterContentObserver(msgObserver);
            msgObserver = null;
        }
        if (personObserver != null) {
            contentResolver.unregisterContentObserver(personObserver);
            personObserver = null;
        }
        if (copyMenu != null) {
            copyMenu.dismiss();
            copyMenu = null;
        }
        if (drafts != null) {
            drafts.clear();
        }
        if (replyMenu != null) {
            replyMenu.dismiss();
            replyMenu = null;
        }
        if (messageMenu != null) {
            messageMenu.dismiss();
            messageMenu = null;
        }
        if (evaluateDialog != null) {
            if (evaluateDialog.isShowing()) {
                evaluateDialog.dismiss();
            }
            evaluateDialog = null;
        }
        if (mediaItems != null) {
            mediaItems.clear();
            mediaItems = null;
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
        if (htmlView != null) {
            htmlView.setVisibility(View.GONE);
            htmlView.destroy();
        }
        // Cancels the mark-read task if it has not run yet.
        Utility.cancelTask(loadTask);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!canInteract) {
            return;
        }
        Reply reply = (Reply) parent.getItemAtPosition(position);
        if (reply == null) {
            return;
        }
        Long userId = reply.getUserId();
        if (userId == null) {
            return;
        }
        if (String.valueOf(userId).equals(getCurrentUserId())) {
            onItemLongClick(parent, view, position, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Reply reply = (Reply) parent.getItemAtPosition(position);
        if (reply == null) {
            return false;
        }
        Long replyId = reply.getId();
        if (replyId == null) {
            return false;
        }
        if (replyMenu != null && replyMenu.isShowing()) {
            return false;
        }
        if (listView != null) {
            KeyboardUtils.hideKeyboard(listView);
        }
        selectedReplyId = String.valueOf(replyId);
        selectedMsgId = msgId;
        if (replyMenu == null) {
            replyMenu = new OptionPicker(getActivity());
            replyMenu.setOnOptionSelectedListener(this);
        } else {
            replyMenu.clear();
        }
        replyMenu.addOption(1, R.string.copy);
        replyCopyText = reply.getContent();
        Long userId = reply.getUserId();
        if (isAdmin || userId != null && String.valueOf(userId).equals(getCurrentUserId())) {
            replyMenu.addOption(2, R.string.delete);
        }
        replyMenu.show();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (footerPanel != null) {
            footerPanel.pauseRecord();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        hideFooterPanel();
        return false;
    }

    protected void hideFooterPanel() {
        // Resets and hides the footer only while it is visible.
        FooterPanel footerPanel = this.footerPanel;
        if (footerPanel != null && footerPanel.getVisibility() == View.VISIBLE) {
            footerPanel.reset();
            footerPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != 0) {
            if (footerPanel != null) {
                footerPanel.collapse();
            }
        }
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAudio();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectTab((Integer) tab.getTag());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        if (!isAdded()) {
            return false;
        }

        switch (msg.what) {
            case 4098:
                reloadMessage();
                return true;
            case 4100:
                // 延迟刷新，当前不做处理
                return true;
            case 4101:
                loadAdminState();
                return true;
            case 4102:
                // Recomputes canInteract with the same rule as loadMessage. Unlike
                // onActivityCreated, it also hides the reply button for visitors and does not
                // consult groupOnline.
                if (!isAdmin && !fromDiscover) {
                    ContentHelper.ContentRecord record = ContentHelper.ContentRecord.queryRecord(getActivity(),
                            ContentUris2.AppType.CONTENT_URI, groupNumber, getCurrentUserId());
                    canInteract = record != null && 1 == record.getState();
                } else {
                    canInteract = true;
                }
                if (canInteract) {
                    MessageModel messageModel = currentMessage;
                    if (messageModel != null && !"0".equals(messageModel.getCommentFlag()) && !UserInfo.isVisitor()) {
                        setReplyVisibility(View.VISIBLE);
                        return true;
                    }
                }
                setReplyVisibility(View.GONE);
                return true;
            default:
                return false;
        }
    }

    public void refreshList() {
        // The parent group is requested only for non-visitors. Page 1 of the current tab is then
        // loaded, which visitors skip through canLoad.
        if (!UserInfo.isVisitor()) {
            getRequestSender().requestParentGroup(msgId, groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));
        }
        loadReplies(1);
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            case 1029: {
                // A sent reply is put at the top of the newest tab and that tab is forced into
                // view. The message's reply count is then updated locally, and a reload is posted
                // for 200 ms later.
                ReplyListResp r = (ReplyListResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    showShortToastRes(R.string.send_success);
                    List<Reply> list = r.getReplies();
                    if (list != null && !list.isEmpty()) {
                        Reply reply = list.get(0);
                        TabState tabState = getTabState(0);
                        ArrayList<Reply> replies = tabState.replies;
                        if (reply != null) {
                            if (replies == null) {
                                replies = new ArrayList<>();
                                tabState.replies = replies;
                            }
                            replies.add(0, reply);
                            // Setting -1 makes selectTab(0) run even when tab 0 is current. Since
                            // the list now has the new reply, the cached list is shown without a
                            // request.
                            currentTab = -1;
                            TabLayout.Tab tab = tabLayout.getTabAt(0);
                            tab.select();
                            onTabSelected(tab);
                        }
                        Message message = r.getMessage();
                        ContentHelper.MessageRecord.updateReplyCount(getContext(), contentUri,
                                String.valueOf(message.getId()), getCurrentUserId(), message.getReplyCount().intValue());
                        handler.sendEmptyMessageDelayed(4098, 200L);
                    }
                }
                break;
            }
            case 1041: {
                // Generic success shows the server message, or action_successful when it is empty;
                // failures go to the common error handler.
                hideProgressDialog();
                BaseResp r = (MessageListResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    String s = r.getMsg();
                    showShortToast(StringUtils.isEmpty(s) ? getString(R.string.action_successful) : s);
                } else {
                    UIAction.handleErrorResponse(this, getActivity(), response, 0);
                }
                break;
            }
            case 1046: {
                // A reply page. A request whose page is null or 0 clears the cached list before
                // appending. System replies are removed, and the list is shown with the tab's
                // paging state updated.
                hideProgressDialog();
                ReplyListResp r = (ReplyListResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    MessageService.RequestData rd = (MessageService.RequestData) request.getData();
                    TabState tabState = getTabState(currentTab);
                    ArrayList<Reply> replies = tabState.replies;
                    if ((rd.getPage() == null || rd.getPage().intValue() == 0) && replies != null) {
                        replies.clear();
                    }

                    List<Reply> list = r.getReplies();
                    if (list != null && !list.isEmpty()) {
                        removeSystemReplies(list);
                        if (replies == null) {
                            replies = new ArrayList<>();
                            tabState.replies = replies;
                        }
                        replies.addAll(list);
                    }
                    onRepliesLoaded(replies, list);
                    adapter.setData(replies);
                    adapter.notifyDataSetChanged();

                    listView.onLoadComplete();
                    // Load-more stays on when hasMore is ON, and is left as it was when the page
                    // had 10 or more replies. Otherwise it is switched off; for example, 7 replies
                    // with hasMore 0 turn it off.
                    Integer hasMore = r.getHasMore();
                    tabState.count = r.getPageIndex();
                    tabState.pageFlag = hasMore != null ? hasMore : 0;
                    if (hasMore != null && hasMore.equals(Constants.StatusConstants.ON)) {
                        listView.setCanLoadMore(true);
                        return;
                    }
                    if (list != null && list.size() >= 10) {
                        return;
                    }
                    listView.setCanLoadMore(false);
                } else {
                    UIAction.handleErrorResponse(this, getActivity(), response, 0);
                }
                break;
            }
            case 1089: {
                // Reply like answer: the first receiver entry updates the matching reply.
                PraiseResp r = (PraiseResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    List<MessageReceiver> list = r.getPraises();
                    if (list != null && !list.isEmpty()) {
                        applyReceiverUpdate(list.get(0));
                    }
                }
                break;
            }
            case 2053: {
                // Subscription success marks the discover header as subscribed and disables the
                // button.
                hideProgressDialog();
                BaseResp groupResp = (GroupResp) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    subscribeView.setText(R.string.already_subscriber_title);
                    subscribeView.setEnabled(false);
                } else {
                    UIAction.handleErrorResponse(this, getActivity(), response, 0);
                }
                break;
            }
            case 1032: {
                // A message answer with a link URL is shared. The title falls back to the content.
                // Each photo media overwrites the media id, so for [photo A, audio, photo B] the
                // id of B is used.
                MessageListResp r = (MessageListResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    List<Message> list = r.getMessages();
                    if (list != null && !list.isEmpty()) {
                        Message message = list.get(0);
                        if (message == null) {
                            return;
                        }
                        String url = message.getLinkUrl();
                        if (StringUtils.isEmpty(url)) {
                            return;
                        }
                        String thumbnail = message.getThumbnail();
                        String formatTitle = message.getTitle();
                        String title = StringUtils.isEmpty(formatTitle) ? message.getContent() : formatTitle;
                        String media = null;
                        List<Media> medias = message.getMedias();
                        if (medias != null && !medias.isEmpty()) {
                            for (Media obj : medias) {
                                if ("photo".equals(obj.getType())) {
                                    media = obj.getMediaId();
                                }
                            }
                        }
                        shareMessage(message.getType(), title, thumbnail, url, media);
                    }
                }
                break;
            }
            case 1033: {
                // A reply delete answer removes the matching reply from the current tab only. The
                // method returns right after the removal, so the loop does not continue over the
                // changed list.
                if (deletingReply) {
                    hideProgressDialog();
                }
                ReplyListResp r = (ReplyListResp) response.getData();
                if (r == null || r.getCode() != 1) {
                    return;
                }
                List<Reply> list = r.getReplies();
                if (list == null || list.isEmpty()) {
                    return;
                }
                Reply reply = list.get(0);
                if (reply == null) {
                    return;
                }
                Long replyId = reply.getId();
                ArrayList<Reply> replies = getTabState(currentTab).replies;
                if (replyId == null || replies == null || replies.isEmpty()) {
                    return;
                }
                for (Reply item : replies) {
                    if (replyId.equals(item.getId())) {
                        replies.remove(item);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                break;
            }
            // These answers only close the progress dialog, except 1027 in the new style, which
            // reloads the message.
            case 1027:
            case 1034: // the message asked again (refreshList), which MessageService keeps
            case 1037:
            case 1043:
                hideProgressDialog();
                if (CardTypeUtil.isNewStyle() && 1027 == requestId) {
                    reloadMessage();
                }
                break;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    protected void applyReceiverUpdate(MessageReceiver mr) {
        // Updates the like state and count of the matching reply in the current tab, then
        // refreshes the adapter. It returns when the receiver or its reply id is missing, or the
        // tab has no replies.
        if (mr == null || mr.getReplyId() == null) {
            return;
        }
        ArrayList<Reply> replies = getTabState(currentTab).replies;
        if (replies == null || replies.isEmpty()) {
            return;
        }
        for (Reply r : replies) {
            if (r.getId().equals(mr.getReplyId())) {
                r.setLikeState(mr.getLikeState());
                // ON adds one, counting a null count as 0; any other state subtracts one, with
                // null giving 0. For example, count 3 with ON gives 4, and count 3 otherwise gives
                // 2.
                r.setLikeCount(Constants.StatusConstants.ON.equals(mr.getLikeState())
                        ? Integer.valueOf(r.getLikeCount() != null ? 1 + r.getLikeCount().intValue() : 1)
                        : Integer.valueOf(r.getLikeCount() == null ? 0 : r.getLikeCount().intValue() - 1));
                break;
            }
        }
        ReplyAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.setData(replies);
        adapter.notifyDataSetChanged();
    }

    /**
     * 回复消息加载完成后的回调
     * @param replies   所有的回复
     * @param addedReplies  本次加载的回复
     */
    protected void onRepliesLoaded(List<Reply> replies, List<Reply> addedReplies) {
    }

    protected ReplyAdapter getAdapter() {
        return adapter;
    }

    protected TabState getTabState(int tabIndex) {
        // Creates a tab's state on first request with count 1 and pageFlag 1, so a new tab starts
        // at page 1.
        TabState tabState = tabStates.get(tabIndex);
        if (tabState == null) {
            tabState = new TabState();
            tabState.pageFlag = 1;
            tabState.count = 1;
            tabStates.put(tabIndex, tabState);
        }
        return tabState;
    }

    protected int getAppType() {
        // App type sent with like, approval, operation and sign-out requests; it is also the
        // source type for the base class.
        return 4;
    }

    protected Uri getMessageUri() {
        // Message table URI for the current group, also used as the notify URI.
        return MessageService.getMessageUri(groupNumber);
    }

    // The base names the same three getSourceType, getMessageService and getNotifyUri.
    @Override
    protected int getSourceType() {
        return getAppType();
    }

    @Override
    protected MessageService getMessageService() {
        return getRequestSender();
    }

    @Override
    protected Uri getNotifyUri() {
        return getMessageUri();
    }

    public void setReplyVisibility(int visibility) {
        // Does nothing when the layout has no reply button.
        if (ViewUtil.exists(replyView)) {
            replyView.setVisibility(visibility);
        }
    }

    public Integer getCurrentCount() {
        // Page index and hasMore flag of the current tab, read by onLoadMore.
        return getTabState(currentTab).count;
    }

    public Integer getCurrentPageFlag() {
        return getTabState(currentTab).pageFlag;
    }

    private class MessageWebViewClient extends MGWebView.WebClient {
        /**
         * Opens every link tapped in the HTML view as a new screen and returns true, so the web
         * view does not navigate itself.
         */
        public MessageWebViewClient() {
        }

        @Override
        public boolean onOverrideUrl(MGWebView view, String url) {
            Intent i;

            String serverUrl = UserInfo.getInstance().getServerUrl();
            // Only URLs that start with the server URL (or the default host when none is set) are
            // matched against the message photos. Any other URL opens a web page.
            if (url.startsWith(StringUtils.isEmpty(serverUrl) ? WebUrls.DEFAULT_HOST : serverUrl)) {
                // The key keeps its leading slash. For example, ".../media/abc" gives "/abc",
                // which matches only rUri values stored in that form.
                String key = url.substring(url.lastIndexOf('/'));
                if (!StringUtils.isEmpty(key)) {
                    int index = -1;
                    int c = 0;
                    Cursor cursor = null;
                    try {
                        // The message's photo rows are walked in attachment id order; the position
                        // of the first row whose rUri equals the key is the viewer index.
                        cursor = getActivity().getContentResolver().query(ContentUris2.MediaUris.CONTENT_URI,
                                new String[]{"rUri"},
                                "msgId=? AND type=? AND userId=?",
                                new String[]{msgId, "photo", getCurrentUserId()},
                                "aId ASC");
                        if (cursor != null && cursor.getCount() > 0) {
                            c = cursor.getCount();
                            int current = 0;
                            while (cursor.moveToNext()) {
                                if (key.equals(cursor.getString(0))) {
                                    index = current;
                                    break;
                                }
                                current++;
                            }
                        }
                    } finally {
                        ContentHelper.closeCursor(cursor);
                    }
                    // A match opens the image viewer at that index, with the indicator when the
                    // message has more than one photo. Without a match the URL opens as a web
                    // page.
                    if (index > -1) {
                        i = ViewImages.newIntent(getActivity(), msgId, index);
                        ViewImages.setFromMessage(i, true);
                        if (c > 1) {
                            ViewImages.setShowIndicator(i, true);
                        }
                    } else {
                        i = ViewWebPage.newIntent(getActivity(), "", url);
                    }
                } else {
                    i = ViewWebPage.newIntent(getActivity(), "", url);
                }
            } else {
                i = ViewWebPage.newIntent(getActivity(), "", url);
            }
            startActivity(i);
            return true;
        }
    }
}
