/*
 * Header for one message in a group. It shows a title, an author line and the body, either as HTML
 * in a web view or as plain text. bind stores the identifiers, registers a content observer on the
 * message's URI, then queries the messages provider for that row. If no row exists, the view hides
 * itself and asks MessageManager to fetch the message with request id 1034. A successful response
 * posts to the handler, and the observer is given the same handler; any message it gets calls bind
 * again with the stored arguments, which queries again. setMessageType, setShowSection and, when
 * needed, setContentUri must be called before bind, and release drops the observer and handler.
 */
package cn.soldalix.groups.ui.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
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
import cn.soldalix.groups.logic.transport.data.ModelEssayInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.HandlerContentObserver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import okhttp3.RequestBody;

public class ModelEssayMessageHeaderView extends LinearLayout implements Response.ResponseListener, Handler.Callback {

    protected String parentId;

    protected String groupNo;

    protected String classId;

    protected String msgId;

    protected String userId;

    protected Uri contentUri;

    protected BaseFragment fragment;

    protected MessageModel simpleMessage;

    private HandlerContentObserver observer;

    /**
     * Created with this as its callback, so every message it receives runs handleMessage. Set to
     * null by release.
     */
    private Handler handler = new Handler(this);

    private String messageType;

    private TextView titleView;

    private TextView authorView;

    private ExpandTextView contentView;

    private View sectionView;

    private TextView sectionTitleView;

    private MGWebView webView;

    /**
     * Read only while binding a found row, so it must be set before bind.
     */
    private boolean showSection;

    /**
     * The query projection. querySimpleMessage reads the columns by position, so this order must
     * match the indices used there.
     */
    private final String[] fieldNames = {"msgId", "fuId", "fun", "fua", "content", "cTime", "ls", "type", "title", "et", "ex",
            "tName", "readed", "rc", "lc", "gName", "gNo", "cId", "cName", "revC", "nScore", "bh", "fcId", "smName",
            "mType", "mJson", "status", "isP", "iss", "hC", "re"};

    protected String extraInfo;

    public ModelEssayMessageHeaderView(Context context) {
        super(context);
    }

