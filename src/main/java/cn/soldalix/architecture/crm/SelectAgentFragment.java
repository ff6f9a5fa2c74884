package cn.soldalix.architecture.crm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.AgentData;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonParser2;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 选择渠道: the agents (channels: messages of type 1079, as AddCrmChannelFragment sends them) of the CRM group
 * ("group_number"; request 1087). A tap gives the agent back as an AgentInfo's JSON under "text": the message id as id
 * and agentId, the channel's name as name and agentName.
 */
@FragmentName("SelectAgentFragment")
public class SelectAgentFragment extends SimpleListFragment<AgentData.AgentInfo> {

    private String groupNumber;

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupNumber = getArguments() == null ? null : getArguments().getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.crm_client_info_v1p1_channel);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        showLoadingDialog();
        GetMessageListOptions options = new GetMessageListOptions();
        options.setGroupNumber(groupNumber);
        MessageService.getInstance(getAppContext()).getMessageList(options, 1, "1079", getCurrentUserId(), 1, null,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 1087) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        MessageListResp resp = (MessageListResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            showEmptyView();
            return;
        }
        List<AgentData.AgentInfo> agents = new ArrayList<>();
        for (Message m : resp.getMessages() == null ? new ArrayList<Message>() : resp.getMessages()) {
            JsonElement json = StringUtils.isEmpty(m.getMsgJson()) ? null : JsonParser2.parse(m.getMsgJson());
            JsonElement content = json != null && json.isJsonObject() ? json.getAsJsonObject().get("content") : null;
            if (content == null || !content.isJsonObject() || !content.getAsJsonObject().has("name")) {
                continue;
            }
            JsonObject agent = new JsonObject();
            agent.addProperty("id", m.getId());
            agent.addProperty("agentId", m.getId());
            agent.add("name", content.getAsJsonObject().get("name"));
            agent.add("agentName", content.getAsJsonObject().get("name"));
            agents.add(AgentData.AgentInfo.fromJson(agent.toString()));
        }
        setItems(agents);
        if (agents.isEmpty()) {
            showEmptyView();
        }
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, AgentData.AgentInfo item) {
        super.convertItem(holder, item);
        holder.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        AgentData.AgentInfo item = (AgentData.AgentInfo) adapter.getItem(position);
        if (item != null) {
            returnResult(new Intent().putExtra("text", JsonUtils.getGson().toJson(item)));
        }
    }
}
