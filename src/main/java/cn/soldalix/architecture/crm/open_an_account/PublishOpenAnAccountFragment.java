/*
 * Builds the publish screen for an account-opening message of type "1287" on top of
 * PublishMessageFragment. Four rows, set up in onViewCreated, open pickers for client, contract,
 * approvers and executor with request codes 1 to 4, and onActivityResult parses each JSON "text"
 * result into the matching field and label. buildMessage extends the base message with a JSON body
 * naming the client and contract, adds the approvers as "to" receivers sorted by level and the
 * executor as an "executor" receiver. A contract can only be picked after a client, and switching
 * to a different client drops the contract.
 */
package cn.soldalix.architecture.crm.open_an_account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.BackPayData;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.AuditPersonPicker;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  发布开通账户消息
 */
@FragmentName("PublishOpenAnAccountFragment")
public class PublishOpenAnAccountFragment extends PublishMessageFragment{

    /**
     * Chosen contract; reset to null whenever a different client is picked, since the contract
     * picker is opened for one client.
     */
    private BackPayData.BackPayContract selectedContract;
    private CrmClientInfoResp.ClientInfo selectedClient;

    private TextView contractView;
    private TextView clientView;
    private TextView approveView;
    private TextView executeView;

    /**
     * Replaced both by onPersonsLoaded and by the approver picker result; the last non-empty list
     * wins.
     */
    private List<GroupRelationInfo> approvers;
    /**
     * Single executor; null until picked, and set back to null if the picker's JSON does not
     * parse.
     */
    private GroupRelationInfo executor;


    /**
     * Group id, number, name and type travel through NormalActivity's group extras.
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = NormalActivity.newIntent(context, PublishOpenAnAccountFragment.class);
        NormalActivity.putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_open_an_account_fragment;
    }

    @Override
    protected String getMessageType() {
        return "1287";
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_open_account_title;
    }

    @Override
    protected int getHintResId() {
        return R.string.input_content_please;
    }
    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    @Override
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> persons) {
        // Persons loaded by the base class become the default approvers shown in the approver row.
        super.onPersonsLoaded(persons);
        showApprovers(persons);
    }

    @Override
    protected void addRecommendCheckBox(View view) {

    }

    /**
     * Null or empty lists are ignored and keep the current approvers. With more than one approver
     * the row shows a count, e.g. three approvers format group_person_count_fmt with 3; with
     * exactly one it shows that person's name, or an empty string for a null name.
     */
    public void showApprovers(List<GroupRelationInfo> persons){
        if(Utility.isEmpty(persons)){
            return;
        }

        approvers = persons;

        if(approvers.size()>1){
            approveView.setText(getString(R.string.group_person_count_fmt, approvers.size()));
        }else {
            approveView.setText(StringUtils.nullToEmpty(approvers.get(0).getName()));
        }
    }

