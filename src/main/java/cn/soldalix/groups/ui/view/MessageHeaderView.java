/*
 * Builds its views in code and shows one message: the sender's avatar, name and time, the title
 * and the text (six lines unless expanded), and a section line shown in detail or evaluation mode.
 * bind records the ids, registers a content observer on the message's URI on this view's handler,
 * and reads the row from the provider. When there is no row, or shouldRequest says so, it sends
 * request 1034 once through a weak-reference listener. A successful response posts code 0 to the
 * handler, whose handleMessage reads the row again and shows it while the fragment is added.
 * release must be called when the view is done with, to unregister the observer and drop the
 * handler and fragment.
 */
package cn.soldalix.groups.ui.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.MessageHeader;
import cn.soldalix.groups.logic.transport.data.MessageResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.HandlerContentObserver;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * The head of a message's detail list (clock-in, relay, self evaluation): the sender's avatar and
 * name, the time, the title and the text of the message, and under them a section line
 * (R.id.section_title) the screen names. The message is read from the group's stored messages; when
 * it is not there yet it is requested (1034) and shown once it has been stored.
 */
public class MessageHeaderView extends LinearLayout implements Response.ResponseListener, Handler.Callback {

    private static final int COLLAPSED_LINES = 6;

    /**
     * The column order here is the index order queryMessage reads with getString(0) to
     * getString(7), so a new column needs a matching index there.
     */
    private static final String[] FIELDS = {"msgId", "fuId", "fun", "fua", "content", "cTime", "type", "title"};

    private final ImageView avatarView;

    private final TextView nameView;

    private final TextView timeView;

    private final TextView titleView;

    private final TextView contentView;

    private final LinearLayout sectionView;

    private final TextView sectionTitleView;

    private boolean expanded;

    private boolean detailMode;

    private boolean fromEvaluate;

    /**
     * Its isAdded() gates both handleMessage and onResponse; it is null after release.
     */
    private Fragment fragment;

    private String userId;

    private String msgId;

    private String groupNumber;

    private HandlerContentObserver observer;

    /**
     * Gets code 0 from onResponse and from the observer built on it; it is null after release, so
     * a later response posts nothing.
     */
    private Handler handler = new Handler(this);

    /**
     * Stays true for the life of the view, so at most one 1034 request is sent, even across
     * several binds.
     */
    private boolean requested;

    /** The messages the header reads (setContentUri); the group's own messages when null. */
    protected Uri contentUri;

    /** The message shown, or null. */
    protected MessageModel message;

    public MessageHeaderView(Context context) {
        this(context, null);
    }

    public MessageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout head = new LinearLayout(context);
        head.setOrientation(HORIZONTAL);
        avatarView = new ImageView(context);
        int size = context.getResources().getDimensionPixelSize(R.dimen.holder_avatar_size);
        head.addView(avatarView, new LayoutParams(size, size));
        LinearLayout names = new LinearLayout(context);
        names.setOrientation(VERTICAL);
        nameView = new TextView(context);
        timeView = new TextView(context);
        timeView.setTextColor(context.getResources().getColor(R.color.second_text_color));
        names.addView(nameView);
        names.addView(timeView);
        head.addView(names);
        addView(head);
        titleView = new TextView(context);
        contentView = new TextView(context);
        addView(titleView);
        addView(contentView);
        sectionView = new LinearLayout(context);
        // Ids are set so the screen can find the section and its title; the section starts hidden
        // until detail or evaluation mode.
        sectionView.setId(R.id.section);
        sectionTitleView = new TextView(context);
        sectionTitleView.setId(R.id.section_title);
        sectionView.addView(sectionTitleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(sectionView);
        sectionView.setVisibility(GONE);
    }

