/*
 * Lists the channels of a CRM group for picking. The constructor fixes the request id to 1087, and
 * onCreate reads "group_number" before the base class loads in onActivityCreated. load asks for
 * messages of type "1079" in that group. items turns each message whose msgJson content has a name
 * into an AgentInfo. Rows show the agent name, and the tap and its result are handled by
 * CrmPickerFragment.
 */
package cn.soldalix.architecture.crm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AgentData;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 选择渠道: the agents (channels: messages of type 1079, as AddCrmChannelFragment sends them) of the CRM group
 * ("group_number"; request 1087). A tap gives the agent back as an AgentInfo's JSON under "text": the message id as id
 * and agentId, the channel's name as name and agentName.
 */
@FragmentName("SelectAgentFragment")
public class SelectAgentFragment extends CrmPickerFragment<AgentData.AgentInfo> {

    private String groupNumber;

    public SelectAgentFragment() {
        // 1087 must match the request id of the message-list call so that the base
        // dispatchResponse handles its answer.
        super(1087);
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
    protected void load(WeakRefResponseListener listener) {
        loadMessages(groupNumber, "1079", listener);
    }

    @Override
    protected List<AgentData.AgentInfo> items(BaseResp resp) {
        List<AgentData.AgentInfo> agents = new ArrayList<>();
        List<Message> messages = ((MessageListResp) resp).getMessages();
        // A null message list is treated as empty, so the picker shows its empty view rather than
        // failing.
        for (Message m : messages == null ? new ArrayList<Message>() : messages) {
            JsonElement content = msgJson(m).get("content");
            // Messages without an object "content" holding "name" are skipped. For example,
            // content {"name":"North"} becomes an agent named North, while content "North" as a
            // plain string is dropped.
            if (content == null || !content.isJsonObject() || !content.getAsJsonObject().has("name")) {
                continue;
            }
            JsonObject agent = new JsonObject();
            // The message id serves as both id and agentId, and the name fills both name and
            // agentName, so readers of either key get the same value.
            agent.addProperty("id", m.getId());
            agent.addProperty("agentId", m.getId());
            agent.add("name", content.getAsJsonObject().get("name"));
            agent.add("agentName", content.getAsJsonObject().get("name"));
            agents.add(AgentData.AgentInfo.fromJson(agent.toString()));
        }
        return agents;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, AgentData.AgentInfo item) {
        super.convertItem(holder, item);
        holder.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
    }
}
