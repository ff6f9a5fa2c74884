package cn.soldalix.architecture.crm.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.Map;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.transport.data.ApprovalScheme;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 选择项目: the projects of the CRM group ("group_number") for the client ("client_id"), the project list (request
 * 10502). A tap gives the project back as a ProjectInfo's JSON under "text".
 */
@FragmentName("SelectProjectFragment")
public class SelectProjectFragment extends SimpleListFragment<ApprovalScheme.ProjectInfo> {

    private final Map<String, String> params = new HashMap<>();

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        params.put("groupNumber", args.getString("group_number"));
        params.put("clientId", args.getString("client_id"));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.crm_contract_project);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        showLoadingDialog();
        new GroupRequestSender(getAppContext()).postRequest(getCurrentUserId(), params, "project_list", false, false,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 10502) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        ApprovalScheme resp = (ApprovalScheme) response.getData();
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            showEmptyView();
            return;
        }
        setItems(resp.getProjects());
        if (resp.getProjects() == null || resp.getProjects().isEmpty()) {
            showEmptyView();
        }
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, ApprovalScheme.ProjectInfo item) {
        super.convertItem(holder, item);
        holder.setText(R.id.key, StringUtils.emptyIfNull(item.getProjectName()));
        holder.setText(R.id.value, StringUtils.emptyIfNull(item.getClientName()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        ApprovalScheme.ProjectInfo item = (ApprovalScheme.ProjectInfo) adapter.getItem(position);
        if (item != null) {
            returnResult(new Intent().putExtra("text", item.toJson()));
        }
    }
}
