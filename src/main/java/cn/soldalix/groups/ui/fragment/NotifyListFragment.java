/*
 * Shows one group's notification messages from a local content provider as a single list: a
 * pending section, then unread rows, then a paged section of read rows, with a footer that loads
 * more. LoadMessagesTask queries the provider off the UI thread and returns a NotifyListData.
 * bindListData (first load) or applyLoadResult (reloads and later pages) flattens that into
 * dataList, a mix of String section headers and NotifyMessage rows that NotifyListAdapter renders.
 * A network fetch of pending items (request 1082) updates statuses in a batch and saves messages,
 * and a data observer on the group's message URI then calls reloadList. Tapping a row routes by
 * event type or content type to another screen, marks it read, and may first refetch the parent
 * message (request 1034). The calls share state: dataList, the paging cursor lastCreateTime, the
 * loading flag, hasReadedSection and unreadGroupNames.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.clock.ClockDetailFragment;
import cn.soldalix.architecture.reports.CommRankFragment;
import cn.soldalix.architecture.reports.CommonTableFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.NotifyMessage;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.ReportInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewMessage;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.adapter.BaseItemAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.GroupMemberItemViews;
import cn.soldalix.groups.ui.view.HtmlTextUtils;
import cn.soldalix.groups.ui.view.SpanHelper;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.DataObserver;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.ReadStatusHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.task.BackgroundTask;
import cn.soldalix.groups.utils.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

/**
 * 通知列表界面。
 */
@FragmentName("NotifyListFragment")
public class NotifyListFragment extends BaseResponseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, ConditionChecker {
    /**
     * Group identity, filled from the arguments in onCreate or replaced by updateGroup;
     * groupNumber keys every provider query, message URI and broadcast filter below.
     */
    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String groupType;
    /**
     * Controls title bar visibility in onViewCreated, and whether closeSelf runs after the last
     * unread message is opened in dispatchResponse.
     */
    protected boolean showTitle = true;
    /**
     * Compared with recordType: any other value sends message taps to createMessageDetailIntent
     * instead of the content-type routing.
     */
    private int defaultType = 0;

    /**
     * Message URI for groupNumber, set in initData and passed both to each LoadMessagesTask and to
     * MessageService.saveMessages.
     */
    private Uri listUri;
    /**
     * Most recently started load; bindListData and reloadList block on its get(), and
     * onDestroyView cancels it.
     */
    private LoadMessagesTask loadTask;
    /**
     * Raw list mixing String section headers and NotifyMessage rows; the adapter picks the row
     * type by element class, so only those two kinds may be added.
     */
    protected ArrayList dataList;
    /**
     * Created once in bindListData and reused; applyLoadResult calls it directly, so bindListData
     * must have run before any reload or load-more result arrives.
     */
    private NotifyListAdapter adapter;
    private ProgressBar progressBar;
    // "加载更多"footer的文字
    private TextView footerText;
    /**
     * Clickable only while more read rows exist; a click reaches onClick and then loadMore.
     */
    private View footerView;
    private ListView listView;
    private Button markAllButton;
    /**
     * Listens for the refresh-notify-list broadcast that markAsRead sends, and calls refreshUnread
     * for matching groups.
     */
    private MGReceiver receiver;

    /**
     * Message list of the latest 1082 response; the executor job removes entries from this same
     * list while building its batch.
     */
    private List<NotifyMessage> pendingMessages;
    /**
     * In-flight parent-message request from openMessage; cancelled before a new one starts and in
     * onDestroyView.
     */
    private Call<MessageListResp> messageCall;

    /**
     * Created lazily in openMessage from the application context.
     */
    private MessageService messageService;

    // 是否已经有已读状态的Section
    private boolean hasReadedSection;
    // 是否正在加载
    private boolean loading;

    /**
     * Creation time of the last read row shown, used as the paging cursor; 0 means no read page is
     * loaded yet, which changes which query LoadMessagesTask runs.
     */
    private long lastCreateTime;
    // 等待办数据的时间戳
    private long queryTs;

    /**
     * Observer registered by popBackStackSelf; it is unregistered and replaced in updateGroup and
     * dropped in onDestroyView.
     */
    protected DataObserver dataObserver;
    // 下次 initData 从头加载（换了群组时），不沿用上次的已读分页位置
    protected boolean needReload;
    /**
     * Holds the distinct getMsgId() value of each unread row, in list order; tryLaunchSingle and
     * the 1034 handler compare the opened message against it.
     */
    private ArrayList<String> unreadGroupNames;

    /**
     * Single-use pool for the 1082 database work, built in onActivityCreated and shut down in
     * onDestroy.
     */
    private ThreadPoolExecutor executor;

    // 类型
    private int recordType;
    /**
     * Chooses the channel content URI in getContentUri and is forwarded to every message-detail
     * intent.
     */
    private boolean fromChannel;
    /**
     * Filled lazily in openMessage; dispatchResponse checks cached records through it.
     */
    private Uri msgUri;

    /**
     * Renders two row kinds from one item list: NotifyMessage rows as view type 1 and any other
     * element, shown through String.valueOf, as a section header of type 0.
     */
    public static class NotifyListAdapter extends BaseItemAdapter {

        private Context context;
        private LayoutInflater inflater;
        /**
         * Span size read once from SpanHelper at construction and applied to both the title and
         * content of every message row.
         */
        private int spanStyle;

        public NotifyListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);

