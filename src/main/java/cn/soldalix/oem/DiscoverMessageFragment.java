/*
 * Shows a feed of discovery messages split into category tabs, backed by a local loader (id 1) and
 * refreshed page by page from the server. Categories come first from a cache, then from a network
 * request; building the tabs selects the first one, and each selection resets the list, loads
 * cached rows at once and may start a "down" refresh. Server responses reach handleResponse, which
 * drops any whose sequence number is not the current requestSeq. For message lists it passes the
 * result to handleMessageResult, which moves the loader's anchor and reloads it, or chains a
 * further "up" request. requestSeq, pendingCall, totalCount and remoteState are the state shared
 * along this path.
 */
package cn.soldalix.oem;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageLoaderHelper;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.message.MessageListLoader;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.BaseMessageListFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.AnimatorEndListener;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.DensityUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.util.DisplayUtils;

import com.app.hubert.guide.model.HighLight;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

@FragmentName("DiscoverMessageFragment")
public class DiscoverMessageFragment extends BaseMessageListFragment implements TabLayout.OnTabSelectedListener {
    protected TabLayout tabLayout;
    /**
     * Tab data from the last setupTabs call; each tab's tag points at one of these objects.
     */
    protected ArrayList<CategoryResp.Category> categories;
    /**
     * Compared by reference in selectCategory, so the same category from a fresh response is a
     * different instance and counts as a new selection.
     */
    protected CategoryResp.Category selectedCategory;
    protected Uri categoryUri;
    /**
     * Kept so onCreateLoader hands back this instance instead of building a new one;
     * selectCategory clears it to force a rebuild for the new category.
     */
    protected MessageListLoader.UriFilteredLoader messageLoader;
    /**
     * Only ever reset to zero in this class; a positive value makes an empty server result reload
     * the loader.
     */
    protected int newMessageCount;
    /**
     * Null until the first successful list response, where a missing total becomes 0; it is also
     * passed as the response type for older-page requests.
     */
    protected Integer totalCount;
    /**
     * State flag from the last list response, compared with the NO_MORE and MORE answer flags to
     * decide whether paging may continue.
     */
    protected Integer remoteState;
    protected Call<MessageListResp> pendingCall;
    /**
     * Incremented before every list request and on every category switch; a response whose stored
     * seq differs is treated as outdated and ignored.
     */
    protected int requestSeq;
    private View progressView;
    private View newCountNotifyView;
    private TextView newCountText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a tab layout the listener and padding setup is skipped, and so is category
        // loading in onActivityCreated.
        listHelper.setActive(true);
        progressView = view.findViewById(R.id.discover_progress_view);
        tabLayout = (TabLayout) view.findViewById(R.id.group_tab_layout);
        if (null != tabLayout) {
            tabLayout.addOnTabSelectedListener(this);
            view.findViewById(R.id.tab_layout_root).setPadding(0, 0, DisplayUtils.dp2px(getActivity(), 5.0F), DisplayUtils.dp2px(getActivity(), 12.0F));
            view.findViewById(R.id.search_icon).setOnClickListener(this);
        }
        newCountNotifyView = view.findViewById(R.id.new_count_notify_view);
        if (newCountNotifyView != null) {
            newCountText = (TextView) newCountNotifyView.findViewById(R.id.new_count_notify);
        }
        UIAction.setupListView(refreshListView.getRefreshableView(), getActivity(), null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != tabLayout) {
            showProgressDialog(R.string.loading_data);
            // The work is posted so it runs after the tab layout is attached. Cached categories
            // fill the tabs before the network request, and initLoader runs last so onCreateLoader
            // can see the category those tabs selected.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Reads the category list cached under the "course_tag_list" key for this
                    // user; a missing cache yields null and leaves the tabs untouched.
                    CategoryResp resp = Utility.readCache(getContext(), getUserId(), CategoryManager.buildCacheKey(getUserId(),
                            "course_tag_list", "", ""), CategoryResp.class);
                    onCategoriesLoaded(resp);
                    hideProgressDialog();
                    // The weak-reference listener routes the reply to handleResponse under request
                    // id 2847.
                    new CategoryManager(getRequestQueue())
                            .loadCategories(new WeakRefResponseListener(DiscoverMessageFragment.this));

                    initLoader();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.discover_message_fragment;
    }

