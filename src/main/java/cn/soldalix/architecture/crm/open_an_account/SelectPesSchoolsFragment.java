/*
 * Shows a searchable, paged list of schools and returns the tapped one to its caller as the
 * Parcelable extra "data". loadSchools records the keyword and page, then asks GroupRequestSender
 * for that page, filtered by name when a keyword is given. The response with request id 3874
 * replaces the list for page 1 or appends otherwise, stores the page number the response reports,
 * and tells the adapter whether more pages remain. Reaching the end calls onLoadMoreRequested,
 * which repeats the request with the saved keyword and that stored page.
 */
package cn.soldalix.architecture.crm.open_an_account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.KeyValueRecyclerAdapter;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 选择学校
 */
@FragmentName("SelectPesSchoolsFragment")
public class SelectPesSchoolsFragment extends KeyValueRecyclerAdapter<GroupResp.PesSchool> implements BaseQuickAdapter.RequestLoadMoreListener,
        SearchBar.OnSearchListener, SearchBar.UserSearchListener {

    public static final Intent newIntent(Context context) {
        return BaseFragment.newIntent(context, SelectPesSchoolsFragment.class);
    }

    private SearchBar searchBar;
    /**
     * Keyword and page of the latest request; load-more reuses both.
     */
    public String searchKeyword;
    public int currentPage = 1;

    /**
     * Created in onActivityCreated, so loadSchools must not run before that.
     */
    private GroupRequestSender schoolRequester;

    @Override
    public void onSearchCleared(SearchBar view) {
        // Clearing the search drops the keyword and reloads page 1 with no filter.
        searchKeyword = null;
        loadSchools((String) null, 1);
    }

    @Override
    public void onSearchTextChanged(SearchBar view, String text) {
    }

    @Override
    public void onSubmit(SearchBar view, String text) {
        // Submitting restarts from page 1 with the typed text; an empty text sends no name filter.
        loadSchools(text, 1);
    }

    @Override
    protected void dispatchResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();

        if (requestId != 3874) {
            super.dispatchResponse(response);
            return;
        }

        dismissLoadingDialog();
        GroupResp resp = (GroupResp) response.getData();
        List<GroupResp.PesSchool> list = resp.schools;
        // currentPage still holds the page that was requested, so page 1 replaces the rows and any
        // later page is appended.
        if (currentPage == 1) {
            adapter.setNewData(list);
        } else {
            adapter.addData(list);
        }
        currentPage = resp.getCurrentPage();
        if (Constants.StatusConstants.YES.equals(resp.getHasNextPage())) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }
    }

    public void loadSchools(@Nullable String key, int page) {
        this.currentPage = page;
        if (currentPage == 1) {
            // The loading dialog is shown only for the first page.
            showLoadingMessage(R.string.loading_data);
        }

        HashMap<String, String> params = new HashMap<>();

        this.searchKeyword = key;
        if (StringUtils.isNotEmpty(key)) {
            params.put("name", key);
        }
        params.put("currentPage", String.valueOf(page));

        schoolRequester.getPesSchools(params, new WeakRefResponseListener(this));
    }


    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        schoolRequester = new GroupRequestSender(getAppContext());

        loadSchools((String) null, currentPage);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.search_recycler_view;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The school at the tapped position is returned as "data", which
        // OpenAnAccountExecuteFragment reads under request code 0.
        GroupResp.PesSchool item = this.adapter.getItem(position);

        Intent intent = new Intent();
        intent.putExtra("data", item);
        returnResult(intent);
    }

    @Override
    public void onLoadMoreRequested() {
        loadSchools(searchKeyword,currentPage);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(this, recyclerView);
        searchBar = (SearchBar) findViewInRoot(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        searchBar.setUserSearchListener(this);
        UIAction.setTitle(this, R.string.relevance_school);
    }
}
