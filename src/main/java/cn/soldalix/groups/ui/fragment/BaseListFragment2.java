package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import retrofit2.Call;

/**
 * A list of messages found for its options (the {@link HonorRecordArgs} the intent carries as JSON
 * under "options"): the server's answers are kept under {@link #getContentUri()} and the list
 * shows what is kept there, newest first. A search bar (search_layout, hidden unless a screen
 * shows it) sends the typed keyword; a subclass may put a header above the list
 * ({@link #initListHeader()}).
 */
public class BaseListFragment2 extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        TextView.OnEditorActionListener, cn.soldalix.groups.ui.view.AudioBubbleView.AudioPlayController.AudioPlayCallback,
        MGSwipeRefreshListView.OnRefreshListener, android.widget.AbsListView.OnScrollListener {

    private static final int LOADER_MESSAGES = 1;

    /** The options of the list: the group, the kind of messages, the keyword. */
    public static class HonorRecordArgs {
        private String groupId;
        private String groupNumber;
        private String groupType;
        private String groupName;
        private int type;
        private String from;
        private String messageType;
        private String userId;
        private String userName;
        private String keyword;
        /** The screen's title (none: the default). */
        private String title;
        /** The kind of search; 0: the list type. */
        private int searchType;
        private int callerType;
        private int listType;
        private String msgId;
        private String msgType;
        private String action;
        private String subject;
        private String extension;
        private String startTime;
        private String endTime;
        private String name;
        private String personName;
        private String targetId;
        private String timeType;
        private String categoryId;
        private com.google.gson.JsonObject params;
        private String msgJson;
        private String relatedMsgId;
        private String gradeName;

        public HonorRecordArgs(String groupId, String groupNumber, String groupType, String groupName) {
            this.groupId = groupId;
            this.groupNumber = groupNumber;
            this.groupType = groupType;
            this.groupName = groupName;
        }

        /** Also the person (userId) whose messages are listed. */
        public HonorRecordArgs(String groupId, String groupNumber, String groupType, String groupName, String userId) {
            this(groupId, groupNumber, groupType, groupName);
            this.userId = userId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /** The JSON the list's screen starts from (a reply being written). */
        private String body;

        public void setBody(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }

        public void setSearchType(int searchType) {
            this.searchType = searchType;
        }

        public void setCallerType(int callerType) {
            this.callerType = callerType;
        }

        public void setListType(int listType) {
            this.listType = listType;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        /** The message the list is about, as setMsgId. */
        public void setMessageId(String msgId) {
            this.msgId = msgId;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setGroupType(String groupType) {
            this.groupType = groupType;
        }

        /** The kind of time span of a summary (week, month ...). */
        public void setTimeType(String timeType) {
            this.timeType = timeType;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        /** The first day of the span, as setStartTime. */
        public void setStartDate(String startDate) {
            this.startTime = startDate;
        }

        /** The last day of the span, as setEndTime. */
        public void setEndDate(String endDate) {
            this.endTime = endDate;
        }

        /** The summary cell's parameters, as they came. */
        public void setParams(com.google.gson.JsonObject params) {
            this.params = params;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        /** The message a list is about, as JSON. */
        public void setMsgJson(String msgJson) {
            this.msgJson = msgJson;
        }

        /** The message the listed ones relate to. */
        public void setRelatedMsgId(String relatedMsgId) {
            this.relatedMsgId = relatedMsgId;
        }

        public void setGradeName(String gradeName) {
            this.gradeName = gradeName;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        /** The key of a summary item searched for (search type 9). */
        private String key;
        /** The business id searched for (type 7). */
        private String bizId;

        public void setKey(String key) {
            this.key = key;
        }

        public void setBizId(String bizId) {
            this.bizId = bizId;
        }

        /** The record the messages searched for relate to (a CRM project ...) and its kind. */
        private String relationId;
        private String relationType;

        public void setRelationId(String relationId) {
            this.relationId = relationId;
        }

        public void setRelationType(String relationType) {
            this.relationType = relationType;
        }

        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setMessageType(String messageType) {
            this.messageType = messageType;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public String getKeyword() {
            return keyword;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroupNumber() {
            return groupNumber;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getUserId() {
            return userId;
        }

        public String getMessageId() {
            return msgId;
        }

        /** How the screen opens (0: the list itself, as the search's starting point). */
        private int mode;

        public void setMode(int mode) {
            this.mode = mode;
        }

        /** How the list is shown, by name ("type": one message type, "history": a conversation's history). */
        private String modeName;

        public void setMode(String modeName) {
            this.modeName = modeName;
        }

        /** The category the messages searched for are in. */
        private String category;

        public void setCategory(String category) {
            this.category = category;
        }
    }

    protected HonorRecordArgs searchArgs;
    protected String groupId;
    protected String groupNumber;
    protected String groupType;
    protected String groupName;
    /** The category of the group's apps; none in the options. */
    protected String groupCategory;

    protected MessageService messageManager;
    protected MGSwipeRefreshListView refreshListView;
    protected MessageCursorAdapter messageAdapter;
    protected EditText keywordInput;
    protected View progressBar;
    protected String currentKeyword;
    protected int searchSequence;
    protected Call searchCall;
    protected Call currentCall;
    protected View emptyView;
    /** The title of the title bar. */
    protected TextView titleView;
    /** Plays the voice of the listed messages; a screen makes it when it first needs it. */
    protected cn.soldalix.groups.ui.view.AudioBubbleView.AudioPlayController audioPlayController;
    /** The current user's member row in the group (set by the screen). */
    protected cn.soldalix.groups.logic.content.ContentHelper.GroupMember groupMember;
    /** The message the list was last asked for (see prepareMessage). */
    protected cn.soldalix.groups.logic.transport.data.Message currentMessage;

    @Override
    protected int popBackStackSelf() {
        return R.layout.base_list_fragment2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String options = args == null ? null : args.getString("options");
        searchArgs = options == null ? new HonorRecordArgs(null, null, null, null)
                : JsonUtils.getGson().fromJson(options, HonorRecordArgs.class);
        groupId = searchArgs.groupId;
        groupNumber = searchArgs.groupNumber;
        groupType = searchArgs.groupType;
        groupName = searchArgs.groupName;
        currentKeyword = searchArgs.keyword;
        messageManager = MessageService.getInstance(getAppContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshListView = (MGSwipeRefreshListView) view.findViewById(R.id.refresh_list);
        keywordInput = (EditText) view.findViewById(R.id.search_edit);
        keywordInput.setOnEditorActionListener(this);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty_view);
        titleView = (TextView) view.findViewById(R.id.title_text);
        messageAdapter = new MessageCursorAdapter(getActivity());
        if (!TextUtils.isEmpty(searchArgs.title)) {
            UIAction.setTitle(this, searchArgs.title);
        }
        refreshListView.setOnRefreshListener(this);
        refreshListView.setOnScrollListener(this);
        initListHeader();
        getListView().setEmptyView(emptyView);
        getListView().setAdapter(messageAdapter);
        initBottomView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onLoadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (audioPlayController != null) {
            audioPlayController.stop();
        }
    }

    /** Pulled down: the list is asked for again. */
    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        refreshData();
    }

    /** The list is one page: nothing more to load. */
    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        view.onLoadComplete();
    }

    @Override
    public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    /** Sets the list's footer (the load-more row) for the rows shown; it stays as the list view keeps it here. */
    protected void updateFooterView(Cursor data, View footer) {
    }

    /** Starts loading once the screen is ready; a screen that loads by itself overrides it. */
    protected void onLoadData() {
    }

    /** Shows a screen's action under the list (create_btn); none here. */
    protected void initBottomView() {
    }

    /**
     * Fills a message asked for with the list's options (searchArgs) it does not carry yet: the
     * group, the message type, the message, the person, the days and the keyword.
     */
    protected void prepareMessage(cn.soldalix.groups.logic.transport.data.Message message) {
        HonorRecordArgs args = searchArgs;
        if (TextUtils.isEmpty(message.getGroupNumbers())) {
            message.setGroupNumbers(args.groupNumber);
        }
        if (TextUtils.isEmpty(message.getGroupId())) {
            message.setGroupId(args.groupId);
        }
        String type = args.messageType != null ? args.messageType : args.msgType != null ? args.msgType : messageType;
        if (type != null) {
            message.setMessageType(type);
        }
        String msgId = args.msgId != null ? args.msgId : args.bizId;
        if (!TextUtils.isEmpty(msgId) && TextUtils.isDigitsOnly(msgId)) {
            message.setMessageId(Long.valueOf(msgId));
        }
        if (args.subject != null) {
            message.setSubject(args.subject);
        }
        if (message.getUserId() == null && !TextUtils.isEmpty(args.userId) && TextUtils.isDigitsOnly(args.userId)) {
            message.setUserId(Long.valueOf(args.userId));
        }
        if (args.startTime != null) {
            message.setStartDate(args.startTime);
        }
        if (args.endTime != null) {
            message.setEndDate(args.endTime);
        }
        if (args.keyword != null) {
            message.setContent(args.keyword);
        }
    }

    /**
     * Asks the platform for the messages the options name and shows what it found alone (the rows
     * kept before are dropped): a keyword, or the files (search type 6), by the search (request
     * 1085, type the search type); else the list of the options' message type (request 1087), its
     * body the message prepareMessage fills.
     */
    protected void requestMessages() {
        cancelRequests();
        getActivity().getContentResolver().delete(getContentUri(), null, null);
        restartLoader();
        cn.soldalix.groups.logic.transport.data.GetMessageListOptions message =
                new cn.soldalix.groups.logic.transport.data.GetMessageListOptions();
        message.setGroupNumber(groupNumber);
        prepareMessage(message);
        cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener listener =
                new cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener(this);
        if (!TextUtils.isEmpty(message.getContent()) || getSearchType() == 6) {
            currentCall = messageManager.searchByKeyword(message, getCurrentUserId(), 0, getSearchType(),
                    getContentUri(), listener);
        } else {
            currentCall = messageManager.getMessageList(message, 0, searchArgs.messageType != null
                    ? searchArgs.messageType : searchArgs.msgType, getCurrentUserId(), 1, getContentUri(), listener);
        }
    }

    /** Empties the list before it is asked for again. */
    protected void resetList() {
        getLoaderManager().destroyLoader(LOADER_MESSAGES);
        messageAdapter.swapData(null);
        clearEmptyView();
    }

    /** Cancels the list's requests still running. */
    protected void cancelRequests() {
        if (currentCall != null) {
            currentCall.cancel();
            currentCall = null;
        }
        if (searchCall != null) {
            searchCall.cancel();
            searchCall = null;
        }
    }

    /** Shows the messages kept for message's list while the server is asked again. */
    protected void showMessage(cn.soldalix.groups.logic.transport.data.Message message) {
        currentMessage = message;
        restartLoader();
    }

    public ListView getListView() {
        return refreshListView.getRefreshableView();
    }

    /** Puts views above the list; none here. */
    protected void initListHeader() {
    }

    /** Starts showing what is kept under getContentUri(). */
    protected void initLoader() {
        getLoaderManager().initLoader(LOADER_MESSAGES, null, this);
    }

    protected void restartLoader() {
        getLoaderManager().restartLoader(LOADER_MESSAGES, null, this);
    }

    /** Where the messages of this list are kept: a table of its own per group. */
    protected Uri getContentUri() {
        return MessageService.buildUri("search_" + StringUtils.nullToEmpty(groupNumber));
    }

    protected Uri getCategoryUri() {
        return getContentUri();
    }

    /** The kind of search the options ask for. */
    protected int getSearchType() {
        return searchArgs.searchType != 0 ? searchArgs.searchType : searchArgs.type;
    }

    protected int getListType() {
        return searchArgs.listType != 0 ? searchArgs.listType : searchArgs.type;
    }

    protected void hideKeyboard() {
        if (keywordInput != null) {
            KeyboardUtils.hideKeyboard(getActivity(), keywordInput);
        }
    }

    protected void clearEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /** The search key of the keyboard: the typed keyword is searched. */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
            if (TextUtils.isEmpty(keywordInput.getText().toString().trim())) {
                onSearchCleared();
                return true;
            }
            if (!onSearchTextChanged()) {
                startSearch();
            }
            return true;
        }
        return false;
    }

    /** The keyword was emptied. */
    protected void onSearchCleared() {
    }

    /** Shows the progress while a search runs. */
    protected void startSearch() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /** Handles a new keyword; false when nothing was sent. */
    protected boolean onSearchTextChanged() {
        return false;
    }

    /** A search answered: what it kept is shown. */
    @Override
    protected void handleResponse(Response response) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        refreshListView.onRefreshComplete();
        restartLoader();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), getContentUri(), null, "userId=?",
                new String[]{getCurrentUserId()}, "cTime DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        messageAdapter.swapData(data);
        refreshListView.onRefreshComplete();
        updateFooterView(data, refreshListView.getFooterView());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        messageAdapter.swapData(null);
    }

    // ---- message models a screen fills itself (from its own server answers: SelectTemplateFragment) ----

    /** The message type the list is about, and how a message picked from it is sent; set by the screen. */
    protected String messageType;
    protected String sendType;
    /** The models the screen shows through adapter, in place of the kept messages. */
    protected java.util.List<cn.soldalix.groups.logic.model.MessageModel> dataList;
    protected ModelAdapter adapter = new ModelAdapter();

    /** Asks again for what the list shows; here the kept messages are read again. */
    protected void refreshData() {
        restartLoader();
    }

    /** The list is shown again from its start, as refreshData. */
    protected void onReload() {
        refreshData();
    }

    /** The record (a group) whose cache a message of the list is kept in; none here. */
    protected cn.soldalix.groups.logic.content.ContentHelper.ContentRecord createMessageCache(String groupNumber,
            cn.soldalix.groups.logic.transport.data.Message message) {
        return null;
    }

    /** The group record a model's row shows (its name when the model has no sender); none here. */
    protected cn.soldalix.groups.logic.content.ContentHelper.ContentRecord createModelCache(String userId,
            cn.soldalix.groups.logic.model.MessageModel model) {
        return null;
    }

    /** A row of the screen's models was tapped; position counts the list's header rows. */
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * The rows of the screen's models (sender or group, time, title and content). Given data, it
     * takes the list's place of the kept messages, and its taps go to onItemClick.
     */
    public class ModelAdapter extends android.widget.BaseAdapter {
        private java.util.List<cn.soldalix.groups.logic.model.MessageModel> data;
        private View modelsEmptyView;

        public void setData(java.util.List<cn.soldalix.groups.logic.model.MessageModel> data) {
            this.data = data;
            attach();
        }

        public java.util.List<cn.soldalix.groups.logic.model.MessageModel> getData() {
            return data;
        }

        /** Shown while there is no model. */
        public void setEmptyView(View view) {
            modelsEmptyView = view;
        }

        private void attach() {
            if (refreshListView == null) {
                return;
            }
            ListView list = getListView();
            android.widget.ListAdapter current = list.getAdapter();
            if (current instanceof android.widget.HeaderViewListAdapter) {
                current = ((android.widget.HeaderViewListAdapter) current).getWrappedAdapter();
            }
            if (current != this) {
                list.setAdapter(this);
                list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                        BaseListFragment2.this.onItemClick(parent, view, position, id);
                    }
                });
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (modelsEmptyView != null) {
                modelsEmptyView.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public cn.soldalix.groups.logic.model.MessageModel getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false);
            cn.soldalix.groups.logic.model.MessageModel model = getItem(position);
            String name = model.getFromUserName();
            if (TextUtils.isEmpty(name)) {
                cn.soldalix.groups.logic.content.ContentHelper.ContentRecord group =
                        createModelCache(getCurrentUserId(), model);
                name = group == null ? null : group.getGroupName();
            }
            ((TextView) view.findViewById(R.id.name)).setText(StringUtils.nullToEmpty(name));
            Long time = model.getCreateTime();
            ((TextView) view.findViewById(R.id.time)).setText(time == null ? ""
                    : cn.soldalix.groups.utils.DateUtils.formatDateTime(parent.getContext(), time.longValue()));
            String title = model.getTitle();
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.content)).setText(StringUtils.nullToEmpty(model.getContent()));
            return view;
        }
    }

    /** The rows of the kept messages: sender, time, title and content (a contract's after its name and client). */
    public static class MessageCursorAdapter extends CursorAdapter {

        public MessageCursorAdapter(Context context) {
            super(context, null, 0);
        }

        public void swapData(Cursor cursor) {
            swapCursor(cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(R.id.name)).setText(column(cursor, "fun"));
            int time = cursor.getColumnIndex("cTime");
            ((TextView) view.findViewById(R.id.time)).setText(time < 0 || cursor.isNull(time) ? ""
                    : cn.soldalix.groups.utils.DateUtils.formatDateTime(context, cursor.getLong(time)));
            String title = column(cursor, "title");
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            String content = column(cursor, "content");
            String extra = column(cursor, "mJson");
            if ("106501".equals(column(cursor, "type")) && !extra.isEmpty()) {
                // a contract names itself and its client before its text, as its card does
                JsonObject o = new JsonParser().parse(extra).getAsJsonObject();
                String name = Utility.hasValue(o, "name") ? o.get("name").getAsString() : "";
                String client = Utility.hasValue(o, "clientName") ? o.get("clientName").getAsString() : "";
                content = context.getString(R.string.compact_name_hint) + "：" + name + "\n"
                        + (client.isEmpty() ? "" : context.getString(R.string.publish_sign_client) + "：" + client + "\n") + content;
            }
            ((TextView) view.findViewById(R.id.content)).setText(content);
        }

        private static String column(Cursor cursor, String name) {
            int index = cursor.getColumnIndex(name);
            return index < 0 || cursor.isNull(index) ? "" : cursor.getString(index);
        }
    }
}
