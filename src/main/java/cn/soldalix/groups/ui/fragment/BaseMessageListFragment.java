package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageLoaderHelper;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.MessageAdapter;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

import java.util.ArrayList;

/**
 * A list of message cards (MessageAdapter, whose card actions are BaseMessageFragment's) that the
 * local store keeps and a loader (MessageListLoader, loader id 1) reads back, under a pull-to-refresh
 * list (MGSwipeRefreshListView). A subclass names where its messages are kept (getCategoryUri), builds
 * the loader (onCreateLoader) and asks the server for pages (refreshFromServer, onLoadMore); what the
 * server sends is kept by the logic classes and comes back through the loader.
 */
public abstract class BaseMessageListFragment extends BaseMessageFragment implements
        LoaderManager.LoaderCallbacks<Object>, MGSwipeRefreshListView.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener, MessageLoaderHelper.MessageResultListener,
        MessageLoaderHelper.GroupResultListener, MessageLoaderHelper.HandledResultListener {

    /** Whether the list is the one shown (a tab that is visible): only then it follows the store. */
    protected final ListHelper listHelper = new ListHelper();

    protected MGSwipeRefreshListView refreshListView;

    protected MessageAdapter adapter;

    /** The messages shown, as the loader read them last; swapped under dataLock. */
    protected ArrayList<MessageModel> messages;

    protected final Object dataLock = new Object();

    /** Runs handleMessage on the main thread. */
    protected Handler handler;

    protected MessageService messageManager;

    /** An extra condition the loader adds to its selection (none: null). */
    protected String extraSelection;

    /** Where the list stood when it was left, restored when the messages come back. */
    protected ScrollState scrollState;

    /** What a tap on a card goes to: this fragment's onClick, which opens the card (onItemClick). */
    protected View.OnClickListener itemActionListener;

    /** The reply input under the list, while a subclass shows one. */
    protected InputPanel inputPanel;

    /** The card menu while it is shown. */
    protected PopupWindow popupMenu;

    /** The uri the list's messages are kept in (the loader reads it). */
    public abstract Uri getCategoryUri();

    /** Asks the server for the newest messages. */
    protected abstract void refreshFromServer();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the list's requests are sent from several places; their replies come on the http thread
        ensureHandler();
        messageManager = MessageService.getInstance(getAppContext());
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                return isAdded() && BaseMessageListFragment.this.handleMessage(msg);
            }
        });
        itemActionListener = this;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = hasCustomLayout() ? getLayoutId()
                : hasTitleBar() ? R.layout.pref_pull_list_view : R.layout.pref_not_title_pull_list_view;
        return inflater.inflate(layout, container, false);
    }

    /** The screen's layout when hasCustomLayout(); it holds the list as R.id.refresh_list or R.id.pull_list. */
    protected int getLayoutId() {
        return R.layout.pref_pull_list_view;
    }

    protected boolean hasTitleBar() {
        return true;
    }

    protected boolean hasCustomLayout() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshListView = (MGSwipeRefreshListView) view.findViewById(R.id.refresh_list);
        if (refreshListView == null) {
            refreshListView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        }
        setupListView();
        setupAdapter();
        View emptyView = view.findViewById(R.id.empty_view);
        if (emptyView != null) {
            refreshListView.getRefreshableView().setEmptyView(emptyView);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEmptyViewClick(v);
                }
            });
        }
    }

    /** The list: pull-down refreshes, load-more waits until a page says there is more. */
    protected void setupListView() {
        refreshListView.setOnRefreshListener(this);
        refreshListView.setCanLoadMore(false);
        refreshListView.getRefreshableView().setOnItemClickListener(this);
    }

    /** The card adapter of the list's type (getListType). */
    protected void setupAdapter() {
        adapter = new MessageAdapter(getActivity(), this, String.valueOf(getListType()));
        refreshListView.getRefreshableView().setAdapter(adapter);
    }

    /** Starts the list's loader (id 1), which onCreateLoader builds. */
    protected void initLoader() {
        getLoaderManager().initLoader(1, null, this);
    }

    /** Shows what is kept: the list's loader starts. */
    protected void loadMessages() {
        initLoader();
    }

    /** Asks the server for the first (newest) page. */
    protected void requestFirstPage() {
        refreshFromServer();
    }

    /**
     * A page of a search came back (MessageService keeps its messages before this runs): the loader
     * reads again. True: the caller finishes the loading itself.
     */
    protected boolean handleListResponse(MessageService.ListRequest request, MessageListResp resp) {
        Loader<Object> loader = getLoaderManager().getLoader(1);
        if (loader != null) {
            loader.onContentChanged();
        }
        return true;
    }

    /** Whether the list searches (a keyword) rather than lists. */
    protected boolean isSearchEnabled() {
        return false;
    }

    /** The kind of list, as the cards (MessageAdapter) and the server's paging read it. */
    protected int getListType() {
        return 0;
    }

    /** The account kind the list's messages belong to (0: groups), as the loader filters them. */
    protected int getAccountType() {
        return 0;
    }

    protected boolean showTopMessages() {
        return true;
    }

    protected boolean showDrafts() {
        return false;
    }

    protected boolean showReplies() {
        return true;
    }

    /** Whether a pull-down asks the server; off, the list only shows what is kept. */
    protected boolean canRefresh() {
        return true;
    }

    /** A progress dialog with the text res, which the user may cancel. */
    public void showProgressDialog(int res) {
        showProgressDialog(res, true);
    }

    /** Where the logic classes are asked from: the application's context. */
    protected Context getRequestQueue() {
        return getAppContext();
    }

    protected MessageService getMessageManager() {
        return messageManager;
    }

    @Override
    protected MessageService getMessageService() {
        return messageManager;
    }

    @Override
    protected Uri getNotifyUri() {
        return getCategoryUri();
    }

    /** Where the list's messages were written: a list of the store (0). */
    @Override
    protected int getSourceType() {
        return 0;
    }

    /** Empties the list (a new category or keyword follows). */
    protected void clearList() {
        synchronized (dataLock) {
            messages = null;
            scrollState = null;
            if (adapter != null) {
                adapter.setData(null);
            }
        }
    }

    /** Called before a pull-down asks the server. */
    protected void onPreRefresh() {
    }

    /** A tap on the empty list asks again. */
    protected void onEmptyViewClick(View view) {
        if (canRefresh()) {
            refreshListView.setRefreshing(true);
            onRefresh(refreshListView);
        }
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        onPreRefresh();
        refreshFromServer();
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        getLoadMoreFooter().hide();
    }

    @Override
    public void onRefreshStateChanged(MGSwipeRefreshListView view, boolean refreshing, MGSwipeRefreshListView.State state) {
    }

    /** The "loading more" row under the list. */
    protected LoadMoreFooter getLoadMoreFooter() {
        return new LoadMoreFooter(refreshListView);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        throw new IllegalStateException(getClass().getName() + " builds no loader " + id);
    }

    /** The loader's messages replace those shown; the list goes back to where it stood. */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        @SuppressWarnings("unchecked")
        ArrayList<MessageModel> loaded = (ArrayList<MessageModel>) data;
        synchronized (dataLock) {
            ArrayList<MessageModel> old = messages;
            messages = loaded;
            adapter.setData(messages);
            adapter.notifyDataSetChanged();
            onMessagesReplaced(old);
            restoreScrollState(messages, scrollState);
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        synchronized (dataLock) {
            messages = null;
            if (adapter != null) {
                adapter.setData(null);
            }
        }
    }

    /** Called after the list took new messages; old is what it showed before (or null). */
    protected void onMessagesReplaced(ArrayList<MessageModel> old) {
    }

    /** Scrolls back to where the list stood when it was left, once, when there is something to show. */
    protected void restoreScrollState(ArrayList<MessageModel> list, ScrollState state) {
        if (state == null || list == null || list.isEmpty()) {
            return;
        }
        ListView listView = refreshListView.getRefreshableView();
        listView.setSelectionFromTop(Math.min(state.position, list.size() - 1), state.top);
        scrollState = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refreshListView != null) {
            ListView listView = refreshListView.getRefreshableView();
            View first = listView.getChildAt(0);
            scrollState = new ScrollState(listView.getFirstVisiblePosition(), first == null ? 0 : first.getTop());
        }
    }

    // The states, members and pins of a batch are read into the models the list already holds:
    // the cards are drawn again.
    @Override
    public void onMessageResult(ArrayList<MessageModel> result) {
        redrawCards();
    }

    @Override
    public void onGroupResult(ArrayList<MessageModel> result) {
        redrawCards();
    }

    @Override
    public void onHandledResult(ArrayList<MessageModel> result) {
        redrawCards();
    }

    private void redrawCards() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && listHelper.isActive()) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /** Messages to this fragment's handler; true when handled. */
    protected boolean handleMessage(android.os.Message msg) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof MessageModel) {
            view.setTag(item);
            onItemClick(view);
        }
    }

    /** A card (tagged with its message) opens the message's detail. */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof MessageModel) {
            onItemClick(v);
        }
    }

    /** The detail page of item, in the group it was sent to. */
    public Intent createDetailIntent(MessageModel item) {
        ContentHelper.ContentRecord group = buildLocalContentItem(null, item);
        return NormalActivity.createMessageDetailIntent(getActivity(),
                group == null ? null : group.getGroupId(), item.getGroupNumber(),
                group == null ? null : group.getGroupType(), group == null ? null : group.getGroupName(),
                item.getMsgId(), false, getCategoryUri(), false);
    }

    /** The group a kept message was sent to, as the store keeps it; null when it is not kept. */
    protected ContentHelper.ContentRecord buildLocalContentItem(String imageResource, MessageModel item) {
        return findContentByMessage(item.getGroupNumber(), item);
    }

    /** The group a message of a server reply was sent to, as the store keeps it; null when it is not kept. */
    protected ContentHelper.ContentRecord buildContentItem(String resp, Message item) {
        return findContent(item.getGroupNumber(), item);
    }

    @Override
    public void onResume() {
        super.onResume();
        listHelper.setActive(!isHidden());
        synchronized (dataLock) {
            if (adapter != null && !adapter.isEmpty()) {
                scrollState = null;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        listHelper.setActive(!hidden);
    }

    @Override
    public void onDestroyView() {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /** Whether the list is the one shown; a hidden list does not redraw for the store's changes. */
    public static class ListHelper {
        private boolean active;

        public void setActive(boolean active) {
            this.active = active;
        }

        public boolean isActive() {
            return active;
        }
    }

    /** The first visible row of the list and its offset from the top. */
    public static class ScrollState {
        final int position;
        final int top;

        public ScrollState(int position, int top) {
            this.position = position;
            this.top = top;
        }
    }

    /** The "loading more" row of a list. */
    public static class LoadMoreFooter {
        private final MGSwipeRefreshListView list;

        LoadMoreFooter(MGSwipeRefreshListView list) {
            this.list = list;
        }

        public boolean isLoading() {
            return list.isLoadingMore();
        }

        public void hide() {
            list.onLoadComplete();
        }
    }

    /** A reply input under a list; hiding it also hides the keyboard. */
    public static class InputPanel extends FrameLayout {
        public InputPanel(Context context) {
            super(context);
        }

        public void hide() {
            setVisibility(View.GONE);
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }
}
