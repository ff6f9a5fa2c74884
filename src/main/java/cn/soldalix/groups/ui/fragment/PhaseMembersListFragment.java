/*
 * Shows a searchable, paged list of groups for one school and member type, and opens a group when
 * one is tapped. Each search change or clear sets page back to 1 and sends a new query with the
 * current text. Replies with id 378 replace the list when their query was for page 1 and append to
 * it otherwise, and the reply's hasMore value turns load-more on or off. A tap first looks for a
 * local group record; if none exists, the group is fetched with request id 307 and opened from the
 * reply. The page field and groupInfoList are the state shared between requests and replies.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.FragmentIntents;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

/**
 * 学段成员
 */
@FragmentName("PhaseMembersListFragment")
public class PhaseMembersListFragment extends cn.soldalix.architecture.comm.RecyclerListFragment implements SearchBar.OnSearchListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Filled from the fragment arguments under school_id; createIntent passes its values by
     * position, in the same order as the keys listed in its javadoc.
     */
    @SimpleAutowire("school_id")
    String mSchoolId;
    @SimpleAutowire("sub_title")
    String mSubTitle;
    @SimpleAutowire("title")
    String mTitle;
    @SimpleAutowire("type")
    String mType;

    private SearchBar searchBar;

    private MessageManager groupLogic;

    /**
     * Stays null until the first page-1 reply creates it, and is rebuilt on every page-1 reply.
     */
    private ArrayList<GroupInfo> groupInfoList;

    /**
     * 创建学段成员列表界面
     * "school_id","sub_title","title","type"
     *
     * @param context  context
     * @param schoolId 学校编号
     * @param subTitle 副标题
     * @param title    标题
     * @param type     类型
     * @return Intent
     */
    public static Intent createIntent(Context context, String schoolId, String subTitle, String title, String type) {
        Intent intent = FragmentIntents.create(context, PhaseMembersListFragment.class);
        FragmentArgs.put(intent, PhaseMembersListFragment.class, schoolId, subTitle, title, type);
        return intent;
    }

    @Override
    public void onSearchTextChanged(SearchBar sb, String text) {
        // Resetting to page 1 makes the reply replace the list instead of appending to results of
        // the old search text.
        page = 1;
        requestMembers(text);
    }

    @Override
    public void onSearchCleared(SearchBar sb) {
        page = 1;
        requestMembers("");
    }

    @Override
    public void bindItem(BaseRVHolderWrapper wrapper, Object data) {
        super.bindItem(wrapper, data);
        final GroupInfo item = (GroupInfo) data;
        wrapper.setText(R.id.mobile_num, StringUtils.emptyIfNull(item.getName()));
        wrapper.setText(R.id.remark, StringUtils.emptyIfNull(item.remark));
        UIAction.loadGroupAvatar(getActivity(), (ImageView) wrapper.getView(R.id.icon_wrapper), item.getAvatar(), item.getGroupType());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recycler_view_sub_with_search;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, mTitle);
        UIAction.setSubTitle(this, mSubTitle);

        searchBar = view.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);

        // Starts at page 1 so the first query made in onActivityCreated replaces the list.
        page = 1;
        setupAdapter();
        setupList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load has an empty name key, so it is not narrowed by search text.
        requestMembers("");
    }

    private void requestMembers(String nameKey) {
        // Sends whatever page is current: 1 after a reset, or the pageNo returned by the last
        // reply that said more items remain.
        getGroupLogic().loadPhaseMembers(getUserId(), mSchoolId, mType, nameKey, page, getResponseListener());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupInfo info = (GroupInfo) adapter.getItem(position);
        if (info == null) {
            return;
        }
        String groupId = info.getNumber();
        // Looks up a locally stored group by the tapped item's number and the current user. When a
        // record is found, the group screen opens without a network call.
        ContentHelper.ContentRecord group = ContentHelper.ContentRecord.query(getActivity(), ContentUris2.Groups.CONTENT_URI, groupId, getUserId());
        if (group == null) {
            String userId = getUserId();
            showProgress(R.string.please_wait);
            MessageManager mm = new MessageManager(getActivity());
            // The reply comes back under id 307, and that case in dispatchResponse hides this
            // progress dialog and opens the group.
            mm.loadGroupInfo(userId, groupId, 307, new WeakRefResponseListener(this));
        } else {

            Intent intent = NormalActivity.newGroupIntent(getActivity(), group.getGroupId(), group.getNumber(), group.getName(), group.getGroupType());
            if (!StringUtils.isEmpty(group.getAvatar())) {
                intent.putExtra("group_avatar", group.getAvatar());
            }
            // These extras are the same keys the 307 branch sets, so the group screen gets the
            // same data whichever path opened it.
            intent.putExtra("parent_id", group.getParentId());
            intent.putExtra("from_view_id", group.getFromViewId());
            intent.putExtra("grade_name", group.getGradeName());
            intent.putExtra("group_online", true);
            startActivity(intent);
        }
    }

    /**
     * Gets the shared manager on first use and keeps it for later queries.
     */
    private MessageManager getGroupLogic() {
        if (groupLogic == null) {
            groupLogic = MessageManager.getInstance(getAppContext());
        }
        return groupLogic;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.org_arch_item;
    }

    /**
     * Current page for member queries. It is set back to 1 by search changes and updated from
     * server replies.
     */
    private int page;

    @Override
    public void onLoadMoreRequested() {
        // Passes the text now in the search bar, so later pages keep the same filter as the first.
        requestMembers(searchBar.getEditText().getText().toString());
    }

    @Override
    protected void dispatchResponse(Response response) {
        Request request = response.getRequestInfo();
        int rId = request.getRequestId();
        switch (rId) {
            case 378:
                GroupResp resp = (GroupResp) response.getData();
                // A missing reply, or any code other than 1, counts as failure, and the list is
                // left as it was.
                if (resp == null || resp.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                // Decides between replace and append from the page stored in the request itself,
                // not from the field. For example, a page-1 query starts a new list, while a
                // page-2 query adds its items to the existing ones.
                if (((MessageManager.MemberQuery) request.getData()).getPage() == 1) {
                    groupInfoList = new ArrayList<>();
                }
                if (resp.getGroupInfos() != null) {
                    groupInfoList.addAll(resp.getGroupInfos());
                }
                setItems(groupInfoList);
                // Missing pageNo defaults to 1 and missing hasMore defaults to 0, so a reply
                // without paging fields turns load-more off.
                int p = 1;
                if (resp.getPageNo() != null) {
                    p = resp.getPageNo();
                }
                int hasMore = 0;
                if (resp.getHasMore() != null) {
                    hasMore = resp.getHasMore();
                }
                // Example: a reply with pageNo 2 and hasMore 1 sets page to 2 and keeps load-more
                // on, so scrolling to the end asks for page 2 with the same text.
                if (hasMore == 1) {
                    page = p;
                    BaseQuickAdapter adapter = getAdapter();
                    adapter.setOnLoadMoreListener(this, getRecyclerView());
                } else {
                    BaseQuickAdapter adapter = getAdapter();
                    adapter.setOnLoadMoreListener(null, getRecyclerView());
                }
                break;
            case 307:
                hideProgress();
                resp = (GroupResp) response.getData();
                // After the progress dialog is hidden, an empty reply is dropped with no message.
                // A reply that has no group info shows the error instead.
                if (resp == null) {
                    return;
                }
                GroupInfo info = resp.getGroupInfo();
                if (info == null) {
                    showResponseError(response);
                    return;
                }
                // The numeric id is turned into a String for the group intent, as the local record
                // path passes it.
                Intent intent = NormalActivity.newGroupIntent(getActivity(), String.valueOf(info.getId()), info.getNumber(), info.getName(), info.getGroupType());
                if (!StringUtils.isEmpty(info.getAvatar())) {
                    intent.putExtra("group_avatar", info.getAvatar());
                }
                intent.putExtra("from_view_id", info.getFromViewId());
                intent.putExtra("parent_id", String.valueOf(info.getParentId()));
                intent.putExtra("grade_name", info.getGradeName());
                intent.putExtra("group_online", true);
                startActivity(intent);
                break;
            default:
                super.dispatchResponse(response);
                break;
        }
    }
}
