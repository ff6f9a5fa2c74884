package cn.soldalix.architecture.crm.contract;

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
import cn.soldalix.groups.logic.transport.data.BackPayData;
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
 * 选择合同: the contracts (messages of type 106501) of the CRM group ("group_number") whose client is "client_id"
 * (request 1087). A tap gives the contract back as a BackPayContract's JSON under "text": the message id as id and
 * contractId, the contract's name as name and contractName, its total as amount and, after the name, as detail.
 */
@FragmentName("SelectContractFragment")
public class SelectContractFragment extends SimpleListFragment<BackPayData.BackPayContract> {

    private String groupNumber;
    private String clientId;

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupNumber = args.getString("group_number");
        clientId = args.getString("client_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.crm_contract_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        showLoadingDialog();
        GetMessageListOptions options = new GetMessageListOptions();
        options.setGroupNumber(groupNumber);
        MessageService.getInstance(getAppContext()).getMessageList(options, 1, "106501", getCurrentUserId(), 1, null,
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
        List<BackPayData.BackPayContract> contracts = new ArrayList<>();
        for (Message m : resp.getMessages() == null ? new ArrayList<Message>() : resp.getMessages()) {
            JsonElement json = StringUtils.isEmpty(m.getMsgJson()) ? null : JsonParser2.parse(m.getMsgJson());
            JsonObject data = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
            if (!data.has("clientId") || !data.get("clientId").getAsString().equals(clientId)) {
                continue;
            }
            JsonObject contract = new JsonObject();
            contract.addProperty("id", m.getId());
            contract.addProperty("contractId", m.getId());
            contract.add("name", data.get("name"));
            contract.add("contractName", data.get("name"));
            contract.add("amount", data.get("totalAmount"));
            contract.addProperty("detail", data.has("totalAmount") ? "（" + data.get("totalAmount").getAsString() + "）" : "");
            contracts.add(BackPayData.BackPayContract.fromJson(contract.toString()));
        }
        setItems(contracts);
        if (contracts.isEmpty()) {
            showEmptyView();
        }
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, BackPayData.BackPayContract item) {
        super.convertItem(holder, item);
        holder.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
        holder.setText(R.id.value, StringUtils.emptyIfNull(item.getDetail()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        BackPayData.BackPayContract item = (BackPayData.BackPayContract) adapter.getItem(position);
        if (item != null) {
            returnResult(new Intent().putExtra("text", JsonUtils.getGson().toJson(item)));
        }
    }
}