    public ModelEssayMessageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModelEssayMessageHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ModelEssayMessageHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * observer is not cleared here, so a later registerObserver sees it as non-null and does not
     * register again.
     */
    private void unregisterObserver() {
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * After this, onResponse stops posting rebinds because it checks the handler for null.
     */
    public void release() {
        unregisterObserver();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void bind(BaseFragment fragment, String userId, String msgId, String classId, String groupNo, String parentId, String extraInfo) {
        this.msgId = msgId;
        this.classId = classId;
        this.groupNo = groupNo;
        this.parentId = parentId;
        this.extraInfo = extraInfo;
        this.fragment = fragment;
        this.userId = userId;

        // Registers only on the first bind. Later binds keep watching the first msgId and groupNo.
        registerObserver(msgId);
        // A URI set through setContentUri takes precedence. Otherwise the group's messages URI is
        // used.
        if (contentUri == null) {
            contentUri = MessageManager.getMessagesUri(groupNo);
        }

        MessageModel simpleMessage = querySimpleMessage();
        RequestBody content = null;
        if (simpleMessage == null) {
            // Stays hidden until a rebind finds the row.
            setVisibility(GONE);
            MessageHeader messageHeader = new MessageHeader();
            if (!StringUtils.isEmpty(msgId)) {
                // msgId must be numeric when present. If it is empty, the header's message id
                // stays unset.
                messageHeader.setMsgId(Long.valueOf(msgId));
            }
            UserInfo uInfo = UserInfo.getInstance();
            messageHeader.setUserId(Long.valueOf(uInfo.getUserId()));
            messageHeader.setUserName(uInfo.getUserName());
            messageHeader.setGroupNumber(groupNo);
            messageHeader.setClientType(MessageManager.getClientType());
            String jsonString = GsonUtil.getGson().toJson(messageHeader);
            // If serialization gives an empty string, the request still goes out with a null body.
            if (!StringUtils.isEmpty(jsonString)) {
                content = Utility.toJsonBody(jsonString);
            }
            MessageManager.getInstance(MGApp.getInstance().getApplicationContext())
                    .requestMessage(this.userId, 1034, this.msgId, groupNo, content, new WeakRefResponseListener(this));
        } else {
            this.simpleMessage = simpleMessage;
            setVisibility(VISIBLE);

            // For type "1181" the title comes from the message row. For "1186" it comes from the
            // extension JSON below.
            if ("1181".equals(messageType) && !StringUtils.isEmpty(simpleMessage.getTitle())) {
                titleView.setVisibility(VISIBLE);
                titleView.setText(StringUtils.nullToEmpty(simpleMessage.getTitle()));
            }

            StringBuilder author = null;
            String extension = simpleMessage.getExtension();
            if (!StringUtils.isEmpty(extension)) {
                ModelEssayInfo contentClass = ModelEssayInfo.fromJson(extension);
                if (contentClass != null) {
                    if ("1186".equals(messageType) && !StringUtils.isEmpty(contentClass.getTitle())) {
                        titleView.setVisibility(VISIBLE);
                        titleView.setText(StringUtils.nullToEmpty(contentClass.getTitle()));
                    }
                    // The author name falls back to a string resource. A description is appended
                    // after two spaces: name "Author" and description "Editor" give "Author
                    // Editor", which is then passed as the argument of model_essay_creater.
                    if (!StringUtils.isEmpty(contentClass.getAuthorName())) {
                        author = new StringBuilder(contentClass.getAuthorName());
                    } else {
                        author = new StringBuilder(fragment.getString(R.string.model_essay_default_creater));
                    }
                    if (!StringUtils.isEmpty(contentClass.getAuthorDesc())) {
                        if (author == null) {
                            author = new StringBuilder();
                        }
                        author.append("  ");
                        author.append(contentClass.getAuthorDesc());
                    }
                }
            }

            // author stays null, and the line stays hidden, when there is no extension or it does
            // not parse.
            if (author != null && !StringUtils.isEmpty(author.toString())) {
                authorView.setVisibility(VISIBLE);
                authorView.setText(fragment.getString(R.string.model_essay_creater, author.toString()));
            }
            if ("1181".equals(messageType) && !StringUtils.isEmpty(simpleMessage.getContent())) {
                String messageContent = simpleMessage.getContent();
                // Replacing "\r?\n" first turns CRLF pairs into one break. A lone "\r" is handled
                // afterwards, so "a\r\nb\rc" becomes "a<br>b<br>c" rather than gaining doubled
                // breaks.
                if (messageContent.contains("\n")) {
                    messageContent = messageContent.replaceAll("\\r?\\n", "<br>");
                }
                if(messageContent.contains("\r")){
                    messageContent = messageContent.replaceAll("\\r", "<br>");
                }
                if (webView != null) {
                    webView.setVisibility(VISIBLE);
                    WebSettings settings = webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setSupportZoom(false);
                    settings.setDomStorageEnabled(true);
                    webView.setWebViewClient(new MGWebView.WebClient());
                }
                Utility.loadHtml(webView, messageContent);
            } else if ("1186".equals(messageType)) {
                contentView.setVisibility(VISIBLE);
                contentView.setText(StringUtils.nullToEmpty(simpleMessage.getDisplayContent()));
            }
           if (showSection) {
               sectionView.setVisibility(VISIBLE);
               // Only type "1181" gets a section title. Every other type gets empty text.
               sectionTitleView.setText("1181".equals(messageType) ? fragment.getString(R.string.read_model_essay) : "");
           }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (fragment == null) {
            return false;
        }
        bind(fragment, userId, msgId, classId, groupNo, parentId, extraInfo);
        return false;
    }

    private void registerObserver(String msgId) {
        ContentResolver r = getContext().getContentResolver();
        if (observer == null) {
            observer = new HandlerContentObserver(handler, 0x1001);
            // notifyForDescendants is true, so changes under the message's URI also trigger a
            // rebind.
            r.registerContentObserver(MessageManager.getMessageUri(groupNo, msgId), true, observer);
        }
    }

    /**
     * Returns the first row matching this message, group and user whose status is not 'd', or null
     * if there is none. The cursor is closed in finally on every path, including the early return.
     */
    protected MessageModel querySimpleMessage() {
        Cursor cursor = null;
        try {
            ContentResolver resolver = getContext().getContentResolver();
            cursor = resolver.query(contentUri, fieldNames, "msgId=? AND gNo=? AND status NOT IN ('d') AND userId=?",
                    new String[]{msgId, groupNo, userId}, null);
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                MessageModel model = new MessageModel();
                model.setMsgId(cursor.getString(0));
                model.setFromUserId(cursor.getString(1));
                model.setFromUserName(cursor.getString(2));
                model.setFromUserAvatar(cursor.getString(3));
                model.setContent(cursor.getString(4));
                // Each index is the position of the column in fieldNames: 5 is "cTime", read as a
                // long, and so on to 30, "re".
                model.setCreateTime(cursor.getLong(5));
                model.setLs(cursor.getInt(6));
                model.setType(cursor.getString(7));
                model.setTitle(cursor.getString(8));
                model.setEt(cursor.getString(9));
                model.setEx(cursor.getString(10));
                model.setTName(cursor.getString(11));
                model.setReaded(cursor.getInt(12));
                model.setRc(cursor.getInt(13));
                model.setLc(cursor.getInt(14));
                model.setGroupName(cursor.getString(15));
                model.setGroupNumber(cursor.getString(16));
                model.setCId(cursor.getString(17));
                model.setCName(cursor.getString(18));
                model.setRevC(cursor.getInt(19));
                model.setNScore(cursor.getString(20));
                model.setBh(cursor.getString(21));
                model.setFcId(cursor.getString(22));
                model.setSmName(cursor.getString(23));
                model.setMType(cursor.getString(24));
                model.setMJson(cursor.getString(25));
                model.setStatus(cursor.getString(26));
                model.setIsP(cursor.getString(27));
                model.setIss(cursor.getInt(28));
                model.setHC(cursor.getString(29));
                model.setRe(cursor.getString(30));
                return model;
            }
        } finally {
            ContentHelper.closeCursor(cursor);
        }

        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bind uses these views without null checks, so bind must not run before inflation
        // finishes.
        titleView = (TextView) findViewById(R.id.title);
        authorView = (TextView) findViewById(R.id.author_info);
        contentView = (ExpandTextView) findViewById(R.id.content_text);
        webView = (MGWebView) findViewById(R.id.webview);
        sectionView = findViewById(R.id.section);
        sectionTitleView = (TextView) findViewById(R.id.section_title);
        // The section stays hidden until a bind with showSection set makes it visible.
        sectionView.setVisibility(GONE);
    }

    @Override
    public void onResponse(Response response) {
        // fragment is set by bind before the request is sent. A response that arrives after the
        // fragment has left its host is dropped.
        if (!fragment.isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() == 1034) {
            MessageResponse responseObj = (MessageResponse) response.getData();
            // Only code 1 with a non-null result triggers a rebind, which queries the provider
            // again.
            if (responseObj != null && responseObj.getCode() == 1) {
                // The handler is gone once release() has run
                if (responseObj.getResult() != null && handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Null until bind has found the message row.
     */
    public String getMsgType() {
        String msgType = null;
        if (simpleMessage != null) {
            msgType = simpleMessage.getMsgType();
        }
        return msgType;
    }

    public TextView getSectionText() {
        return sectionTitleView;
    }

    public void setShowSection(boolean showSection) {
        this.showSection = showSection;
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public MessageModel getSimpleMessage() {
        return simpleMessage;
    }

    public void setMessageType(String msgType) {
        this.messageType = msgType;
    }

    public String getFromUserId() {
        return simpleMessage == null ? null : simpleMessage.getFromUserId();
    }
    public void setManager(boolean isManager) {
    }

    public void setUserType(String userType){
    }
}
