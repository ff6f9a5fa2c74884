/*
 * Searches users on the server by keyword and shows the matches in pages, with load-more fetching
 * the following pages. doSearch starts a new search from page 1 through GroupManager.searchUser.
 * The case 361 branch of onResponse appends each page, records the next page number and ends or
 * continues load-more. onLoadMoreRequested repeats the last keyword with that page. Tapping a
 * result opens a chat with that user, marked as coming from search.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@FragmentName("SearchContactFragment")
public class SearchContactFragment extends SimpleListFragment<GroupRelationInfo> implements BaseQuickAdapter.RequestLoadMoreListener {

    protected EditText searchEdit;
    /**
     * Built on the first non-empty search, together with its request handler.
     */
    private GroupManager contactSearcher;
    /**
     * The page the next request sends, set from the server's nextPage after each non-empty reply.
     */
    private int page;
    /**
     * The last submitted query; load-more reuses it, so edits that are not submitted do not change
     * later pages.
     */
    private String keyword;


    /**
     * Each search starts again from page 1; load-more then sends the page the last response named.
     */
    private void doSearch() {
    keyword = searchEdit.getText().toString().trim();


        if (StringUtils.isEmpty(keyword)) {
            showMessageRes(R.string.content_must_not_null);
            return;
        }

        // The request handler is set up only once, when the searcher is first built.
        if (contactSearcher == null) {
            contactSearcher = new GroupManager(getAppContext());
            initRequestHandler();
            page = 1;
        }

        if (page < 1) {
            page = 1;
        }
        // The dialog is dismissed in the 361 branch of onResponse.
        showLoadingDialog(R.string.please_wait);

        // Results replace the previous ones; each search clears the list before the request and
        // lets load-more run again after the last search ended it.
        if (StringUtils.isNotEmpty(keyword)) {
            adapter.getData().clear();
            adapter.setNewData(adapter.getData());
            page = 1;
        }

        contactSearcher.searchUser(keyword, page, createResponseListener());
    }


    public static Intent newIntent(Context context) {
        return IntentUtils.createIntent(context, SearchContactFragment.class);
    }


    @Override
    public void convertItem(BaseRVHolderWrapper helper, GroupRelationInfo item) {

        // The group name is shown in the mobile_num view.
        helper.setText(R.id.name, StringUtils.nonNull(item.name));
        helper.setText(R.id.mobile_num, StringUtils.nonNull(item.groupName));
        helper.setGone(R.id.checkbox, false);
        helper.setGone(R.id.head_teacher, false);
        ImageLoader.displayAvatar(getActivity(), item.getAvatar(), (ImageView) helper.getView(R.id.icon));

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_rv_with_search_title;
    }

    @Override
    public void onResponse(Response response) {
        int action = response.getRequestInfo().getRequestId();
        switch (action) {
            case 361: {
                dismissLoadingDialog();
                GroupResp resp = (GroupResp) response.getData();

                // A null totalCount counts as 0. That ends load-more and hides its footer. A failed
                // request brings no reply and reads as an empty page.
                Integer totalCount = resp == null ? null : resp.getTotalCount();

                List<GroupRelationInfo> contacts = resp == null ? null : resp.getRelations();
                // An empty page leaves page unchanged and ends load-more.
                if (Utility.isNotEmpty((Collection<?>) contacts)) {
                    adapter.addData(contacts);

                    // Contacts are kept even when totalCount is 0. For example, 10 contacts with a
                    // null totalCount are added, and load-more still ends.
                    if (NumberUtils.valueOrZero(totalCount) == 0) {
                        adapter.loadMoreEnd(true);
                    } else {
                        adapter.loadMoreComplete();
                    }
                    // The next load-more request uses the page the server reports.
                    page = NumberUtils.valueOrZero(resp.getNextPage());
                } else {
                    adapter.loadMoreEnd(true);
                }
                break;
            }
            default:
                // Every other request id goes to the superclass.
                super.onResponse(response);
                break;
        }
    }

    @Override
    protected void onRightButtonClick(View view, int id) {
        super.onRightButtonClick(view, id);
        doSearch();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
                    doSearch();
                }
                return false;
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        GroupRelationInfo item = (GroupRelationInfo) adapter.getItem(position);

        String userId = item.getUserId();
        // Without a user id there is no chat to open, so the tap does nothing.
        if (StringUtils.isEmpty(userId)) {
            return;
        }

        Intent i = Chat.createIntent(getActivity(),
                userId, "1", item.getName(), item.getAvatar(),
                item.getMobile(), null, true);
        Chat.setFromSearch(i, true);

        startActivity(i);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.group_member_list_item;
    }

    @Override
    public void onLoadMoreRequested() {
        // Load-more sends the saved keyword and page, not the current edit text.
        showLoadingDialog(R.string.please_wait);
        contactSearcher.searchUser(keyword, page, createResponseListener());
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        UIAction.setRightTextButton(view, R.string.search, this);
        view.findViewById(R.id.search_bar).setBackgroundResource(R.color.white);

        searchEdit = (EditText) view.findViewById(R.id.text);
        searchEdit.setHint(getFormattedString(R.string.search_message_hint, R.string.crm_dynamic_contact));
        // An empty mutable list lets doSearch clear the data and onResponse append to it.
        adapter.setNewData(new ArrayList<>());
        // Scrolling to the end of recyclerView calls onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this, recyclerView);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    doSearch();
                }
                return false;
            }
        });
    }


}
