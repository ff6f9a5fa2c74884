/*
 * Shows one organization's child organizations and groups, passed in as GroupInfo JSON under
 * "text". onCreate parses the JSON; onViewCreated fills the list, or closes the page if parsing
 * gave nothing. Tapping an entry with children opens this same page for it. Any other entry opens
 * its group page, either straight from the local group record or once request 307 has fetched the
 * group, whose reply handleResponse turns into the same kind of intent.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 机构详情：通讯录里有下级机构的机构（GroupInfo 的 JSON），列出它的下级机构和群组。有下级的再进一层，
 * 其余的打开群组主页（本地有记录就直接打开，否则先按群组 id 向服务器取，请求 307）。
 */
@FragmentName("OrgArchListDetailFragment")
public class OrgArchListDetailFragment extends BaseListFragment<GroupInfo> {

    private static final String EXTRA_JSON = "text";

    private GroupInfo orgInfo;

    public static Intent buildIntent(Context context, String json) {
        return NormalActivity.createIntent(context, OrgArchListDetailFragment.class).putExtra(EXTRA_JSON, json);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String json = args == null ? null : args.getString(EXTRA_JSON);
        // Empty or missing JSON leaves orgInfo null, which onViewCreated takes as the signal to
        // close.
        orgInfo = StringUtils.isEmpty(json) ? null : JsonUtils.getInstance().fromJson(json, GroupInfo.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (orgInfo == null) {
            closeSelf();
            return;
        }
        UIAction.setTitle(this, StringUtils.emptyIfNull(orgInfo.getName()));
        // Rows are the organization's own groups list, and showEmptyView covers an organization
        // with no entries.
        getAdapter().setNewData(orgInfo.getGroups());
        showEmptyView();
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, GroupInfo item) {
        holder.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        GroupInfo item = (GroupInfo) adapter.getItem(position);
        if (item == null) {
            return;
        }
        List<GroupInfo> children = item.getGroups();
        // Drilling down needs both a positive childCount and a non-empty groups list. For example,
        // an entry with childCount 3 but no groups in its JSON is opened as a group instead.
        if (item.childCount != null && item.childCount.intValue() > 0 && children != null && !children.isEmpty()) {
            // The entry is turned back into JSON, so the new page parses it in onCreate exactly as
            // this one did.
            startActivity(buildIntent(getActivity(), JsonUtils.getInstance().toJson(item)));
            return;
        }
        String userId = getCurrentUserId();
        // The lookup uses the entry's group id and the current user. A match opens the group page
        // without any network request.
        ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getActivity(),
                ContentUris2.AppType.type, item.getGroupId(), userId);
        if (record != null) {
            Intent intent = NormalActivity.buildGroupIntent(getActivity(), record.getGroupId(),
                    record.getGroupName(), record.getName(), record.getGroupType());
            if (!StringUtils.isEmpty(record.getAvatar())) {
                intent.putExtra("group_avatar", record.getAvatar());
            }
            intent.putExtra("parent_id", record.getParentId());
            intent.putExtra("from_view_id", record.getFromViewId());
            intent.putExtra("grade_name", record.getGradeName());
            startActivity(intent);
            return;
        }
        showLoadingMessage(R.string.please_wait);
        // With no local record the group is fetched with request id 307, the id handleResponse
        // checks for.
        new GroupManager(getActivity()).requestGroupByIdWithType(userId, item.getGroupId(), 307,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 307) {
            super.handleResponse(response);
            return;
        }
        dismissLoadingDialog();
        GroupResp resp = (GroupResp) response.getData();
        // A missing body, or a body without a group, counts as a failure. Unlike request 334, no
        // response code is checked here.
        GroupInfo info = resp == null ? null : resp.getGroup();
        if (info == null) {
            showResponseError(response);
            return;
        }
        Intent intent = NormalActivity.buildGroupIntent(getActivity(), String.valueOf(info.getId()),
                info.getGroupId(), info.getName(), info.getType());
        if (!StringUtils.isEmpty(info.getLogo())) {
            intent.putExtra("group_avatar", info.getLogo());
        }
        // On this server path, from_view_id comes from the group's view type and "group_online" is
        // set to true. The local-record path fills from_view_id from the record and does not set
        // "group_online".
        intent.putExtra("from_view_id", info.getViewType());
        intent.putExtra("parent_id", String.valueOf(info.getParentId()));
        intent.putExtra("grade_name", info.getOrgType());
        intent.putExtra("group_online", true);
        startActivity(intent);
    }
}