    /** Expanded, the whole text shows; otherwise at most six lines. */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        contentView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    /** In detail mode the section line under the message shows. */
    public void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
        updateSection();
    }

    /** Opened from a self evaluation: the section line shows, with the title the screen gives it. */
    public void setFromEvaluate(boolean fromEvaluate) {
        this.fromEvaluate = fromEvaluate;
        updateSection();
    }

    private void updateSection() {
        // The section shows if either flag is set and hides only when both are false.
        sectionView.setVisibility(detailMode || fromEvaluate ? VISIBLE : GONE);
    }

    public void loadMessage(Fragment fragment, String userId, String msgId, String groupId, String groupNumber,
                            String groupName, String groupType) {
        bind(fragment, userId, msgId, groupId, groupNumber, groupName, groupType);
    }

    /** Shows the message msgId of the group, as stored; requests it when it is not stored yet. */
    public void bind(Fragment fragment, String userId, String msgId, String groupId, String groupNumber,
                     String groupName, String groupType) {
        bind(fragment, null, userId, msgId, groupId, groupNumber, groupName, groupType);
    }

    /** Shows m when given, else the stored message msgId of the group. */
    public void bind(Fragment fragment, MessageModel m, String userId, String msgId, String groupId,
                     String groupNumber, String groupName, String groupType) {
        this.fragment = fragment;
        this.userId = userId;
        this.msgId = msgId;
        this.groupNumber = groupNumber;
        // The observer is registered before the query, so a row stored right after the query still
        // triggers a reload.
        registerObserver();
        // A passed-in model is shown as it is, without reading the provider.
        MessageModel message = m != null ? m : queryMessage();
        // When shouldRequest returns true, the request goes out even though a message is shown;
        // requestMessage itself drops repeats.
        if (message == null || shouldRequest()) {
            requestMessage();
        }
        if (message == null) {
            // Stays hidden until handleMessage later finds the stored row.
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        show(message);
    }

    /** Whether the message is asked from the server even when it is stored; not by default. */
    protected boolean shouldRequest() {
        return false;
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public MessageModel getSimpleMessage() {
        return message;
    }

    /** The text view of the message's text. */
    protected TextView getContentView() {
        return contentView;
    }

    /** The avatar, name and time, for a subclass to listen on. */
    protected View[] getHeadViews() {
        // A new array on each call, in the order avatar, name, time.
        return new View[]{avatarView, nameView, timeView};
    }

    protected void show(MessageModel message) {
        this.message = message;
        if (StringUtils.isEmpty(message.getGroupNumber())) {
            message.setGroupNumber(groupNumber); // a stored message row does not keep its group
        }
        ImageLoader2.loadAvatar(avatarView, message.getFromUserAvatar());
        nameView.setText(StringUtils.nullToEmpty(message.getFromUserName()));
        Long time = message.getCreateTime();
        // A null or zero time shows an empty line; getLong on a NULL column returns 0, so a row
        // without cTime also lands here.
        timeView.setText(time == null || time == 0 ? "" : DateUtils.formatTime(getContext(), time));
        String title = message.getTitle();
        titleView.setText(StringUtils.nullToEmpty(title));
        titleView.setVisibility(StringUtils.isEmpty(title) ? GONE : VISIBLE);
        String content = message.getContent();
        contentView.setText(Utility.formatFaceText(getContext(), Utility.normalizeText(content),
                SpanHelper.SpanStyle.getSize(getContext())));
        // Emptiness is judged on the raw content, before normalising and face formatting.
        contentView.setVisibility(StringUtils.isEmpty(content) ? GONE : VISIBLE);
        // Reapplied so a newly shown message keeps the current expanded state.
        contentView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    private void registerObserver() {
        // Registers only once, so a later bind with another msgId or group keeps the first
        // observer. Changes to URIs below the message URI count too.
        if (observer == null && groupNumber != null && msgId != null) {
            observer = new HandlerContentObserver(handler, 0);
            getContext().getContentResolver().registerContentObserver(
                    MessageManager.getMessageUri(groupNumber, msgId), true, observer);
        }
    }

    /** Once: the message is requested, and shown by the observer when stored. */
    private void requestMessage() {
        // Needs both msgId and userId. The body is a MessageHeader holding them as numbers, with
        // the current user's name, the group number and the client type, turned into JSON.
        if (requested || StringUtils.isEmpty(msgId) || StringUtils.isEmpty(userId)) {
            return;
        }
        requested = true;
        MessageHeader header = new MessageHeader();
        try {
            header.setMsgId(Long.valueOf(msgId));
            header.setUserId(Long.valueOf(userId));
        } catch (NumberFormatException e) {
            // ids that are not numbers go without
        }
        UserInfo me = UserInfo.getInstance();
        header.setUserName(me == null ? null : me.getUserName());
        header.setGroupNumber(groupNumber);
        header.setClientType(MessageManager.getClientType());
        // The weak-reference wrapper is what delivers the result to onResponse, which accepts only
        // request id 1034.
        MessageManager.getInstance(MGApp.getInstance().getApplicationContext()).requestMessage(userId, 1034, msgId,
                groupNumber, Utility.toJsonBody(GsonUtil.getGson().toJson(header)), new WeakRefResponseListener(this));
    }

    private MessageModel queryMessage() {
        if (StringUtils.isEmpty(msgId) || StringUtils.isEmpty(groupNumber)) {
            return null;
        }
        // contentUri, when set, replaces the group's own messages URI.
        Uri uri = contentUri != null ? contentUri : MessageManager.getMessagesUri(groupNumber);
        Cursor cursor = null;
        try {
            ContentResolver resolver = getContext().getContentResolver();
            // Matches the message id and group, leaves out rows whose status is 'd', and keeps
            // only rows whose userId is the viewing user's id.
            cursor = resolver.query(uri, FIELDS, "msgId=? AND gNo=? AND status NOT IN ('d') AND userId=?",
                    new String[]{msgId, groupNumber, userId}, null);
            // A null cursor or no rows gives null; only the first row is read.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            MessageModel model = new MessageModel();
            model.setMsgId(cursor.getString(0));
            model.setFromUserId(cursor.getString(1));
            model.setFromUserName(cursor.getString(2));
            model.setFromUserAvatar(cursor.getString(3));
            model.setContent(cursor.getString(4));
            model.setCreateTime(cursor.getLong(5));
            model.setType(cursor.getString(6));
            model.setTitle(cursor.getString(7));
            return model;
        } finally {
            // Sits in finally, so the cursor is closed on every return and on an exception.
            ContentHelper.closeCursor(cursor);
        }
    }

    public void release() {
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        if (handler != null) {
            // Drops reloads that are still queued so none runs after release.
            handler.removeMessages(0);
            handler = null;
        }
        fragment = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false when the fragment is gone or released; a null query result leaves the
        // current display unchanged.
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }
        MessageModel message = queryMessage();
        if (message != null) {
            setVisibility(VISIBLE);
            show(message);
        }
        return true;
    }

    @Override
    public void onResponse(Response response) {
        // Responses to other request ids, or arriving after the fragment is gone, are ignored.
        if (fragment == null || !fragment.isAdded() || response.getRequestInfo().getRequestId() != 1034) {
            return;
        }
        MessageResponse data = (MessageResponse) response.getData();
        // Success means code 1 with a result. The message is not taken from the response but read
        // again from the provider when the handler runs.
        if (data != null && data.getCode() == 1 && data.getResult() != null && handler != null) {
            handler.sendEmptyMessage(0);
        }
    }
}