    /**
     * A null response is ignored, so tabs built from the cache stay in place when nothing new
     * arrives.
     */
    private void onCategoriesLoaded(CategoryResp resp) {
        if (null == resp) {
            return;
        }

        setupTabs(resp.tags);
    }

    @Override
    protected void onPreRefresh() {

    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected boolean hasCustomLayout() {
        return true;
    }

    /**
     * A positive count cancels any pending hide message and restarts the fade, so a newer count
     * gets its own display time. Null or zero hides the banner at once, without animation.
     */
    private void updateNewCountNotify(Integer newCount) {
        if (newCountNotifyView == null) return;
        if (newCount != null && newCount > 0) {
            handler.removeMessages(MSG_HIDE_NEW_COUNT);
            newCountNotifyView.clearAnimation();
            String text = this.getString(R.string.main_new_notify_recommend_count_fmt, newCount);
            newCountText.setText(text);
            newCountNotifyView.setVisibility(View.VISIBLE);
            // Fade-in over 400 ms; when it ends, MSG_HIDE_NEW_COUNT is posted 1000 ms later and
            // hideNewCountNotify fades out over another 400 ms, so the banner shows for about 1.8
            // s in all.
            ObjectAnimator a = ObjectAnimator.ofFloat(newCountNotifyView, "alpha", new float[]{0f, 1.0f});
            AnimatorSet set = new AnimatorSet();
            //设置多个动画同时执行
            set.playTogether(a);

            set.setDuration(400);
            set.addListener(new AnimatorEndListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    newCountNotifyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    handler.sendEmptyMessageDelayed(MSG_HIDE_NEW_COUNT, 1000);
                }
            });
            set.start();
        } else {
            newCountNotifyView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from handleMessage when MSG_HIDE_NEW_COUNT fires; the view is set to GONE only after
     * the fade finishes.
     */
    public void hideNewCountNotify() {
        final ObjectAnimator a = ObjectAnimator.ofFloat(newCountNotifyView, "alpha", new float[]{1.0f, 0f});
        AnimatorSet set = new AnimatorSet();
        //设置多个动画同时执行
        set.playTogether(a);
        set.setDuration(400);
        set.addListener(new AnimatorEndListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                newCountNotifyView.clearAnimation();
                newCountNotifyView.setVisibility(View.GONE);
            }
        });
        set.start();
    }

    /**
     * Same instance means nothing to do. Otherwise the in-flight call is cancelled and requestSeq
     * bumped, so a late reply for the old category fails the seq check in handleResponse.
     */
    private void selectCategory(CategoryResp.Category category) {
        if (selectedCategory == category) {
            return;
        }

        if (null != pendingCall) {
            pendingCall.cancel();
        }
        ++requestSeq;

        clearList();
        selectedCategory = category;
        if (null != inputPanel && inputPanel.getVisibility() == View.VISIBLE) {
            inputPanel.hide();
        }

        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }

        // Paging stays off until the cached rows for the new category are known; it is turned back
        // on below when the cache is not empty.
        refreshListView.setCanLoadMore(false);
        refreshListView.resetState();

        categoryUri = MessageService.buildCategoryUri(category.getId());
        // Clearing the field first makes onCreateLoader build a fresh loader filtered by the new
        // category instead of returning the old one.
        messageLoader = null;
        messageLoader = (MessageListLoader.UriFilteredLoader) onCreateLoader(1, null);
        // Runs the loader's query synchronously on this thread to get the cached rows right away;
        // setCachedData stores them on the loader before the loader manager restarts id 1 with
        // this same instance.
        ArrayList<MessageModel> result = messageLoader.loadInBackground();
        messageLoader.setCachedData(result);
        getLoaderManager().restartLoader(1, null, this);

        // A synthetic ACTION_CANCEL ends any touch or scroll gesture already in progress on the
        // list before it jumps back to the first row.
        refreshListView.getRefreshableView().dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
        refreshListView.getRefreshableView().setSelection(0);

        // With no cached rows, the list either waits for a pull to refresh or asks the server
        // directly. When rows exist, the progress view is hidden and paging is enabled.
        if (Utility.isEmpty((Collection<?>) result)) {
            refreshListView.setCanRefresh(canRefresh());
            if (canRefresh()) {
                refreshListView.setRefreshing(false);
            } else {
                refreshFromServer();
            }
        } else {
            progressView.setVisibility(View.GONE);
            refreshListView.setCanLoadMore(true);
        }
    }

    private boolean isLocalOnly() {
        return false;
    }

    /**
     * Message type codes that limit both the loader's query and queryMessageIdByTime to the same
     * set of rows.
     */
    protected String[] getMessageTypeCodes() {
        return new String[]{"1035", "1023", "1024", "1025",
                "1026", "1027", "1028", "1041",
                "8000", "1060", "1182", "1187",
                "120801", "1193", "1076",
                "1108", "1067", "1090", "1091", "1130",
                "1157", "1168", "1132", "1194", "1191",
                "120601", "120602", "1198",
                "115001", "125501", "128301", "125701", "129001"};
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tag was set to the Category in setupTabs.
        CategoryResp.Category category = (CategoryResp.Category) tab.getTag();
        selectCategory(category);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        final int id = v.getId();
        if (R.id.search_icon == id) {
            intent = SearchDiscoverMessageFragment.newIntent(getActivity());
        } else if (R.id.expand_layout == id || R.id.expand_text == id) {
            if (v.getId() == R.id.expand_text) {
                v = (View) v.getParent();
            }
            v = (View) v.getTag();
            if (null == v) {
                return;
            }
            int position = refreshListView.getRefreshableView().getPositionForView(v);
            // getPositionForView returns a negative value when the view is not currently part of
            // the list, so nothing opens.
            if (position < 0) {
                return;
            }
            MessageModel message = (MessageModel) refreshListView.getRefreshableView().getItemAtPosition(position);
            if (null == message) {
                return;
            }
            intent = createDetailIntent(message);
        } else {
            // Any other click, such as list item actions handled by the base class, is delegated
            // and no intent is started here.
            super.onClick(v);
            return;
        }

        startActivity(intent);
    }

    @Override
    protected void onEmptyViewClick(View view) {

    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {

        // Returning the stored loader lets selectCategory pre-fill it with cached data before
        // restartLoader asks for it.
        if (messageLoader != null) {
            return messageLoader;
        }
        // With no category selected yet, the loader is built with a null category id.
        Long categoryId = null;
        if (selectedCategory != null) {
            categoryId = selectedCategory.getId();
        }
        MessageListLoader.UriFilteredLoader loader = new MessageListLoader.UriFilteredLoader(getActivity(), null, null, getUserId(), isFooterEnabled(), shouldCacheMessages(), showTopMessages(), showDrafts(), showReplies(), categoryId);
        loader.setPreload(false);
        // These casts require the base fragment to implement the three loader listener interfaces;
        // the loader reports its results through them.
        loader.setMessageResultListener((MessageLoaderHelper.MessageResultListener) this);
        loader.setGroupResultListener((MessageLoaderHelper.GroupResultListener) this);
        loader.setHandledResultListener((MessageLoaderHelper.HandledResultListener) this);
        int signature = getAccountType();
        loader.setAccountType(signature);
        loader.setMessageTypes(getMessageTypeCodes());
        loader.setExtraSelection(extraSelection);
        return loader;
    }

    @Override
    protected ContentHelper.ContentRecord buildLocalContentItem(String imageResource, MessageModel item) {
        // When the base class builds no record, a minimal one is made from the item's group logo,
        // course, group id and name.
        ContentHelper.ContentRecord record = super.buildLocalContentItem(imageResource, item);
        if (null == record) {
            record = new ContentHelper.ContentRecord();
            record.setGroupLogo(item.getGroupLogo());
            record.setCourseId(item.getCourseId());
            record.setGroupId(item.getGroupId());
            record.setGroupName(item.getGroupName());
        }
        return record;
    }

    @Override
    public void onLoadFinished(Loader loader, final Object data) {
        if (loader.getId() == 1) {
            synchronized (dataLock) {
                // The loaded list is passed through an Observable so the swap happens on the main
                // thread. The lock is held only while subscribing, and accept itself runs later,
                // outside it.
                addDisposable(io.reactivex.Observable.<ArrayList<MessageModel>>fromArray(new ArrayList[]{(ArrayList) data})
                        .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ArrayList<MessageModel>>() {
                            @Override
                            public void accept(ArrayList<MessageModel> data) {
                                // The previous list is handed to onMessagesReplaced after the
                                // adapter switches, and the saved scroll position is then restored
                                // against the new list.
                                ArrayList<MessageModel> old = messages;
                                messages = data;
                                adapter.setData(messages);
                                adapter.setOnItemActionListener(itemActionListener);
                                adapter.notifyDataSetChanged();
                                onMessagesReplaced(old);
                                restoreScrollState(messages, scrollState);

                                showGuideIfNeeded();
                            }
                        }));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        // getListType returns 12 here, so this check is skipped and loadMore always runs. A
        // subclass returning 1 instead stops paging unless the server reported a positive total
        // and the MORE state.
        if (getListType() == 1) {
            if (null == totalCount || totalCount <= 0 ||
                    null == remoteState || !remoteState.equals(Constants.AnswerFlags.MORE)) {
                if (getLoadMoreFooter().isLoading()) {
                    getLoadMoreFooter().hide();
                }
                return;
            }
        }
        loadMore();
    }

    @Override
    public void onRefreshStateChanged(MGSwipeRefreshListView view, boolean refreshing, MGSwipeRefreshListView.State state) {

    }

    @Override
    protected void onItemClick(View view) {
        MessageModel item = (MessageModel) view.getTag();
        if (null == item) {
            return;
        }

        Intent intent = createDetailIntent(item);
        if (null != intent) {
            startActivity(intent);
        }
    }

    protected boolean isFooterEnabled() {
        return true;
    }

    protected boolean shouldCacheMessages() {
        return true;
    }

    /**
     * Returns true only for a "down" result whose remote state is NO_MORE, and then stops
     * refreshing and disables paging. Callers negate the result, so a true here makes
     * handleMessageResult report the response as already handled.
     */
    protected boolean handleUnreadHint(String subType, int count, List<Message> datas) {
        if (isLocalOnly() || !"down".equals(subType) ||
                null == remoteState || !remoteState.equals(Constants.AnswerFlags.NO_MORE)) {
            return false;
        }

        if (getListType() != 3 && (null == remoteState || !remoteState.equals(Constants.AnswerFlags.NO_MORE))) {
            return false;
        }

        finishLoading("down".equals(subType));
        refreshListView.setCanLoadMore(false);
        return true;
    }

    /**
     * Finds the start time for an older page. It scans from the end for the last row whose item
     * type is not -12, -13 or -14, and stops at the first such row whether or not its time is
     * positive.
     */
    protected void loadMore() {
        String createTime = null;
        if (messages != null && !messages.isEmpty()) {
            int last = messages.size() - 1;
            for (int i = last; i >= 0; i--) {
                MessageModel m = messages.get(i);
                int type = m.getItemType();
                if (type == -13 || type == -12 || type == -14) {
                    continue;
                }
                long ts = m.getCreateTime();
                if (ts > 0L) {
                    // Example: for rows [A(time 100), B(type -13)], B is skipped and A's time 100
                    // is used. If A's time were 0, the scan would still stop and the fallback
                    // below would use B's time.
                    createTime = DateUtils.formatTime(getActivity(), ts);
                }
                break;
            }
            if (null == createTime) {
                int index = last;     //加载更多
                MessageModel m = messages.get(index);
                createTime = DateUtils.formatTime(getActivity(), m.getCreateTime());
            }
        }
        // A null or empty list gives no start time, so no request is sent.
        if (null == createTime) {
            return;
        }
        GetMessageListOptions options = new GetMessageListOptions();
        options.setDirection("up");
        options.setStartTime(createTime);
        requestOlderMessages(options);
    }

    @Override
    public Uri getCategoryUri() {
        return categoryUri;
    }

    @Override
    protected ContentHelper.ContentRecord buildContentItem(String resp, Message item) {
        ContentHelper.ContentRecord record = super.buildContentItem(resp, item);
        if (null == record) {
            record = new ContentHelper.ContentRecord();
            record.setGroupLogo(item.getGroupLogo());
            record.setCourseId(item.getCourseId());
            record.setGroupId(item.getGroupId());
            record.setGroupName(item.getGroupName());
        }

        return record;
    }

    /**
     * Finds the local message id nearest the given time for this category and message types; the
     * group name argument is passed as null.
     */
    protected long queryMessageIdByTime(Date time, String groupId) {
        String gn = null;
        return MessageLoaderHelper.queryMessageId(getActivity(),
                getCategoryUri(), groupId, gn, time.getTime(), getUserId(),
                getAccountType(), getMessageTypeCodes());
    }

    protected void applyGroupOptions(GetMessageListOptions options) {
        options.setGroupNumber(groupNumber);
        options.setGroupKey("groupId");
    }

    protected void applyGroupOptionsForLoadMore(GetMessageListOptions options) {
        options.setGroupNumber(groupNumber);
        options.setGroupKey("groupId");
    }

    /**
     * A refresh asks for the "down" direction with no start time, using response type 1.
     */
    @Override
    protected void refreshFromServer() {
        GetMessageListOptions options = new GetMessageListOptions();
        options.setDirection("down");
        refreshMessages(options);
    }

    protected void refreshMessages(GetMessageListOptions options) {
        applyGroupOptions(options);

        // Only one list call is kept in flight; cancelling it together with the seq bump in
        // requestMessages makes any reply that still arrives be dropped.
        if (null != pendingCall) {
            pendingCall.cancel();
        }
        requestMessages(options, Integer.valueOf(1));
    }

    /**
     * Needs selectedCategory to be set, since its value is read unconditionally. The returned call
     * is kept so the next request or category switch can cancel it.
     */
    protected void requestMessages(GetMessageListOptions options, Integer responseType) {
        ++requestSeq;
        pendingCall = messageManager.getMessageList(options, requestSeq, selectedCategory.getValue(), getUserId(), responseType, getCategoryUri(), new WeakRefResponseListener(this));
    }

    protected void requestOlderMessages(GetMessageListOptions options) {
        applyGroupOptionsForLoadMore(options);

        if (null != pendingCall) {
            pendingCall.cancel();
        }
        // The last reported total is passed as the response type; before any list response arrives
        // it is null.
        requestMessages(options, totalCount);
    }

    /**
     * Asks loader 1, if it exists, to reload its query after the local data changed.
     */
    protected void reloadLoader() {
        Loader loader = getLoaderManager().getLoader(1);
        if (null != loader) {
            loader.onContentChanged();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies arriving after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();
        if (requestId == 1087) {
            // message list
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            MessageService.RequestData request = (MessageService.RequestData) requestInfo.getData();
            if (request.getSeq() != requestSeq) {
                // response of an outdated request
                return;
            }
            MessageListResp data = (MessageListResp) response.getData();
            String subType = request.getMessage().getExtensionType();
            // Only code 1 updates totalCount and remoteState. When handleMessageResult returns
            // false, the loading state was already settled or a follow-up request was started, so
            // only the paging flags are set here.
            if (data != null && data.getCode() == 1) {
                totalCount = data.getTotal() == null ? 0 : data.getTotal().intValue();
                remoteState = data.getState();
                if (response.getBusinessCode() == 1 && !handleMessageResult(request, data)) {
                    if (!Utility.isEmpty((Collection<?>) data.getMessages())
                            && (remoteState == null || !remoteState.equals(Constants.AnswerFlags.NO_MORE))) {
                        refreshListView.setCanLoadMore(true);
                        return;
                    }
                    refreshListView.setCanLoadMore(false);
                    // An empty "down" result leaves the no-more footer untouched; only results
                    // with messages, or "up" results, mark the end of the list.
                    if ("down".equals(subType) && (data.getMessages() == null || data.getMessages().isEmpty())) {
                        return;
                    }
                    refreshListView.setNoMore(null);
                    return;
                }
            }
            // Any other outcome (error code, null data, business code not 1, or
            // handleMessageResult returning true) ends loading here. A "down" reply with messages
            // first shows the new-count banner with their number.
            if (data != null && "down".equals(subType) && Utility.isNotEmpty((Collection<?>) data.getMessages())) {
                updateNewCountNotify(Integer.valueOf(data.getMessages().size()));
            }
            finishLoading("down".equals(subType));
            if (data != null && !Utility.isEmpty((Collection<?>) data.getMessages())
                    && (remoteState == null || !remoteState.equals(Constants.AnswerFlags.NO_MORE))) {
                refreshListView.setCanLoadMore(true);
                return;
            }
            refreshListView.setCanLoadMore(false);
            refreshListView.setNoMore(null);
        } else if (requestId == 2847) {
            // category list
            onCategoriesLoaded((CategoryResp) response.getData());
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * Returns false when loading was already finished (finishWithoutData or handleUnreadHint) or
     * an older page was requested. It returns true when the caller should finish loading itself.
     */
    protected boolean handleMessageResult(MessageService.RequestData request, MessageListResp data) {
        List<Message> datas = data.getMessages();
        Message param = request.getMessage();
        String subType = param.getExtensionType();
        boolean isDown = "down".equals(subType);
        // An empty list from the network ends loading through finishWithoutData.
        if (datas == null || datas.isEmpty()) {
            if (!isLocalOnly()) {
                //处理从网络返回的空数据
                return finishWithoutData(subType);
            }

            Loader loader = getLoaderManager().getLoader(1);
            if (null == loader) {
                return true;
            }

            MessageListLoader mll = (MessageListLoader) loader;
            if (isDown) {
                mll.setAnchor(null, -1L);
            } else {
                Date date = DateUtils.parseTime(getActivity(), param.getCreateTime());
                if (null == date) {
                    return true;
                }
                long id = queryMessageIdByTime(date, groupNumber);
                if (id < 0) {
                    //处理返回数据为空且本地无数据的情况
                    return finishWithoutData(subType);
                }
                mll.setAnchor(null, id);
            }

            mll.onContentChanged();
            return true;
        }

        List<String> gIds = null;
        String startDate = null;
        Long endId = null;
        int success = 0;
        boolean allNew = true;
        boolean haveDelMsg = false;

        // Skips null messages and null ids. Status "d" marks a deletion and is not counted, and
        // any status other than "n" clears allNew. startDate and endId end up holding the last
        // counted message.
        for (Message msg : datas) {
            if (msg == null) {
                continue;
            }

            Long id = msg.getId();
            if (id == null) {
                continue;
            }

            String stat = msg.getStatus();
            if ("d".equals(stat)) {
                haveDelMsg = true;
                allNew = false;
                continue;
            }

            if (!"n".equals(stat)) {
                allNew = false;
            }

            ++success;
            startDate = msg.getCreateTime();
            if (!isDown) {
                if (gIds == null) {
                    gIds = new ArrayList<String>();
                }
                gIds.add(String.valueOf(id));
            }
            endId = id;
        }

        // Nothing usable and no deletions: only a positive newMessageCount triggers a reload
        // before returning.
        if (!haveDelMsg && success < 1) {
            if (newMessageCount > 0) {
                newMessageCount = 0;
                reloadLoader();
            }

            return true;
        }

        // For "up" pages the ids are checked against local storage. Example: 10 ids with 8
        // returned gives 10 - 8 = 2, which is within 2, so the page counts as incomplete; with 6
        // returned the gap is 4 and it does not. Lists of 2 ids or fewer are never incomplete.
        if (gIds != null && !gIds.isEmpty()) {
            List<String> result = ContentHelper.Messages.queryExistingIds(getActivity(),
                    gIds.toArray(new String[gIds.size()]), getUserId());
            boolean incomplete = false;

            if (null != result) {
                if (gIds.size() > 2 && gIds.size() - result.size() <= 2) {
                    incomplete = true;
                }
                result.clear();
            }
            gIds.clear();

            if (incomplete) {
                // The follow-up request starts from the last counted message's time, or from that
                // message's stored time when the server sent none. If neither is available, no
                // request is made and processing continues.
                String start = null;
                if (StringUtils.isEmpty(startDate)) {
                    long ts = ContentHelper.CategoryMessages.queryCreateTime(getActivity(),
                            getCategoryUri(), String.valueOf(endId), getUserId());
                    if (ts > 0L) {
                        start = DateUtils.formatTime(getActivity(), ts);
                    }
                } else {
                    start = startDate;
                }

                if (!StringUtils.isEmpty(start)) {
                    GetMessageListOptions options = new GetMessageListOptions();
                    options.setDirection("up");
                    options.setStartTime(start);
                    requestOlderMessages(options);
                    return false;
                }
            }
        }
        // An all-new "down" page goes straight to the unread-hint check without moving the
        // loader's anchor.
        if (allNew && isDown) {
            return !handleUnreadHint(subType, success, datas);
        }

        long ts;
        // The anchor time comes from the last counted message. A missing local time just reloads
        // the loader, and an unparsable server time stops here with true.
        if (StringUtils.isEmpty(startDate)) {
            ts = ContentHelper.CategoryMessages.queryCreateTime(getActivity(),
                    getCategoryUri(), String.valueOf(endId), getUserId());
            if (ts < 0L) {
                reloadLoader();
                return true;
            }
        } else {
            Date date = DateUtils.parseTime(getActivity(), startDate);
            if (null == date) {
                return true;
            }
            ts = date.getTime();
        }

        Loader loader = getLoaderManager().getLoader(1);
        if (null == loader) {
            return true;
        }

        MessageListLoader mll = (MessageListLoader) loader;

        // A "down" anchor is applied when there is no list, the list is empty, or the time is not
        // older than the top row. Example: top row at 1000 and ts 900 leaves the anchor unchanged.
        // "Up" results always move the anchor.
        if (isDown) {
            synchronized (dataLock) {
                if (messages == null) {
                    mll.setAnchor(String.valueOf(endId), ts);
                } else {
                    boolean need = true;
                    if (!messages.isEmpty()) {
                        MessageModel lf = messages.get(0);
                        if (ts < lf.getCreateTime()) {
                            need = false;
                        }
                    }
                    if (need) {
                        mll.setAnchor(String.valueOf(endId), ts);
                    }
                }
            }
        } else {
            mll.setAnchor(String.valueOf(endId), ts);
        }

        mll.onContentChanged();
        return !handleUnreadHint(subType, success, datas);
    }

    /**
     * "down" stops refreshing and disables paging, while "up" stops and re-enables paging so the
     * user can retry. Both return false, so the caller treats the response as handled.
     */
    protected boolean finishWithoutData(String subType) {
        if ("down".equals(subType)) {
            finishLoading(true);
            refreshListView.setCanLoadMore(false);
        } else {
            finishLoading(false);
            refreshListView.setCanLoadMore(true);
        }
        return false;
    }

    /**
     * The flag is ignored here; refreshing stops in both cases.
     */
    protected void finishLoading(boolean refresh) {
        refreshListView.stopRefresh();
    }

    @Override
    public Intent createDetailIntent(MessageModel item) {
        // Marks the detail screen as opened from this feed; the base intent must be non-null,
        // since putExtra is called on it directly.
        Intent intent = super.createDetailIntent(item);
        intent.putExtra("is_from_discover", true);
        return intent;
    }

    /**
     * Handler message id that fades out the new-count banner; it is sent 1000 ms after the fade-in
     * and removed when a new count arrives.
     */
    private static final int MSG_HIDE_NEW_COUNT = 10;

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        // A manual pull resets the new-message counter before asking the server.
        newMessageCount = 0;
        refreshFromServer();
    }

    @Override
    protected boolean handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case MSG_HIDE_NEW_COUNT:
                hideNewCountNotify();
                return true;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected int getListType() {
        // Not 1, so onLoadMore skips its total and state check.
        return 12;
    }

    @Override
    protected void setupAdapter() {
        // Cards in this feed show source and category but no group entry.
        super.setupAdapter();
        adapter.setShowGroupEntry(false);
        adapter.setShowSource(true);
        adapter.setShowCategory(true);
        adapter.setDiscoverMode(true);
    }

    /**
     * Only shown when attached, guides are enabled and the list has rows. The 2000 ms delay lets
     * rows be laid out, and the first view with id card_item is highlighted.
     */
    private void showGuideIfNeeded() {
        if (isAdded()) {
            if (!UserInfo.getInstance().guideDisabled) {
                if (Utility.isNotEmpty((Collection<?>) messages)) {
                    refreshListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ListView listView = refreshListView.getRefreshableView();
                            View guideView = listView.findViewById(R.id.card_item);
                            if (guideView == null) {
                                return;
                            }
                            com.app.hubert.guide.model.HighlightOptions.Builder builder = new com.app.hubert.guide.model.HighlightOptions.Builder();
                            builder.setRelativeGuide(new com.app.hubert.guide.model.RelativeGuide(R.layout.discover_guide_layout, Gravity.BOTTOM));
                            com.app.hubert.guide.listener.OnHighlightDrewListener ec = new com.app.hubert.guide.listener.OnHighlightDrewListener() {
                                @Override
                                public void onHighlightDrew(Canvas canvas, RectF rectF) {
                                    // The dashed white rounded border is drawn 5 dp outside the
                                    // highlight area on every side.
                                    int p = DensityUtils.dp2px(getActivity(), 5.0F);
                                    rectF.top = rectF.top - p;
                                    rectF.left = rectF.left - p;
                                    rectF.right = rectF.right + p;
                                    rectF.bottom = rectF.bottom + p;
                                    Paint paint = new Paint();
                                    paint.setColor(Color.WHITE);
                                    paint.setStyle(Paint.Style.STROKE);
                                    paint.setStrokeWidth(1);
                                    paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
                                    canvas.drawRoundRect(rectF, 5, 5, paint);
                                }
                            };
                            builder.setOnHighlightDrewListener(ec);
                            com.app.hubert.guide.model.HighlightOptions leyGuide = builder.build();
                            int[] location = new int[2];
                            // The highlight rectangle uses the card's on-screen position, inset 10
                            // dp from its left and right edges.
                            int p = DensityUtils.dp2px(getActivity(), 10.0F);
                            guideView.getLocationOnScreen(location);
                            int w = guideView.getWidth();
                            int h = guideView.getHeight();
                            com.app.hubert.guide.core.Builder builder1 = com.app.hubert.guide.NewbieGuide.with(getActivity());
                            builder1.setLabel("DiscoverMessageFragment");
                            com.app.hubert.guide.model.GuidePage lightConf = com.app.hubert.guide.model.GuidePage.newInstance();
                            lightConf.addHighLight(new RectF(location[0] + p, location[1], location[0] + w - p, location[1] + h), HighLight.Shape.ROUND_RECTANGLE, 5, leyGuide);
                            builder1.addGuidePage(lightConf);
                            builder1.show();
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * Removing all tabs and adding new ones selects the first added tab, which fires onTabSelected
     * and so selectCategory. A null or empty list leaves the layout with no tabs.
     */
    private void setupTabs(ArrayList<CategoryResp.Category> tags) {
        categories = tags;
        tabLayout.removeAllTabs();
        if (Utility.isNotEmpty((Collection) categories)) {
            for (int i = 0; i < categories.size(); i++) {
                CategoryResp.Category tag = categories.get(i);
                tabLayout.addTab(tabLayout.newTab().setText(StringUtils.nonNull(tag.getName())).setTag(tag));
            }
        }
        Utility.setupTabLayout(tabLayout, 10);
    }
}
