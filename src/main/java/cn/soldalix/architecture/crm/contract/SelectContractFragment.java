/*
 * Lists the contracts of one client for picking. onCreate reads "group_number" and "client_id",
 * and load asks for messages of type "106501" under request 1087. items keeps only messages whose
 * msgJson clientId equals the client id and maps each one to a BackPayContract. Each row shows the
 * contract name with its bracketed total beside it, and tapping is handled by CrmPickerFragment.
 */
package cn.soldalix.architecture.crm.contract;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.architecture.crm.CrmPickerFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BackPayData;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 选择合同: the contracts (messages of type 106501) of the CRM group ("group_number"; all the user's groups without
 * one) whose client is "client_id" (request 1087). A tap gives the contract back as a BackPayContract's JSON under
 * "text": the message id as id and contractId, the contract's name as name and contractName, its total as amount
 * and, after the name, as detail.
 */
@FragmentName("SelectContractFragment")
public class SelectContractFragment extends CrmPickerFragment<BackPayData.BackPayContract> {

    private String groupNumber;
    private String clientId;

    public SelectContractFragment() {
        super(1087);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupNumber = args.getString("group_number");
        // clientId filters the list in items; if it is null no message matches, since equals(null)
        // is false, and the list comes out empty.
        clientId = args.getString("client_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.crm_contract_title);
    }

    @Override
    protected void load(WeakRefResponseListener listener) {
        loadMessages(groupNumber, "106501", listener);
    }

    @Override
    protected List<BackPayData.BackPayContract> items(BaseResp resp) {
        List<BackPayData.BackPayContract> contracts = new ArrayList<>();
        List<Message> messages = ((MessageListResp) resp).getMessages();
        for (Message m : messages == null ? new ArrayList<Message>() : messages) {
            JsonObject data = msgJson(m);
            // Messages with no clientId, or a different one, are skipped. The comparison uses the
            // string form, so a numeric 42 in msgJson matches client_id "42".
            if (!data.has("clientId") || !data.get("clientId").getAsString().equals(clientId)) {
                continue;
            }
            JsonObject contract = new JsonObject();
            contract.addProperty("id", m.getId());
            contract.addProperty("contractId", m.getId());
            // If name or totalAmount is missing, add receives null and Gson stores a JSON null
            // under that key.
            contract.add("name", data.get("name"));
            contract.add("contractName", data.get("name"));
            contract.add("amount", data.get("totalAmount"));
            // detail is the total wrapped in full-width brackets, so totalAmount 1200 gives
            // "（1200）"; it is an empty string when there is no total.
            contract.addProperty("detail", data.has("totalAmount") ? "（" + data.get("totalAmount").getAsString() + "）" : "");
            contracts.add(BackPayData.BackPayContract.fromJson(contract.toString()));
        }
        return contracts;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, BackPayData.BackPayContract item) {
        super.convertItem(holder, item);
        holder.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
        // The value column shows that bracketed total next to the contract name.
        holder.setText(R.id.value, StringUtils.emptyIfNull(item.getDetail()));
    }
}
