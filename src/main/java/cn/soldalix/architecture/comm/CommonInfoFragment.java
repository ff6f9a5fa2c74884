/*
 * Lists a school's groups of one category. The school id and "category_type" come from the base
 * class's arguments, onActivityCreated sends request 334, and handleResponse fills the list and
 * shows the empty view. The title uses the course string for "23" and the association string
 * otherwise. Tapping a row opens that group's page with its avatar, parent id and org type.
 */
package cn.soldalix.architecture.comm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 学校某一类的群组（"category_type"：通讯录里的 "2" 社团、"23" 课程），按类型向服务器取（请求 334），
 * 点击打开群组主页。
 */
@FragmentName("CommonInfoFragment")
public class CommonInfoFragment extends BaseViewInfoFragment<GroupInfo> {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, "23".equals(categoryType) ? R.string.course_title : R.string.association);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without both the school id and the category the request cannot be built, so the page
        // closes itself instead.
        if (StringUtils.isEmpty(schoolId) || StringUtils.isEmpty(categoryType)) {
            closeSelf();
            return;
        }
        showLoadingMessage(R.string.loading_data);
        new GroupManager(getAppContext()).getSchoolInfoByType(getCurrentUserId(), schoolId, categoryType,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Only replies to request 334 are handled here. Other replies go to the base class, which
        // also closes the loading dialog.
        if (response.getRequestInfo().getRequestId() != 334) {
            super.handleResponse(response);
            return;
        }
        dismissLoadingDialog();
        GroupResp resp = (GroupResp) response.getData();
        // A missing body or any code other than 1 counts as a failure, and the list keeps whatever
        // it held before.
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        getAdapter().setNewData(resp.getGroups());
        showEmptyView();
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, GroupInfo item) {
        holder.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        GroupInfo info = (GroupInfo) adapter.getItem(position);
        if (info == null) {
            return;
        }
        Intent intent = NormalActivity.buildGroupIntent(getActivity(), String.valueOf(info.getId()),
                info.getGroupId(), info.getName(), info.getType());
        if (!StringUtils.isEmpty(info.getLogo())) {
            intent.putExtra("group_avatar", info.getLogo());
        }
        intent.putExtra("parent_id", String.valueOf(info.getParentId()));
        intent.putExtra("grade_name", info.getOrgType());
        // Set on this server-reply path. The local-record path in OrgArchListDetailFragment leaves
        // this extra out.
        intent.putExtra("group_online", true);
        startActivity(intent);
    }
}
