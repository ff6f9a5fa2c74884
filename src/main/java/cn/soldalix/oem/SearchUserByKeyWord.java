/*
 * Pages through the members of one group that match a keyword, and opens a member's profile on
 * tap. The group number and keyword arrive as autowired fields set up through buildIntent.
 * onActivityCreated sends the request for page 1. The first request, the right "search" button and
 * load-more all go through the same GroupManager with the shared pageNumber. dispatchResponse
 * appends replies with request id 362 to the adapter, updates pageNumber, and ends or completes
 * load-more.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过关键字查讯群成员，并跳转
 */
@FragmentName("SearchUserByKeyWord")
public class SearchUserByKeyWord extends SimpleListFragment<GroupRelationInfo> implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * The search box; onRightButtonClick reads its trimmed text into keyword.
     */
    private EditText searchInput;

    @SimpleAutowire("group_number")
    String groupNumber;

    /**
     * Starts from the intent and is replaced on each right-button search, so later load-more pages
     * use the latest keyword.
     */
    @SimpleAutowire("search_keyword")
    String keyword;

    /**
     * Page sent with the next request. It is set to 1 at start and for each new search, then taken
     * from each non-empty server reply.
     */
    private int pageNumber;

    /**
     * Created once in onActivityCreated and reused by every request path.
     */
    private GroupManager contactLoader;


    public static Intent buildIntent(Context context, String groupNumber, String keyword) {
        Intent intent = IntentUtils.createIntent(context, SearchUserByKeyWord.class);
        IntentExtras.putExtras(intent, SearchUserByKeyWord.class, groupNumber, keyword);
        return intent;
    }

    /**
     * Fills one member row. The mobile_num view shows the group name here, null strings become
     * empty text, and the checkbox and head_teacher views are hidden.
     */
    @Override
    public void convertItem(BaseRVHolderWrapper wrapper, GroupRelationInfo groupRelationInfo) {
        wrapper.setText(R.id.name, StringUtils.nullToEmpty(groupRelationInfo.name));
        wrapper.setText(R.id.mobile_num, StringUtils.nullToEmpty(groupRelationInfo.groupName));
        wrapper.setGone(R.id.checkbox, false);
        wrapper.setGone(R.id.head_teacher, false);
        ImageLoader.loadAvatar(getActivity(), groupRelationInfo.getAvatar(), (ImageView) wrapper.getView(R.id.icon));
    }

    @Override
    protected void dispatchResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // An empty page adds nothing and ends load-more.
            case 362:
                dismissLoadingDialog();
                GroupResp groupResp = (GroupResp) response.getData();
                Integer hasNext = groupResp.getHasNextPage();
                List<GroupRelationInfo> list = groupResp.getRelations();
                if (Utility.isNotEmpty(list)) {
                    adapter.addData(list);
                    // A null hasNextPage counts as 0, so a reply without it still adds its rows
                    // but ends load-more.
                    if (NumberUtils.orZero(hasNext).intValue() == 0) {
                        adapter.loadMoreEnd(true);
                    } else {
                        adapter.loadMoreComplete();
                    }
                    // The server's currentPage is the page to ask for next, as in
                    // SelectPesSchoolsFragment, so onLoadMoreRequested sends it unchanged: currentPage 3
                    // with hasNextPage 1 sends 3 next, while hasNextPage 0 resets to 1.
                    pageNumber = NumberUtils.orZero(groupResp.getCurrentPage());
                    if (NumberUtils.orZero(groupResp.getHasNextPage()).intValue() == 0) {
                        pageNumber = 1;
                    }
                } else {
                    adapter.loadMoreEnd(true);
                }
                break;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    /**
     * Starts a new search from the box text. A blank entry, including one made only of spaces,
     * shows a toast and sends nothing. Otherwise a loading message is shown and page 1 is
     * requested for the new keyword.
     */
    @Override
    protected void onRightButtonClick(View v, int id) {
        super.onRightButtonClick(v, id);
        keyword = searchInput.getText().toString().trim();
        if (StringUtils.isEmpty(keyword)) {
            showToast("内容不能为空");
            return;
        }
        if (pageNumber < 1) {
            pageNumber = 1;
        }
        showLoadingMessage(R.string.please_wait);
        if (StringUtils.isNotEmpty(keyword)) {
            // Existing rows are dropped so the new keyword's results do not mix with the old ones.
            // pageNumber starts again from 1.
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            pageNumber = 1;
        }
        contactLoader.searchGroupUsers(groupNumber, keyword, pageNumber, createResponseListener());

    }

    /**
     * Sends the first request for the intent's keyword. contactLoader is created only while null,
     * after ensureHandler. onRightButtonClick and onLoadMoreRequested use it without a null check,
     * so they rely on this having run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageNumber = 1;
        showLoadingMessage(R.string.please_wait);
        if (contactLoader == null) {
            ensureHandler();
            contactLoader = new GroupManager(getAppContext());
        }
        contactLoader.searchGroupUsers(groupNumber, keyword, pageNumber, createResponseListener());

    }

    /**
     * Every row comes from a 362 reply and is a GroupRelationInfo. Its user id, group number and
     * name open the profile.
     */
    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        super.onItemClick(baseQuickAdapter, view, i);
        GroupRelationInfo groupRelationInfo = (GroupRelationInfo) baseQuickAdapter.getItem(i);
        startActivity(NormalActivity.createPersonInfoIntent(getContext(),
                groupRelationInfo.getUserId(), groupRelationInfo.getGroupNumber(), groupRelationInfo.getName(), false));
    }

    /**
     * Resends with the stored keyword and pageNumber. The loading message is dismissed when the
     * 362 reply reaches dispatchResponse.
     */
    @Override
    public void onLoadMoreRequested() {
        showLoadingMessage(R.string.please_wait);
        contactLoader.searchGroupUsers(groupNumber, keyword, pageNumber, createResponseListener());
    }

    /**
     * Puts the intent's keyword in the box with the cursor at its end. It then starts the adapter
     * with an empty list and registers this fragment as the load-more listener on recyclerView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTextButton(view, R.string.search, this);
        View topLayout = view.findViewById(R.id.search_bar);
        topLayout.setBackgroundResource(R.color.white);

        this.searchInput = (EditText) view.findViewById(R.id.text);
        searchInput.setText(keyword);
        searchInput.setSelection(keyword.length());
        searchInput.setHint(getFormattedString(R.string.search_message_hint, R.string.crm_dynamic_contact));
        adapter.setNewData(new ArrayList<>());
        adapter.setOnLoadMoreListener(this, recyclerView);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.pref_rv_with_search_title;
    }

    /**
     * Rows use the member layout that convertItem fills.
     */
    @Override
    protected int getItemLayoutId() {
        return R.layout.group_member_list_item;
    }
}
