/*
 * Lists the projects of one CRM group for one client and hands the tapped one back to the caller.
 * onCreate copies "group_number" and "client_id" from the arguments into a parameter map. load
 * posts that map as a "project_list" request, and items takes the projects out of the
 * ApprovalScheme reply for the rows that convertItem fills.
 */
package cn.soldalix.architecture.crm.select;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.soldalix.architecture.crm.CrmPickerFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.transport.data.ApprovalScheme;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 选择项目: the projects of the CRM group ("group_number") for the client ("client_id"), the project list (request
 * 10502). A tap gives the project back as a ProjectInfo's JSON under "text".
 */
@FragmentName("SelectProjectFragment")
public class SelectProjectFragment extends CrmPickerFragment<ApprovalScheme.ProjectInfo> {

    /**
     * Request parameters, built once in onCreate and reused by every load; a missing argument is
     * stored as a null value rather than left out.
     */
    private final Map<String, String> params = new HashMap<>();

    public SelectProjectFragment() {
        // 10502 is the request id of the project list, handed to CrmPickerFragment.
        super(10502);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments an empty Bundle is read, so both puts below still run and store nulls.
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
    protected void load(WeakRefResponseListener listener) {
        // The two false flags go to postRequest as given; the listener supplied by the base picker
        // receives the reply.
        new GroupRequestSender(getAppContext()).postRequest(getCurrentUserId(), params, "project_list", false, false,
                listener);
    }

    @Override
    protected List<ApprovalScheme.ProjectInfo> items(BaseResp resp) {
        // The cast holds only if the reply to this request is an ApprovalScheme.
        return ((ApprovalScheme) resp).getProjects();
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, ApprovalScheme.ProjectInfo item) {
        super.convertItem(holder, item);
        // Project name on the left, client name on the right; a null name shows as an empty
        // string.
        holder.setText(R.id.key, StringUtils.emptyIfNull(item.getProjectName()));
        holder.setText(R.id.value, StringUtils.emptyIfNull(item.getClientName()));
    }
}