    @Override
    protected Message buildMessage(boolean autoSave) {
        Message message = super.buildMessage(autoSave);
        // A null from the base class is passed straight on.
        if(message == null){
            return null;
        }

        // The checks run in the order approvers, executor, contract and stop at the first one that
        // returns true; any true result aborts with null.
        if(validateNotEmpty(approvers, 1, R.string.crm_audit)
                || validateNotEmpty(executor, 1, R.string.approval_executor_title)
                || validateNotEmpty(selectedContract, 1, R.string.crm_contract_title)){
            return null;
        }
        // The body holds only the client and contract ids and names and replaces the msgJson of
        // the base message.
        MessageContent msgContent = new MessageContent();
        msgContent.clientId = selectedClient.getId();
        msgContent.clientName = selectedClient.getName();
        msgContent.contractId = selectedContract.getId();
        msgContent.contractName = selectedContract.getName();
        message.setMsgJson(msgContent.toJson());

        // Each approver becomes a "to" receiver whose sort value is its level.
        MessageUtils.addReceivers(message, approvers, new MessageUtils.MessageExtraSetter() {
            @Override
            public void apply(MessageReceiver mr, GroupRelationInfo ri) {
                mr.sort = ri.level;
                mr.setReceiverType("to");
            }
        });

        // The executor is wrapped in a one-element list so the same helper can add it, marked as
        // "executor".
        ArrayList<GroupRelationInfo> cpy = new ArrayList<>(1);
        cpy.add(executor);
        MessageUtils.addReceivers(message, cpy, new MessageUtils.MessageExtraSetter() {
            @Override
            public void apply(MessageReceiver mr, GroupRelationInfo ri) {
                mr.setReceiverType("executor");
            }
        });
        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // messageType is taken from getMessageType before persons are loaded.
        messageType = getMessageType();
        loadPersons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving after the fragment is detached are dropped; cancelled results go to the
        // base class.
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Client result arrives as a JSON "text" extra; empty or unparsable text leaves the
            // current client as it was.
            case 1:{
                if (data == null) {
                    break;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                CrmClientInfoResp.ClientInfo clientInfo = CrmClientInfoResp.ClientInfo.fromJson(text);
                if(clientInfo==null){
                    return;
                }
                // Ids are compared as strings, so a first pick or a different id clears the
                // contract and its label, while picking the same client again keeps it.
                if (selectedClient == null || !String.valueOf(selectedClient.getId()).equals(String.valueOf(clientInfo.getId()))) {
                    selectedContract = null;
                    contractView.setText("");
                }
                selectedClient = clientInfo;
                clientView.setText(StringUtils.nullToEmpty(selectedClient.getName()));
            }
            break;
            case 2:{
                if (data == null) {
                    break;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                BackPayData.BackPayContract backPayContract = BackPayData.BackPayContract.fromJson(text);
                if(backPayContract==null){
                    return;
                }
                selectedContract = backPayContract;
                // The label joins name and detail with no separator, e.g. name A1 and detail (2)
                // show A1(2).
                contractView.setText(backPayContract.getName()+backPayContract.getDetail());
            }
            break;
            // Approver result is a JSON list; an empty list is rejected here and leaves the
            // current approvers.
            case 3:{
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                List<GroupRelationInfo> list = Utility.parseJsonList(text,GroupRelationInfo.class);
                if(Utility.isEmpty(list)){
                    return;
                }
                showApprovers(list);
            }
            break;
            case 4:{
                // 接受到执行人
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                // An unparsable executor clears both the field and its label.
                executor = GroupRelationInfo.fromJson(text);
                if(executor!=null){
                    executeView.setText(StringUtils.nullToEmpty(executor.getName()));
                }else{
                    executeView.setText("");
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent ;
        int requestCode ;
        int id = v.getId();
        if(id == R.id.contract_item){
            // The contract picker needs the client's id and name, so without a client only a toast
            // is shown.
            if(selectedClient==null){
                showShortToast(getFormattedString(R.string.please_select_fmt_toast,R.string.publish_sign_client));
                return;
            }
            intent = NormalActivity.selectContractIntent(getActivity(),String.valueOf(selectedClient.getId()),groupNumber,selectedClient.getName(),null);
            requestCode = 2;

        }else if(id == R.id.approve_item){
            intent = AuditPersonPicker.newIntent(getActivity(), groupNumber, groupName, groupId, approvers);
            requestCode = 3;

        }else if(id == R.id.execute_item){
            // The current executor, if any, is passed as the preselected member, and select type 9
            // is set on the member picker.
            ArrayList<String> value = null;
            if(executor!=null){
                value = new ArrayList<>();
                value.add(executor.getUserId());
            }
            intent = GroupMembers.newIntent(getActivity(), groupId, groupNumber, groupName, false, null, value);
            GroupMembers.setSelectType(intent, 9);
            requestCode = 4;
        }
        else if(id == R.id.client_item){
            intent = NormalActivity.selectClientIntent(getActivity(),groupNumber,groupName);
            requestCode = 1;

        }else{
            // Other views go to the base class and start no picker.
            super.onClick(v);
            return;
        }
        startActivityForResult(intent,requestCode);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each row's clicks come back to onClick, which maps the row id to its picker and request
        // code.
        contractView = UIAction.initItemView(view, R.id.contract_item, R.string.crm_contract_title, this, false);
        clientView = UIAction.initItemView(view, R.id.client_item, R.string.publish_contract_client, this, false);
        approveView = UIAction.initItemView(view, R.id.approve_item, R.string.crm_audit, this, false);
        executeView = UIAction.initItemView(view, R.id.execute_item, R.string.approval_executor_title, this, false);
    }
}
