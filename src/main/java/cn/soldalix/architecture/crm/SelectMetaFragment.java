package cn.soldalix.architecture.crm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.transport.data.AgentData;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 选择渠道 for a client (CRMClientInfoFragment's channel row, type 2): the channels of the CRM group ("group_number"),
 * listed as SelectAgentFragment lists them. The one tapped becomes the client's ("submit_group_number") metadata
 * m_client_agent (its name as obj, the channel's id as key; request 3843) and goes back as that MetaData's JSON under
 * "text". Type 3 (a related school) is not written: its row shows only for a client that already has one.
 */
@FragmentName("SelectMetaFragment")
public class SelectMetaFragment extends SelectAgentFragment {

    private MetaData picked;

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        AgentData.AgentInfo item = (AgentData.AgentInfo) adapter.getItem(position);
        if (item == null) {
            return;
        }
        String submitGroupNumber = getArguments() == null ? null : getArguments().getString("submit_group_number");
        picked = new MetaData().setMetaType("m_client_agent").setObj(item.getName()).setKey(String.valueOf(item.getId()))
                .setGroupNumber(submitGroupNumber);
        if (StringUtils.isEmpty(submitGroupNumber)) {
            returnResult(new Intent().putExtra("text", JsonUtils.getGson().toJson(picked)));
            return;
        }
        List<MetaData> metaDatas = new ArrayList<>();
        metaDatas.add(picked);
        showLoadingDialog();
        new GroupRequestSender(getAppContext()).updateMetaData(metaDatas, submitGroupNumber, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded() || response.getRequestInfo().getRequestId() != 3843) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        returnResult(new Intent().putExtra("text", JsonUtils.getGson().toJson(picked)));
    }
}