            spanStyle = SpanHelper.SpanStyle.getSize(context);
        }

        @Override
        protected int getItemBackground(int position, boolean divided) {
            // In divided mode the last row gets the full-width divider background and every other
            // row the list-item background. Example: with 5 items, position 4 gets
            // bg_pref_item_divider_full and positions 0–3 get bg_notify_list_item.
            if (divided) {
                int count = getCount();
                if (position == count - 1) {
                    return R.drawable.bg_pref_item_divider_full;
                } else {
                    return R.drawable.bg_notify_list_item;
                }
            }
            return R.drawable.bg_pref_item_divider_none;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent, int type) {
            // Message rows reuse their NotifyItemHolder through the view tag, so a recycled view
            // is rebound only, never re-inflated.
            if (type == 1) {
                GroupMemberItemViews.NotifyItemHolder holder = null;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.notify_list_item, parent, false);
                    holder = new GroupMemberItemViews.NotifyItemHolder();
                    convertView.setTag(holder);
                    holder.bind(convertView);
                } else {
                    holder = (GroupMemberItemViews.NotifyItemHolder) convertView.getTag();
                }

                NotifyMessage item = (NotifyMessage) getItem(position);
                ImageLoader2.displayAvatar(holder.avatar, item.getFromUserAvatar());

                // With a sender name, the title is shown as name immediately followed by the
                // plain-text title, with no separator, and the name coloured. Example: name "Ann"
                // and title "joined" give "Annjoined", with the colour span covering offsets 0–3.
                String n = item.getFromUserName();
                CharSequence titleText = item.getTitle();
                if (null == titleText) {
                    titleText = "";
                }
                if (n != null && n.length() > 0) {
                    titleText = HtmlTextUtils.toPlainText(titleText.toString());
                    // link_text is the fallback colour and is used only when there is no current
                    // user; otherwise the user's theme colour replaces it.
                    int defaultColor = context.getResources().getColor(R.color.link_text);
                    UserInfo userInfo = UserInfo.getCurrent();
                    int color = defaultColor;
                    if (userInfo != null) {
                        color = userInfo.getThemeColor(context);
                    }
                    SpannableString ss = new SpannableString(String.format("%1$s%2$s", n, titleText));
                    ss.setSpan(new ForegroundColorSpan(color), 0, n.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Passes the name length as the start offset, so the span styling begins right
                    // after the coloured name.
                    SpanHelper.get(context).apply(ss, n.length(), spanStyle);
                    HtmlTextUtils.linkify(context, ss);
                    titleText = ss;
                }
                holder.title.setText(titleText);

                // A create time of -1 hides the time view. The else branch must set it visible
                // again, because a recycled view may still be GONE from an earlier row.
                if (item.getCreateTime() == -1) {
                    holder.time.setVisibility(View.GONE);
                } else {
                    holder.time.setVisibility(View.VISIBLE);
                    holder.time.setText(DateUtils.formatTime(context, item.getCreateTime()));
                }

                // Empty content with an empty event type, or with approve_group_response_success,
                // blanks the content view and returns early. Clearing it matters because a
                // recycled view may still show an earlier row's content.
                String content = item.getContent();
                if (StringUtils.isEmpty(content)) {
                    String c = item.getEventType();
                    if (StringUtils.isEmpty(c) || c.equals("approve_group_response_success")) {
                        holder.content.setText("");
                        return convertView;
                    }
                }
                content = HtmlTextUtils.toPlainText(content);
                titleText = SpanHelper.get(context).apply(content, 0, spanStyle);
                holder.content.setText(titleText);
            } else {
                GroupMemberItemViews.SectionHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                    holder = new GroupMemberItemViews.SectionHolder();
                    convertView.setTag(holder);
                    holder.bind(convertView);
                } else {
                    holder = (GroupMemberItemViews.SectionHolder) convertView.getTag();
                }

                // Header rows display whatever object sits in the list, normally one of the
                // section-title strings added by the fragment.
                holder.title.setText(String.valueOf(getItem(position)));
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // The row type is decided only by class, so a null entry or any non-NotifyMessage
            // entry becomes a header.
            return getItem(position) instanceof NotifyMessage ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headers are disabled, so the ListView does not deliver clicks for them; onItemClick
            // also skips Strings.
            return getItemViewType(position) != 0;
        }
    }

    /**
     * Packs the group identity and flags into the argument bundle that onCreate reads back; the
     * title flag defaults to true there when it is absent.
     */
    public static NotifyListFragment newInstance(String groupId,
            String groupNumber,
            String groupName,
            String groupType,
            boolean showOnlyNew,
            boolean title) {
        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        args.putString("group_number", groupNumber);
        args.putString("group_name", groupName);
        args.putString("group_type", groupType);
        args.putBoolean("show_only_new", showOnlyNew);
        args.putBoolean("title", title);
        NotifyListFragment fragment = new NotifyListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers a DataObserver on the group's message URI so that each content change calls
     * reloadList. Callers must unregister the previous observer first, as updateGroup does, or two
     * observers would both reload.
     */
    protected void popBackStackSelf() {
        // 监听消息列表的变化
        dataObserver = new DataObserver(getActivity(),
                MessageService.getMessageUri(groupNumber),
                new DataObserver.Callback() {
                    @Override
                    public void onChange(boolean selfChange) {
                        reloadList();
                    }
                });
    }

    /**
     * Picks the channel or the normal app-type URI; initData queries it for the group's content
     * record to set recordType.
     */
    protected Uri getContentUri() {
        return !fromChannel ? ContentUris2.AppType.CONTENT_URI : ContentUris2.AppType.CHANNEL_CONTENT_URI;
    }

    @Override
    public boolean check() {
        // Starts mark-all-read on an io thread and returns false at once, without waiting for the
        // write.
        markAllReadInBackground();
        return false;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.notify_list_frag, container, false);
        return contentView;
    }


    /**
     * Adds the read-section header at most once per list, so successive load-more pages all fall
     * under one header; applyLoadResult resets the flag on a full reload with no read rows.
     */
    private void addReadedHeader(ArrayList list) {
        if (!hasReadedSection) {
            hasReadedSection = true;
            list.add(getString(R.string.notify_list_section_readed));
        }
    }

    // 保存消息记录
    private void saveMessages(List<NotifyMessage> notifyMessages) {
        // Converts each fetched NotifyMessage into a Message on the computation scheduler,
        // collects them into one list and hands it to MessageService.saveMessages. Numeric ids are
        // parsed with Long.parseLong; a throw ends the stream in the empty error consumer, so that
        // batch is not saved. The disposable goes through addDisposable.
        addDisposable(io.reactivex.Observable.fromIterable(notifyMessages)
                .flatMap(new io.reactivex.functions.Function<NotifyMessage, io.reactivex.ObservableSource<Message>>() {
            @Override
            public io.reactivex.ObservableSource<Message> apply(NotifyMessage notifyMessage) {
                Message message = new Message();
                message.setTitle(notifyMessage.getTitle());
                message.setGroupId(notifyMessage.groupId);
                message.setContent(notifyMessage.getContent());
                message.setFromUserName(notifyMessage.getFromUserName());

                if (notifyMessage.getParentMsgId() != null) {
                    message.setParentMsgId(Long.parseLong(notifyMessage.getParentMsgId()));
                }
                message.setFromUserAvatar(notifyMessage.getFromUserAvatar());

                if (StringUtils.isNotEmpty(notifyMessage.createTime)) {
                    message.setCreateTime(notifyMessage.createTime);
                }

                if (notifyMessage.getMsgId() != null) {
                    message.setMsgId(Long.parseLong(notifyMessage.getMsgId()));
                }
                message.setEventType(notifyMessage.getEventType());
                message.setExtension(notifyMessage.getExtension());
                message.setMsgType(notifyMessage.msgType);

                message.setStatus(notifyMessage.status);
                message.setType(notifyMessage.type);
                message.setNotifyId(notifyMessage.id);
                return io.reactivex.Observable.just(message);
            }
        }).collect(new Callable<List<Message>>() {
            @Override
            public List<Message> call() {
                return new ArrayList<>();
            }
        }, new io.reactivex.functions.BiConsumer<List<Message>, Message>() {
            @Override
            public void accept(List<Message> messages, Message item) {
                messages.add(item);
            }
        }).observeOn(io.reactivex.schedulers.Schedulers.computation()).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe(new io.reactivex.functions.Consumer<List<Message>>() {
            @Override
            public void accept(List<Message> data) {
                // Only when the save reports a change is the list reloaded; an unchanged save
                // causes no reload.
                if (MessageService.getInstance(getActivity().
                        getApplicationContext()).saveMessages(data, getCurrentUserId(), listUri,
                        null, null, null, null,
                        false, false, false, true, null).isChanged()) {
                    // The subscriber runs on a computation thread, while reloadList starts an
                    // AsyncTask and updates views, so it is posted to the list view's thread.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            reloadList();
                        }
                    });
                }
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
            }
        }));
    }

    /**
     * Opens the only unread message directly when no read section was loaded. It applies when the
     * list is exactly [message], or [header, message] such as a pending header with one item.
     * Example: dataList of size 2 with a String first opens element 1.
     */
    private boolean openSingleUnread(boolean readed) {
        if (Utility.isNotEmpty((Collection<?>) dataList) && !readed) {
            Object o = dataList.get(0);
            if (o instanceof NotifyMessage && dataList.size() == 1) {
                openMessage((NotifyMessage) o);
                return true;
            }
            if (dataList.size() == 2 && dataList.get(0) instanceof String) {
                o = dataList.get(1);
                openMessage((NotifyMessage) o);
                return true;
            }
        }
        return false;
    }

    /**
     * Launches the intent itself only when unreadGroupNames has exactly two entries and the first
     * equals the tapped item's id, and returns whether it did. On false the caller starts the
     * intent, so the intent is started once either way.
     */
    private boolean tryLaunchSingle(String itemGroupNumber, Intent intent) {
        if (unreadGroupNames == null || unreadGroupNames.isEmpty()) {
            return false;
        }
        if (unreadGroupNames.size() != 2) {
            return false;
        }

        boolean match = StringUtils.isEqual(itemGroupNumber, unreadGroupNames.get(0));
        if (match) {
            startActivity(intent);
        }
        return match;
    }

    /**
     * First-load binding: waits on the task started in initData. Any exception (interruption,
     * cancellation, failure) leaves listData null, so only the adapter and footer are set and
     * dataList keeps its previous value.
     */
    private void bindListData() {
        NotifyListData listData = null;
        boolean readed = false;
        boolean hasMore = false;
        try {
            // initData does not set loading, so applyLoadResult in onPostExecute ignores this same
            // result and only this method applies it.
            listData = loadTask.get();
        } catch (Exception ignored) {
        }
        if (listData != null) {
            List<NotifyMessage> unreadList = listData.getUnreadList();
            dataList = new ArrayList<>();
            if (Utility.isNotEmpty((Collection<?>) unreadList)) {
                // Must run before the unread rows are added: it moves pending items out of
                // unreadList so that they appear only under the wait_to_do header.
                splitWaitToDo(unreadList, listData);
            }
            if (Utility.isNotEmpty((Collection<?>) listData.waitToDoList)) {
                dataList.add(getString(R.string.wait_to_do));
                dataList.addAll(listData.waitToDoList);
            }
            // On this path unread rows are added directly after the pending section, with no
            // unread header.
            if (Utility.isNotEmpty((Collection<?>) unreadList)) {
                dataList.addAll(unreadList);
                markAllButton.setVisibility(View.VISIBLE);
                unreadGroupNames = new ArrayList<>();
            }
            // Rebuilds the id list used by tryLaunchSingle and the 1034 handler. It is created in
            // the block above only when unread rows exist, and the else branch only empties an
            // earlier list.
            if (Utility.isNotEmpty((Collection<?>) unreadList)) {
                String g;
                for (NotifyMessage m : unreadList) {
                    g = m.getMsgId();
                    if (!unreadGroupNames.contains(g)) {
                        unreadGroupNames.add(g);
                    }
                }
            } else {
                if (unreadGroupNames != null) {
                    unreadGroupNames.clear();
                }
            }
            List<NotifyMessage> pagedList = listData.getPagedList();
            if (Utility.isNotEmpty((Collection<?>) pagedList)) {
                dataList.add(getString(R.string.notify_list_section_readed));
                dataList.addAll(pagedList);
                readed = true;
                hasReadedSection = true;
                // The oldest shown read row becomes the paging cursor, because rows arrive newest
                // first (cTime DESC).
                lastCreateTime = pagedList.get(pagedList.size() - 1).getCreateTime();
            }

            hasMore = listData.hasMore();
            // Opens the lone unread message only when the read section is absent.
            openSingleUnread(readed);
        }
        if (adapter == null) {
            adapter = new NotifyListAdapter(getActivity());
        }
        adapter.setItems(dataList);
        ListView list = listView;
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // 更新footer view
        if (!hasMore) {
            footerView.setClickable(false);
            footerText.setText(Utility.isEmpty((Collection<?>) dataList) ?
                    R.string.notify_list_empty : R.string.notify_list_no_more);
        } else {
            footerView.setClickable(true);
            footerText.setText(R.string.notify_list_load_more);
        }
    }


    /**
     * Removes every msgType "27" row from unreadList. Those whose status is not "4" go to a fresh
     * waitToDoList and the others are dropped. Example: unread [A(27,1), B(27,4), C(5,1)] gives
     * waitToDo [A] and unread [C]. The iterator's remove is used so that removal during the loop
     * does not throw.
     */
    private void splitWaitToDo(List<NotifyMessage> unreadList, NotifyListData listData) {
        List<NotifyMessage> waitToDoList = listData.waitToDoList = new ArrayList<>();
        for (Iterator<NotifyMessage> iterator = unreadList.iterator(); iterator.hasNext(); ) {
            NotifyMessage message = iterator.next();
            if ("27".equals(message.msgType)) {
                if (!"4".equals(message.status)) {
                    waitToDoList.add(message);
                }
                iterator.remove();
            }
        }
    }

    /**
     * Routes a tapped row by event type. Audit, course, group-apply, semi-open and report types
     * open their own screens from the extension, parent id or title. Three event types are only
     * marked read. Anything else is treated as a group message, opened from the local copy or
     * refetched first.
     */
    private void openMessage(NotifyMessage item) {
        String itemMsgId;
        String messageType;

        itemMsgId = item.getMsgId();
        messageType = item.getEventType();
        if (TextUtils.equals(messageType, "audit")) {
            Intent intent = NormalActivity.createAuditIntent(getActivity(), groupNumber, item.getParentMsgId());
            markAsRead(item.getNotifyMsgId());
            // For the single-launch check the item's msgId is compared with the first entry of
            // unreadGroupNames.
            if (!tryLaunchSingle(item.getMsgId(), intent)) {
                startActivity(intent);
            }
            return;
        }

        if (TextUtils.equals(messageType, "approveCourse")) {
            String classGroupNumber = item.getExtension();
            // An empty extension leaves the tap without effect: nothing is marked read or opened.
            if (StringUtils.isEmpty(classGroupNumber)) {
                return;
            } else {
                Intent intent = NormalActivity.createCourseApplyIntent(getActivity(), classGroupNumber,
                        item.getParentMsgId());
                markAsRead(item.getNotifyMsgId());
                if (!tryLaunchSingle(item.getMsgId(), intent)) {
                    startActivity(intent);
                }
                return;
            }
        }

        if (TextUtils.equals(messageType, "approveCourseResponse")) {
            String classGroupNumber = item.getExtension();
            if (StringUtils.isEmpty(classGroupNumber)) {
                return;
            } else {
                Intent intent = NormalActivity.createCourseApplyIntent(getActivity(), classGroupNumber,
                        item.getParentMsgId());
                // Same screen as approveCourse, plus a flag extra set only for the response
                // variant.
                intent.putExtra("view_course_detial_info_before_apply_success", true);
                markAsRead(item.getNotifyMsgId());
                if (!tryLaunchSingle(item.getMsgId(), intent)) {
                    startActivity(intent);
                }
                return;
            }
        }

        if (TextUtils.equals(messageType, "approveGroup")) {
            String classGroupNumber = item.getExtension();
            if (StringUtils.isEmpty(classGroupNumber)) {
                return;
            }
            String applyInfo = StringUtils.nullToEmpty(item.getTitle());
            // Keeps only the text after the first full-width colon (U+FF1A) of the title. Example:
            // "Name：reason" becomes "reason"; a title without that colon is passed whole.
            int i = applyInfo.indexOf("：");
            if (i > -1) {
                applyInfo = applyInfo.substring(i + 1);
            }

            startActivity(ClassAndGroupApplyDetailFragment.newIntent(getActivity(), classGroupNumber, applyInfo,
                    item.getContent()));
            markAsRead(item.getNotifyMsgId());
            return;
        }

        if (TextUtils.equals(messageType, "approveGroupResponse")) {
            // The result screen receives the title and content joined by a blank line, with null
            // content turned into an empty string.
            String msg = item.getTitle() + "\n\n" + StringUtils.nullToEmpty(item.getContent());
            startActivity(GroupAndClassApplyAuditResultFragment
                    .newIntent(getActivity(), groupNumber, groupName, msg));
            markAsRead(item.getNotifyMsgId());
            return;
        }

        if (TextUtils.equals(messageType, "semiOpenApply")) {
            String info = item.getParentMsgId();
            startActivity(NormalActivity.createSemiOpenApplyIntent(getActivity(), groupNumber, info, true));
            markAsRead(item.getNotifyMsgId());
            return;
        }

        // These event types have no target screen; the tap only marks the notification read.
        if (TextUtils.equals(messageType, "approve_group_response_success")
                || TextUtils.equals(messageType, "semiOpenApplyWaitApprove")
                || TextUtils.equals(messageType, "semiOpenApplyUnapprove")) {
            markAsRead(item.getNotifyMsgId());
            return;
        }

        if ("report".equals(messageType)) {
            String info = item.getExtension();
            // The extension is parsed as JSON ReportInfo; a null result ends the tap without
            // marking it read. reportType "1" selects the rank screen, any other value the table
            // screen.
            ReportInfo reportInfo = JsonUtils.getGson().fromJson(info, ReportInfo.class);
            if (reportInfo == null) {
                return;
            }
            boolean isRankReport = "1".equals(reportInfo.reportType);
            Intent intent = null;
            if (isRankReport) {
                intent = CommRankFragment.newIntent(getActivity(), reportInfo.type, groupNumber
                        , info, true, reportInfo.templetId, item.getTitle());
                intent.putExtra("title", item.getTitle());
            } else {
                intent = CommonTableFragment.newIntent(getActivity(), reportInfo.type, groupNumber
                        , info, true, reportInfo.templetId, groupType, groupId, item.getTitle(), groupName);
                intent.putExtra("school_has_bind_course", true);
            }
            markAsRead(item.getNotifyMsgId());
            if (!tryLaunchSingle(item.getMsgId(), intent)) {
                startActivity(intent);
            }
            return;
        }

        // Resolved once and reused by dispatchResponse to look up cached records for the same
        // group.
        if (msgUri == null) {
            msgUri = MessageService.getMessageUri(groupNumber);
        }
        if (StringUtils.isEmpty(itemMsgId)) {
            return;
        }

        // Looks up the local copy of the message to compare its modify time with the
        // notification's create time.
        ContentHelper.ChannelRecord record = ContentHelper.ChannelRecord
                .query(getActivity(), msgUri, itemMsgId, getCurrentUserId());
        long timestamp = -1;
        if (record != null) {
            // 本地数据库的时间
            timestamp = record.getModifyTime();
        }
        Long itemTimestamp = item.getCreateTime();
        // 判断拉取的时间是否更新就决定是否重新获取消息内容
        if (itemTimestamp != null && timestamp < itemTimestamp) {
            if (messageCall != null) {
                messageCall.cancel();
            }
            if (messageService == null) {
                messageService = MessageService.getInstance(getActivity().getApplicationContext());
            }
            // Prepared before each request that reports back through this fragment's
            // WeakRefResponseListener.
            ensureHandler();
            messageCall = messageService.requestParentGroup(itemMsgId, groupNumber, getCurrentUserId(),
                    new WeakRefResponseListener(this));
            return;
        }
        String contentType = null;
        if (record != null) {
            contentType = record.getContentType();
        }

        Intent i;
        // Non-default record types open the detail screen at once; the true flag here differs from
        // the false passed for special content types below.
        if (recordType != defaultType) {
            i = NormalActivity.createMessageDetailIntent(getActivity(), groupId, groupNumber,
                    groupType, groupName, itemMsgId, true,
                    MessageService.getMessageUri(groupNumber), fromChannel);
            startActivity(i);
            return;
        } else {
            // Picks the viewer by the cached record's content type. This chain is repeated in the
            // 1034 handler, so a change here needs the same change there.
            if (cn.soldalix.architecture.comm.CardTypeUtil.isOfficialAccount(contentType)) {
                i = ViewOfficalAccountMessage.newIntent(getActivity(), groupId, groupNumber,
                        groupType, groupName, itemMsgId, msgUri, fromChannel);
            } else if (cn.soldalix.architecture.comm.CardTypeUtil.isSpecialType(contentType)
                    || "1157".equals(contentType)
                    || "1161".equals(contentType)
                    || "1159".equals(contentType)
                    || "1163".equals(contentType)) {
                i = NormalActivity.createMessageDetailIntent(getActivity(), groupId, groupNumber,
                        groupType, groupName, itemMsgId, false,
                        MessageService.getMessageUri(groupNumber), fromChannel);
            } else if ("1173".equals(contentType)) {
                i = NormalActivity.createFeatureIntent(getActivity(), groupId, groupNumber, groupName, groupType,
                        "1132");
            } else if ("1255".equals(contentType)) {
                ParameterEntity entity = ParameterEntity.create(groupId, groupNumber, groupType, groupName).
                        setMsgId(itemMsgId).build();
                i = ClockDetailFragment.newIntent(getActivity(), entity);
            } else {
                i = ViewMessage.newIntent(getActivity(), groupId, groupNumber, groupType, groupName, itemMsgId);
                ViewMessage.setFromCache(i, false);
                ViewMessage.setFromChannel(i, fromChannel);
            }
        }

        if (!tryLaunchSingle(item.getMsgId(), i)) {
            startActivity(i);
        }
    }

    /**
     * The loading flag drops a second tap while a page is in flight. The request passes load=true
     * and the current cursor, so the task returns up to 20 rows older than lastCreateTime.
     */
    private void loadMore() {
        if (loading) {
            return;
        }
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        footerText.setText(R.string.notify_list_loading);
        loadTask = new LoadMessagesTask();
        AsyncTaskCompat.executeParallel(loadTask, getActivity().getApplicationContext(),
                listUri, groupNumber, getCurrentUserId(), lastCreateTime, true);
    }

    /**
     * Applies a task result on the UI thread. It returns at once unless loading is true and then
     * clears the flag, so a result reaching it twice (from reloadList's get() and from
     * onPostExecute) is applied once. Load-more results append; full results rebuild every
     * section.
     */
    private synchronized void applyLoadResult(NotifyListData listData) {
        if (!loading) {
            return;
        }
        loading = false;
        boolean hasMore = false;
        if (listData != null) {
            boolean loadMorePage = listData.isLoadMore();
            List<NotifyMessage> pagedList = listData.getPagedList();
            // A load-more page copies the current rows into a new list before appending; a full
            // reload starts empty.
            if (loadMorePage && dataList != null) {
                dataList = new ArrayList<>(dataList);
            } else {
                dataList = new ArrayList<>();
            }
            if (loadMorePage) {
                if (Utility.isNotEmpty((Collection<?>) pagedList)) {
                    // Adds the read header only if the list has none yet, for example when the
                    // first page came from the unread-present branch.
                    addReadedHeader(dataList);
                    dataList.addAll(pagedList);
                    // Moves the cursor to the oldest row of this page so that the next page starts
                    // below it.
                    lastCreateTime = pagedList.get(pagedList.size() - 1).getCreateTime();
                    adapter.setItems(dataList);
                    adapter.notifyDataSetChanged();
                }
            } else {
                List<NotifyMessage> unreadList = listData.getUnreadList();
                if (Utility.isNotEmpty((Collection<?>) unreadList)) {
                    splitWaitToDo(unreadList, listData);
                }

                if (Utility.isNotEmpty((Collection<?>) listData.waitToDoList)) {
                    dataList.add(getString(R.string.wait_to_do));
                    dataList.addAll(listData.waitToDoList);
                }

                if (Utility.isNotEmpty((Collection<?>) unreadList)) {
                    // Unlike bindListData, this path adds an unread header above the unread rows.
                    dataList.add(getString(R.string.notify_list_section_unread));
                    dataList.addAll(unreadList);
                    // The mark-all button follows the presence of unread rows on every full
                    // reload.
                    markAllButton.setVisibility(View.VISIBLE);
                    unreadGroupNames = new ArrayList<>();
                } else {
                    markAllButton.setVisibility(View.GONE);
                    if (unreadGroupNames != null) {
                        unreadGroupNames.clear();
                    }
                }

                if (Utility.isNotEmpty((Collection<?>) unreadList)) {
                    String g;
                    for (NotifyMessage m : unreadList) {
                        g = m.getMsgId();
                        if (!unreadGroupNames.contains(g)) {
                            unreadGroupNames.add(g);
                        }
                    }
                }

                // With read rows the header is added and the cursor moved. With none, the flag and
                // cursor reset, so the next load-more takes the first-page query (ls=-11) instead
                // of cTime<cursor.
                if (Utility.isNotEmpty((Collection<?>) pagedList)) {
                    if (dataList == null) {
                        dataList = new ArrayList<>();
                    }
                    hasReadedSection = true;
                    dataList.add(getString(R.string.notify_list_section_readed));
                    dataList.addAll(pagedList);
                    lastCreateTime = pagedList.get(pagedList.size() - 1).getCreateTime();
                } else {
                    hasReadedSection = false;
                    lastCreateTime = 0;
                }

                adapter.setItems(dataList);
                adapter.notifyDataSetChanged();
            }
            hasMore = listData.hasMore();
            // addAll has already copied the element references into dataList, so emptying the
            // task's lists leaves the displayed rows in place.
            listData.clear();
        }
        // Runs even for a null result, which then leaves the footer not clickable with the no-more
        // text and hides the progress bar.
        if (!hasMore) {
            footerView.setClickable(false);
            footerText.setText(R.string.notify_list_no_more);
        } else {
            footerView.setClickable(true);
            footerText.setText(R.string.notify_list_load_more);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Full reload triggered by data changes and deletions. It sets loading so that applyLoadResult
     * accepts the result, then waits for it on the calling thread. Passing the current
     * lastCreateTime makes the task fetch every read row from that time on, so already paged rows
     * stay visible.
     */
    private void reloadList() {
        loading = true;
        loadTask = new LoadMessagesTask();
        AsyncTaskCompat.executeParallel(loadTask, getActivity().getApplicationContext(),
                listUri, groupNumber, getCurrentUserId(), lastCreateTime, false);
        try {
            // Exceptions from get() are ignored; onPostExecute then calls applyLoadResult with the
            // same result if loading is still true.
            applyLoadResult(loadTask.get());
        } catch (Exception ignored) {
        }
    }

    /**
     * Fetches pending items newer than queryTs; the reply is handled as request 1082 in
     * dispatchResponse.
     */
    private void refreshUnread() {
        ensureHandler();
        // 网络请求获取等待办的数据，在请求响应里进一步处理数据
        MessageService.getInstance(getActivity()).fetchWaitToDo(getCurrentUserId(), groupNumber, queryTs,
                createResponseListener());
    }

    /**
     * Runs on the RxJava io scheduler and gives no result or callback to the caller.
     */
    private void markAllReadInBackground() {
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                MessageService.markAllReadSilently(getActivity().getApplicationContext(), groupNumber,
                        getCurrentUserId());
            }
        });
    }

    /**
     * Marks one notification read on the TaskExecutor thread and refreshes the read-status cache.
     * Only when the write reports a change does it broadcast the group number; the receiver
     * registered in onActivityCreated then calls refreshUnread for this group.
     */
    private void markAsRead(final String id) {
        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            protected void doWork() {
                boolean notifyChange = MessageService.markRead(getActivity().getApplicationContext(),
                        groupNumber, id, getCurrentUserId());
                ReadStatusHelper.refresh(getCurrentUserId());
                if (notifyChange) {
                    Intent intent = new Intent("com.cmcc.smartschool.action.REFRESH_NOTIFY_LIST");
                    intent.putExtra("group_number", groupNumber);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }
        });
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Responses arriving after the fragment is detached are dropped before any data or context
        // is touched.
        if (!isAdded()) {
            return;
        }
        Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();
        switch (requestId) {
            // Reply to requestParentGroup from openMessage. Code 1 with a live message (status not
            // "d" and a non-null id) opens it by content type. Code 1 with a deleted or missing
            // message removes the local copy and reloads. Any other code opens only an existing
            // cached copy.
            case 1034: {
                MessageListResp messageListResp = (MessageListResp) response.getData();
                if (messageListResp != null && messageListResp.getCode() == 1) {
                    Message message = messageListResp.getMessage();
                    if (message != null) {
                        String messageDeleteType = message.getStatus();
                        Long messageId = message.getId();
                        if (!"d".equals(messageDeleteType) && messageId != null) {
                            String contentType = message.getContentType();
                            Intent intent = null;
                            if (recordType != defaultType) {
                                intent = NormalActivity.createMessageDetailIntent(getActivity(), groupId,
                                        groupNumber, groupType, groupName, String.valueOf(messageId), true,
                                        MessageService.getMessageUri(groupNumber), fromChannel);
                                startActivity(intent);
                                return;
                            } else {
                                if (cn.soldalix.architecture.comm.CardTypeUtil.isOfficialAccount(contentType)) {
                                    intent = ViewOfficalAccountMessage.newIntent(getActivity(), groupId, groupNumber,
                                            groupType, groupName, String.valueOf(messageId), msgUri, fromChannel);
                                } else if (cn.soldalix.architecture.comm.CardTypeUtil.isSpecialType(contentType)
                                        || "1157".equals(contentType)
                                        || "1161".equals(contentType)
                                        || "1159".equals(contentType)
                                        || "1163".equals(contentType)) {
                                    intent = NormalActivity.createMessageDetailIntent(getActivity(), groupId,
                                            groupNumber, groupType, groupName, String.valueOf(messageId),
                                            false, MessageService.getMessageUri(groupNumber), fromChannel);
                                } else if ("1173".equals(contentType)) {
                                    intent = NormalActivity.createFeatureIntent(getActivity(), groupId, groupNumber,
                                            groupName, groupType, "1132");
                                } else {
                                    // For content type 130201, an already cached copy is opened
                                    // from the cache instead of a fresh load.
                                    if ("130201".equals(contentType)) {
                                        MessageService.MessageRequest pair =
                                                (MessageService.MessageRequest) requestInfo.getData();
                                        String targetId = String.valueOf(pair.getMessage().getId());
                                        if (ContentHelper.ChannelRecord.exists(getActivity(), msgUri, targetId,
                                                pair.getUserId())) {
                                            intent = ViewMessage.newIntent(getActivity(), groupId, groupNumber,
                                                    groupType, groupName, targetId);
                                            ViewMessage.setFromCache(intent, true);
                                            ViewMessage.setFromChannel(intent, fromChannel);
                                            startActivity(intent);
                                            return;
                                        }
                                    }
                                    intent = ViewMessage.newIntent(getActivity(), groupId, groupNumber, groupType,
                                            groupName, String.valueOf(messageId));
                                    ViewMessage.setFromCache(intent, false);
                                    ViewMessage.setFromChannel(intent, fromChannel);
                                }
                            }

                            startActivity(intent);
                            // After opening, the screen closes when the opened message is the only
                            // unread one and the title bar is shown. Example: unreadGroupNames
                            // ["42"] and message id 42 call closeSelf.
                            if (unreadGroupNames != null && !unreadGroupNames.isEmpty()
                                    && unreadGroupNames.size() == 1) {
                                if (StringUtils.isEqual(unreadGroupNames.get(0), String.valueOf(messageId))) {
                                    if (showTitle) {
                                        closeSelf();
                                    }
                                }
                            }
                            return;
                        }
                    }
                    // d或者id为null
                    showShortToastRes(R.string.notify_list_parent_msg_deleted);
                    // The request's own message id, not the reply's, names the local record to
                    // delete, because the reply's message may be null here.
                    MessageService.MessageRequest pair = (MessageService.MessageRequest) requestInfo.getData();
                    String targetId = String.valueOf(pair.getMessage().getId());
                    // 删除该消息
                    MessageService.deleteMessage(getActivity(), groupNumber, targetId, pair.getUserId());
                    reloadList();
                } else {
                    // This path is also taken when the response body is null; nothing opens unless
                    // a cached record exists.
                    MessageService.MessageRequest pair = (MessageService.MessageRequest) requestInfo.getData();
                    String targetId = String.valueOf(pair.getMessage().getId());
                    if (ContentHelper.ChannelRecord.exists(getActivity(), msgUri, targetId, pair.getUserId())) {
                        Intent intent = ViewMessage.newIntent(getActivity(), groupId, groupNumber, groupType,
                                groupName, targetId);
                        ViewMessage.setFromCache(intent, true);
                        ViewMessage.setFromChannel(intent, fromChannel);
                        startActivity(intent);
                    }
                }
                break;
            }
            // 等待办
            case 1082: {
                // Stores the reply's ts, which initData reads back as queryTs, so the next fetch
                // asks only for newer pending items.
                NotifyMessage notifyMessage = (NotifyMessage) response.getData();
                dismissLoadingDialog();
                if (notifyMessage == null) {
                    return;
                }
                // 消息时间
                UserPreferences.setWaitToDoTime(groupNumber, notifyMessage.ts);
                pendingMessages = notifyMessage.messages;
                final List<NotifyMessage> messages = pendingMessages;
                // An empty or null list ends handling here, after the timestamp has already been
                // saved.
                if (Utility.isEmpty((Collection<?>) pendingMessages)) {
                    return;
                }
                // 执行更新消息状态的数据库操作
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the small executor. Each message either becomes provider
                        // operations, is kept for saving, or is removed from the shared list.
                        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                        List<NotifyMessage> saveList = new ArrayList<>();
                        for (ListIterator<NotifyMessage> iterator = messages.listIterator(); iterator.hasNext(); ) {
                            NotifyMessage message = iterator.next();
                            // 推送过来的状态是delete
                            // 本地消息对应的状态也要设置成delete
                            if ("d".equals(message.status)) {
                                appendStatusOps(message, ops);
                            } else if (message.id != null) { // 未删除的消息
                                // Status "4" messages with an id get an st=1 update in the message
                                // table and are still saved; a message without an id and not
                                // deleted is removed.
                                if ("4".equals(message.status)) {
                                    ops.add(ContentProviderOperation.newUpdate(ContentUris2.MessageTable.CONTENT_URI)
                                            .withValue("st", 1)
                                            .withSelection("userId=? AND msgId=?",
                                                    new String[]{getCurrentUserId(), String.valueOf(message.id)})
                                            .build());
                                }
                                saveList.add(message);
                                continue;
                            }
                            // The remove also changes pendingMessages, since messages refers to
                            // the same list.
                            iterator.remove();
                        }
                        // A failing batch drops the ops without notice; saveList is saved either way.
                        if (Utility.isNotEmpty((Collection<?>) ops)) {
                            // The batch goes to one fixed provider authority.
                            ContentResolver contentResolver = null;
                            try {
                                contentResolver = getContext().getContentResolver();
                                // 更新消息状态
                                contentResolver.applyBatch("com.cmcc.smartschool", ops);
                            } catch (Exception ignored) {
                            }
                        }
                        // Saves the kept messages even when the batch above threw or was skipped;
                        // a changed save posts reloadList.
                        saveMessages(saveList);
                    }
                });
                break;
            }
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    /**
     * Only deleted notifications with both a parent id and an id produce operations. Two updates
     * keyed by the current user and the notification id are added: st=1 in the message table and
     * status "d" in the group's message URI.
     */
    private void appendStatusOps(NotifyMessage notifyMessage, List<ContentProviderOperation> ops) {
        if (notifyMessage.getParentMsgId() == null) {
            return;
        }
        if (notifyMessage.id == null) {
            return;
        }
        if ("d".equals(notifyMessage.status)) {
            String id = String.valueOf(notifyMessage.id);
            ops.add(ContentProviderOperation.newUpdate(ContentUris2.MessageTable.CONTENT_URI)
                    .withValue("st", 1)
                    .withSelection("userId=? AND msgId=?",
                            new String[]{getCurrentUserId(), id})
                    .build());
            // 同时将消息列表中的状态改为d
            ops.add(ContentProviderOperation.newUpdate(MessageService.getMessageUri(groupNumber))
                    .withValue("status", "d")
                    .withSelection("userId=? AND msgId=?"
                            , new String[]{getCurrentUserId(), id})
                    .build());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: initData loads and binds first, then the broadcast receiver and the
        // executor are set up, and the data observer is registered last.
        super.onActivityCreated(savedInstanceState);
        initData(getActivity());
        receiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int index) {
                if (StringUtils.isEqual(intent.getStringExtra("group_number"), groupNumber)) {
                    refreshUnread();
                }
            }
        }, "com.cmcc.smartschool.action.REFRESH_NOTIFY_LIST");

        // One core thread, up to 3, idle threads kept 60 seconds, queue of 20. Under
        // CallerRunsPolicy a task that finds the queue full and all threads busy runs on the
        // thread that submitted it.
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 3,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(20),
                    new ThreadPoolExecutor.CallerRunsPolicy());
        }
        popBackStackSelf();
    }

    /**
     * Loads the list from the start for the current group. A pending needReload resets the cursor
     * and the header flag, recordType is read from the group's content record, a load starts with
     * cursor 0, pending items are requested, and bindListData waits for the load.
     */
    protected void initData(Context context) {
        if (needReload) {
            needReload = false;
            lastCreateTime = 0L;
            hasReadedSection = false;
        }
        if (!StringUtils.isEmpty(groupNumber)) {
            ContentHelper.ContentRecord contentRecord = ContentHelper.ContentRecord.
                    query(context, getContentUri(), groupNumber, getCurrentUserId());
            if (contentRecord != null) {
                // recordType keeps its previous value when no content record exists or groupNumber
                // is empty.
                recordType = NumberUtils.toInt(contentRecord.getType());
            }
        }

        listUri = MessageService.getMessageUri(groupNumber);
        loadTask = new LoadMessagesTask();
        // Always starts with cursor 0 and load=false, so the read section comes from the
        // first-page query instead of the cTime>= branch.
        AsyncTaskCompat.executeParallel(loadTask, getActivity(), listUri, groupNumber, getCurrentUserId(), 0L, false);
        queryTs = UserPreferences.getWaitToDoTime(groupNumber);
        // 一进来就加载等待办的数据，更新到列表里
        refreshUnread();

        // Must follow the executeParallel call, because it blocks on loadTask.get() for that task.
        bindListData();
    }

    /**
     * Switches the fragment to another group without recreating it. A changed group number clears
     * the current rows and schedules a reset of paging. The observer is then re-registered for the
     * new URI before initData reloads.
     */
    public void updateGroup(String groupId, String groupNumber, String groupName, String groupType,
            boolean showOnlyNew, boolean title) {
        if (!StringUtils.isSameValue(groupNumber, this.groupNumber)) {
            ArrayList dataList = this.dataList;
            if (dataList != null) {
                dataList.clear();
            }
            needReload = true;
        }
        this.groupId = groupId;
        this.groupNumber = groupNumber;
        this.groupName = groupName;
        this.groupType = groupType;
        showTitle = title;
        DataObserver observer = dataObserver;
        if (observer != null) {
            observer.unregister();
        }
        popBackStackSelf();
        initData(getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the keys written by newInstance; without arguments every group field stays
        // null and showTitle stays true.
        Bundle arguments = getArguments();
        if (arguments != null) {
            groupId = arguments.getString("group_id");
            groupNumber = arguments.getString("group_number");
            groupName = arguments.getString("group_name");
            groupType = arguments.getString("group_type");
            showTitle = arguments.getBoolean("title", true);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases everything tied to the view: the receiver, the observer, the in-flight load,
        // the rows, the unread ids and the parent-message request.
        super.onDestroyView();


        if (receiver != null) {
            receiver.unregister();
        }

        if (dataObserver != null) {
            dataObserver.unregister();
            dataObserver = null;
        }

        final LoadMessagesTask loadTask = this.loadTask;
        if (loadTask != null) {
            // A cancelled task goes to onCancelled instead of onPostExecute, so its result is
            // cleared and not applied.
            loadTask.cancel(true);
        }

        if (dataList != null) {
            dataList.clear();
            dataList = null;
        }

        if (unreadGroupNames != null) {
            unreadGroupNames.clear();
            unreadGroupNames = null;
        }

        if (messageCall != null) {
            messageCall.cancel();
            messageCall = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Section headers are Strings and are ignored; a null entry is also ignored.
        Object entry = parent.getItemAtPosition(position);
        if (entry instanceof String) {
            return;
        }
        NotifyMessage item = (NotifyMessage) entry;
        if (item == null) {
            return;
        }
        openMessage(item);
    }

    @Override
    public void onClick(View v) {
        // The back button, footer and mark-all button share this listener and are told apart by
        // view id.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            onBackClick();
        } else if (id == R.id.footer_loading_view) {
            loadMore();
        } else if (id == R.id.title_right_btn) {
            String currentUserId = getCurrentUserId();
            // Unlike the ConditionChecker path, this marks everything read on the calling thread
            // before the screen closes.
            MessageService.markAllRead(getActivity(), groupNumber, currentUserId);
            ReadStatusHelper.refresh(currentUserId);
            closeSelf();
        }
    }

    protected void onBackClick() {
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the title bar when showTitle is false, for example when the list is embedded in
        // another screen.
        view.findViewById(R.id.title_bar).setVisibility(showTitle ? View.VISIBLE : View.GONE);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.notify_list_title);
        UIAction.setSubTitle(this, StringUtils.nullToEmpty(groupName));
        ListView list = (ListView) view.findViewById(R.id.list);
        listView = list;
        list.setOnItemClickListener(this);
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading_view, listView, false);
        footerView = footer.findViewById(R.id.footer_loading_view);
        footerView.setOnClickListener(this);
        footerText = (TextView) footer.findViewById(R.id.text);
        progressBar = (ProgressBar) footer.findViewById(R.id.progress);
        // The footer is added with null data and isSelectable false, so only its own click
        // listener reacts and not onItemClick.
        listView.addFooterView(footer, null, false);

        markAllButton = UIAction.setRightTextButton(view,
                R.string.notify_list_act_mark_all_readed, this);
        // Hidden until a full reload finds unread rows.
        markAllButton.setVisibility(View.GONE);
    }

    /**
     * Carries one load result from LoadMessagesTask to the UI. unreadList and pagedList may be
     * null when their queries return nothing. waitToDoList is filled later by splitWaitToDo on the
     * UI thread.
     */
    public class NotifyListData {
        private List<NotifyMessage> unreadList;
        private List<NotifyMessage> pagedList;
        private boolean hasMore;
        private boolean loadMore;
        public List<NotifyMessage> waitToDoList;

        public void setUnreadList(List<NotifyMessage> unreadList) {
            this.unreadList = unreadList;
        }

        public void setPagedList(List<NotifyMessage> pagedList) {
            this.pagedList = pagedList;
        }

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        public void setLoadMore(boolean loadMore) {
            this.loadMore = loadMore;
        }

        public List<NotifyMessage> getUnreadList() {
            return unreadList;
        }

        public List<NotifyMessage> getPagedList() {
            return pagedList;
        }

        public boolean hasMore() {
            return hasMore;
        }

        public boolean isLoadMore() {
            return loadMore;
        }

        /**
         * Empties both lists in place; callers run it after copying rows out, or when a result is
         * discarded.
         */
        public void clear() {
            if (unreadList != null) {
                unreadList.clear();
            }
            if (pagedList != null) {
                pagedList.clear();
            }
        }
    }

    /**
     * Background provider query. The params must be, in order: Context, Uri, group number, user
     * id, Long cursor, Boolean load-more flag. A null or false flag builds unread plus read rows;
     * true builds only the next page of older rows.
     */
    private class LoadMessagesTask extends AsyncTask<Object, Void, NotifyListData> {
        /**
         * Column order is fixed: fillMessage reads by index 0 to 11, so reordering this array
         * changes which field each value lands in.
         */
        private final String[] columns = new String[]{
                "title",
                "content",
                "fun",
                "fua",
                "cTime",
                "msgId",
                "pMsgId",
                "ex",
                "fuId",
                "et",
                "mType",
                "status"
        };

        @Override
        protected NotifyListData doInBackground(Object... params) {
            Context context = (Context) params[0];
            Uri uri = (Uri) params[1];
            // 群组号
            String groupNumber = (String) params[2];
            // 用户Id
            String currentUserId = (String) params[3];
            Long lastCreateTime = (Long) params[4];
            Boolean load = (Boolean) params[5];

            String selection = null;
            String[] selectionArgs = null;

            ContentResolver cr = context.getContentResolver();

            List<NotifyMessage> unreadList = null;
            List<NotifyMessage> readList = null;
            Boolean more = null;
            Cursor cursor = null;
            NotifyMessage message;
            if (load == null || !load) {
                // 未读记录
                try {
                    // Unread rows: group and user match, not deleted, ls equal to -10, status not
                    // "4", newest first, capped at 200 rows.
                    cursor = cr.query(uri, columns,
                            "gNo=? AND status NOT IN ('d') AND userId=? AND ls=? AND status!=? ",
                            new String[]{groupNumber, currentUserId, String.valueOf(-10), "4"},
                            "cTime DESC LIMIT 200");
                    if (cursor != null && cursor.getCount() > 0) {
                        unreadList = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            message = new NotifyMessage();
                            fillMessage(context, cursor, message);
                            unreadList.add(message);
                        }
                    }
                } finally {
                    ContentHelper.closeCursor(cursor);
                }
                // With a cursor, every read row (ls -11) created at or after it is fetched with no
                // limit, so a reload keeps all rows already paged in. Example: cursor 5000 returns
                // the rows with cTime 9000, 7000 and 5000.
                if (lastCreateTime > 0L) {
                    // 已读记录，从上次加载的时间开始
                    try {
                        cursor = cr.query(uri, columns,
                                "gNo=? AND status NOT IN ('d') AND userId=? AND ls=? AND cTime>=?",
                                new String[]{groupNumber, currentUserId, String.valueOf(-11),
                                        String.valueOf(lastCreateTime)},
                                "cTime DESC");
                        if (cursor != null && cursor.getCount() > 0) {
                            readList = new ArrayList<>();
                            while (cursor.moveToNext()) {
                                message = new NotifyMessage();
                                fillMessage(context, cursor, message);
                                readList.add(message);
                            }
                        }
                    } finally {
                        ContentHelper.closeCursor(cursor);
                    }
                    if (readList != null && !readList.isEmpty()) {
                        try {
                            // More is true when any non-deleted row of the group is older than the
                            // oldest read row; this lookup uses the fragment's listUri field
                            // instead of the uri parameter.
                            cursor = cr.query(listUri, new String[]{"_id"},
                                    "gNo=? AND status NOT IN ('d') AND userId=? AND cTime<?",
                                    new String[]{groupNumber, currentUserId,
                                            String.valueOf(readList.get(readList.size() - 1).getCreateTime())},
                                    "_id ASC LIMIT 1");
                            more = ContentHelper.hasData(cursor);
                        } finally {
                            ContentHelper.closeCursor(cursor);
                        }
                    }
                } else if (Utility.isEmpty((Collection<?>) unreadList)) {
                    try {
                        cursor = cr.query(uri, columns,
                                "gNo=? AND status NOT IN ('d') AND userId=? AND (ls =? OR status=?) ",
                                new String[]{groupNumber, currentUserId, String.valueOf(-11), "4"},
                                "cTime DESC LIMIT 21");
                        if (cursor != null && cursor.getCount() > 0) {
                            readList = new ArrayList<>();
                            int count = 0;
                            while (cursor.moveToNext()) {
                                // 存在第21条时表示还有更多
                                if (count++ == 20) {
                                    more = true;
                                    break;
                                }
                                message = new NotifyMessage();
                                fillMessage(context, cursor, message);
                                readList.add(message);
                            }
                        }
                    } finally {
                        ContentHelper.closeCursor(cursor);
                    }
                } else {
                    try {
                        cursor = cr.query(listUri, new String[]{"_id"},
                                "gNo=? AND status NOT IN ('d') AND userId=? AND ls=?",
                                new String[]{groupNumber, currentUserId, String.valueOf(-11)}, "_id ASC LIMIT 1");
                        more = ContentHelper.hasData(cursor);
                    } finally {
                        ContentHelper.closeCursor(cursor);
                    }
                }
            } else {
                // Load-more: rows older than the cursor, regardless of ls, or read rows (ls -11)
                // when the cursor is 0. Same 21-row read as the first page, keeping 20.
                if (lastCreateTime > 0L) {
                    selection = "gNo=? AND status NOT IN ('d') AND userId=? AND cTime<?";
                    selectionArgs = new String[]{groupNumber, currentUserId, String.valueOf(lastCreateTime)};
                } else {
                    selection = "gNo=? AND status NOT IN ('d') AND userId=? AND ls=?";
                    selectionArgs = new String[]{groupNumber, currentUserId, String.valueOf(-11)};
                }
                try {
                    cursor = cr.query(uri, columns,
                            selection, selectionArgs,
                            "cTime DESC LIMIT 21");
                    if (cursor != null && cursor.getCount() > 0) {
                        readList = new ArrayList<>();
                        int count = 0;
                        while (cursor.moveToNext()) {
                            // 存在第21条时表示还有更多
                            if (count++ == 20) {
                                more = true;
                                break;
                            }
                            message = new NotifyMessage();
                            fillMessage(context, cursor, message);
                            readList.add(message);
                        }
                    }
                } finally {
                    ContentHelper.closeCursor(cursor);
                }
            }

            NotifyListData listData = new NotifyListData();
            // more and load may still be null at this point; orFalse is applied before they are
            // unboxed.
            listData.setHasMore(NumberUtils.orFalse(more).booleanValue());
            listData.setLoadMore(NumberUtils.orFalse(load).booleanValue());
            listData.setUnreadList(unreadList);
            listData.setPagedList(readList);
            return listData;
        }

        @Override
        protected void onPostExecute(NotifyListData result) {
            if (!isAdded()) {
                if (result != null) {
                    result.clear();
                }
                return;
            }
            applyLoadResult(result);
        }

        @Override
        protected void onCancelled(NotifyListData result) {
            if (result != null) {
                result.clear();
            }
        }

        /**
         * Copies one cursor row into the message by column index. Content goes through
         * parseContent and, when not null, has its image tags replaced with the media_image
         * string; the time is read as a long into createTimeLong.
         */
        private void fillMessage(final Context context, Cursor cursor, NotifyMessage message) {
            message.setTitle(cursor.getString(0));
            String content = Utility.parseContent(cursor.getString(1));
            message.setContent(content != null
                    ? Utility.replaceImageTag(content, context.getString(R.string.media_image)) : content);
            message.setFromUserName(cursor.getString(2));
            message.setFromUserAvatar(cursor.getString(3));
            message.createTimeLong = cursor.getLong(4);
            message.setMsgId(cursor.getString(5));
            message.setParentMsgId(cursor.getString(6));
            message.setExtension(cursor.getString(7));
            message.setFromUserId(cursor.getString(8));
            message.setEventType(cursor.getString(9));
            message.msgType = cursor.getString(10);
            message.status = cursor.getString(11);
        }
    }
}
