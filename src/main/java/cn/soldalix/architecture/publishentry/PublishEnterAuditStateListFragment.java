/*
 * For one message, shows each audit state with its entry count, plus a search bar that swaps that
 * list for a paged list of matching entries. getAuditStates is requested on every onStart and
 * fills the state list. Submitting a keyword resets paging and requests getAuditList page by page,
 * and dispatchResponse merges the replies. Tapping a state opens PublishEnterAuditListFragment for
 * that state, and tapping a search hit opens its url in a web page. searchMode, set through
 * setSearchMode, decides which list is visible.
 */
package cn.soldalix.architecture.publishentry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.publishentry.adapter.AuditEntryAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.EnterAuditListResponse;
import cn.soldalix.groups.logic.transport.data.EnterAuditStateResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.Collection;
import java.util.List;

/**
 * 发布录取流程-审核状态列表 Fragment
 */
@FragmentName("PublishEnterAuditStateListFragment")
public class PublishEnterAuditStateListFragment extends BaseFragment implements AdapterView.OnItemClickListener, SearchBar.OnSearchListener,
        SearchBar.UserSearchListener, MGSwipeRefreshListView.OnRefreshListener {

    /**
     * 消息ID
     */
    @SimpleAutowire("msg_id")
    private String mMsgId;

    /**
     * In search mode, searchListView is shown in place of stateList; pullList is the paged list of
     * hits.
     */
    private ListView stateList;
    private View searchListView;
    private MGSwipeRefreshListView pullList;

    /**
     * 0 shows the state list and 1 the search results. It is only assigned in setSearchMode.
     */
    private int searchMode = 0;

    private AuditStateAdapter stateAdapter;
    /**
     * 异步请求逻辑
     */
    private DataRequest logic;

    /**
     * Paging for the search: pageIndex starts at 1 and follows each good reply. pageCount starts
     * at AnswerFlags.DEFAULT and is reset to it for each new search.
     */
    private int pageIndex = 1;
    private int pageCount = Constants.AnswerFlags.DEFAULT;

    /**
     * Hits from the current search's first page. Later pages are appended, and the list is cleared
     * when a new search is submitted.
     */
    private List<EnterAuditListResponse.Item> items;
    private AuditEntryAdapter listAdapter;
    /**
     * The keyword last submitted. loadData sends it with every page and, while it is empty, leaves
     * search mode instead of making a request.
     */
    private String searchKeyword;

    public static final Intent newIntent(Context context, String msgId) {
        Intent intent = BaseFragment.newIntent(context, PublishEnterAuditStateListFragment.class);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    /**
     * 加载下一页
     *
     * @param view The MGSwipeRefreshListView object that is having it's listeners invoked.
     */
    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        loadData(false);
    }

    /**
     * 当搜索栏的搜索文本被改变时触发的回调函数。
     *
     * @param searchBar  触发此方法的搜索栏
     * @param searchText 搜索栏中的文本内容
     */
    @Override
    public void onSearchTextChanged(SearchBar searchBar, String searchText) {

    }

    /**
     * 当搜索栏搜索事件被清空时触发的回调函数。
     *
     * @param searchBar 触发此方法的搜索栏
     */
    @Override
    public void onSearchCleared(SearchBar searchBar) {
        setSearchMode(0);
    }

    /**
     * 当搜索栏的提交动作被触发执行。
     *
     * @param searchBar  触发此方法的搜索栏
     * @param searchText 提交的搜索文本
     */
    @Override
    public void onSubmit(SearchBar searchBar, String searchText) {
        // A new keyword resets paging, turns load-more back on and clears old hits before
        // switching to search mode. Page 1 of the new search then replaces, rather than adds to,
        // the last one. An empty submit leaves search mode.
        if (StringUtils.isNotEmpty(searchText)) {
            pageIndex = 1;
            pageCount = Constants.AnswerFlags.DEFAULT;
            pullList.setCanLoadMore(true);
            // items is null until the first search reply arrives.
            if (items != null){
                items.clear();
            }
            listAdapter.notifyDataSetChanged();
            setSearchMode(1);
            // The keyword is stored before loadData runs, because loadData would leave search mode
            // if it were still empty.
            this.searchKeyword = searchText;
            loadData(true);
        } else {
            onSearchCleared(searchBar);
        }
    }

    /**
     * 处理响应消息
     *
     * @param response 响应数据
     */
    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 328:
                EnterAuditStateResponse auditStateResponse = (EnterAuditStateResponse) response.getData();
                // A reply with no states keeps the list already shown.
                if (auditStateResponse != null && auditStateResponse.getCode() == 1) {
                    List<EnterAuditStateResponse.Item> list = auditStateResponse.getList();
                    if (Utility.isNotEmpty((Collection<?>) list)) {
                        stateAdapter.setData(list);
                    }
                }
                return;
            case 329:
                EnterAuditListResponse data = (EnterAuditListResponse) response.getData();
                if (data != null && data.getCode() == 1) {
                    List<EnterAuditListResponse.Item> list = data.getList();
                    if (Utility.isNotEmpty((Collection<?>) list)) {
                        // With pageIndex at 1 the reply replaces items; otherwise it is appended.
                        // Unlike the single-state list, this one does not call setNoMore when
                        // paging ends.
                        if (pageIndex == 1) {
                            items = list;
                            listAdapter.setData(items);
                        } else {
                            items.addAll(list);
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    pageIndex = data.getPageIndex();
                    pageCount = data.getPageCount();
                    // Load-more ends when the page count equals NO_MORE or the page is empty, for
                    // example when a keyword has no further matches.
                    if (Constants.AnswerFlags.NO_MORE.intValue() == pageCount || Utility.isEmpty((Collection<?>) list)) {
                        pullList.setCanLoadMore(false);
                    } else {
                        pullList.setCanLoadMore(true);
                    }
                    pullList.finishLoading();
                }
                return;

            default:
                break;
        }

        super.dispatchResponse(response);
    }

    /**
     * A search page that fails (BaseFragment's check sends it here, not to dispatchResponse) ends
     * the load-more under way, so the footer stops and the next scroll asks again.
     */
    @Override
    protected void onResponseError(Response response) {
        if (response.getRequestInfo().getRequestId() == 329) {
            pullList.finishLoading();
        }
        super.onResponseError(response);
    }

    /**
     * 重新加载第一页
     *
     * @param view The MGSwipeRefreshListView object that is having it's listeners invoked.
     */
    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        loadData(true);
    }

    /**
     * With no keyword nothing is requested: onSearchCleared shows the state list again. It is
     * passed a null search bar, which that method does not use.
     */
    public void loadData(boolean refresh) {
        if (StringUtils.isEmpty(searchKeyword)) {
            onSearchCleared(null);
            return;
        }
        int start = refresh ? 1 :pageIndex;
        logic.getAuditList(mMsgId,null,searchKeyword, start , this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the handler and DataRequest are set up here. The states are fetched in onStart,
        // which runs after this.
        ensureHandler();

        logic = new DataRequest(getActivity());

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * @param parent   The AdapterView where the click happened
     * @param view     The view within the AdapterView that was clicked
     * @param position The position of the view in the adapter
     * @param id       The row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // One listener serves both lists, told apart by which adapter view fired. A state row
        // opens that state's entry list, passing its type and name as the next screen's filter and
        // title.
        if (stateList == parent){
            EnterAuditStateResponse.Item item = (EnterAuditStateResponse.Item) parent.getItemAtPosition(position);
            intent = PublishEnterAuditListFragment.newIntent(getActivity(), mMsgId, item.getType(), item.getName());
        }else {
            EnterAuditListResponse.Item item = (EnterAuditListResponse.Item) parent.getItemAtPosition(position);
            String url = item.getUrl();

            intent = ViewWebPage.createIntent(getActivity(), null, url);
            ViewWebPage.configureIntent(intent);
        }

        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Requested on each start, so the counts refresh when the user comes back from a state's
        // list.
        logic.getAuditStates(mMsgId, this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.publish_enter_audit_title);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        stateList = (ListView) findViewInRoot(R.id.list);
        SearchBar searchBar = (SearchBar) findViewInRoot(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        searchBar.setUserSearchListener(this);
        stateAdapter = new AuditStateAdapter(getActivity());
        stateList.setAdapter(stateAdapter);
        stateList.setOnItemClickListener(this);

        // The search list starts with refresh and load-more off; onSubmit turns load-more on for
        // each new search.
        searchListView = findViewInRoot(R.id.search_list_view);
        pullList = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        pullList.setCanRefresh(false);
        pullList.setCanLoadMore(false);
        pullList.setCallPullUpWhileScrollTo(10);
        pullList.setOnItemClickListener(this);
        pullList.setOnRefreshListener(this);
        listAdapter = new AuditEntryAdapter(getActivity());
        pullList.setAdapter(listAdapter);
        UIAction.initListView(pullList.getRefreshableView(), getActivity(), null);

    }

    /**
     * 布局的id
     *
     * @return 布局的id
     */
    @Override
    protected int popBackStackSelf() {
        return R.layout.publish_enter_audit_list;
    }

    /**
     * 设置搜索模式
     *
     * @param searchMode 0: 搜索未激活
     *                   1：搜索已激活
     */
    public void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
        stateList.setVisibility(searchMode == 0 ? View.VISIBLE : View.GONE);
        searchListView.setVisibility(searchMode == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows each audit state as a row, with its name as the key and its entry count as the value.
     */
    public static class AuditStateAdapter extends BaseListAdapter<EnterAuditStateResponse.Item> {

        /**
         * 构造函数
         *
         * @param context Context
         */
        public AuditStateAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its cached holder when one is given; otherwise a new row
            // is inflated and tagged with a holder.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.pref_item_a, null);
                holder = new ViewHolder();
                holder.keyView = (TextView) convertView.findViewById(R.id.key);
                holder.valueView = (TextView) convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EnterAuditStateResponse.Item item = getItem(position);
            holder.keyView.setText(item.getName());
            // The count is turned into text by concatenation, because setText with an int would be
            // read as a string resource id.
            holder.valueView.setText(item.getCount() + "");

            return convertView;
        }

        public static class ViewHolder {

            public TextView keyView;
            public TextView valueView;

        }
    }
}
