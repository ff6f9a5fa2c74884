/*
 * Form for publishing or editing a CRM exchange message. The user fills each row (client,
 * products, reasons, auditor, proposer, receiver, old and new address) through a picker screen
 * that onClick starts with its own request code. onActivityResult parses the JSON each picker
 * returns into the matching field and refreshes that row. When an existing message is loaded,
 * onMessageReady rebuilds the same fields from the message's role-tagged receivers and its
 * exchange JSON. buildMessage requires every field, then writes the persons back as receivers by
 * role, adds the current user as creator, and stores the rest as ExchangeData in the message JSON.
 * onPersonsLoaded preselects the auditor and receiver by level.
 */
package cn.soldalix.architecture.crm.exchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ExchangeData;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.AddressData;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.ui.BasePublishAndEditMessageFragment;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.CategoryPickerFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布调换货页面
 */
@FragmentName("PublishCrmExchangeFragment")
public class PublishCrmExchangeFragment extends BasePublishAndEditMessageFragment {

    /**
     * The row text views are bound in onViewCreated, so every update method below depends on that
     * having run first.
     */
    private TextView clientView;
    private TextView productView;
    private TextView causeView;
    private TextView auditView;
    private TextView proposerView;
    private TextView proposerInfoView;
    private TextView receiverView;
    private TextView receiverInfoView;

    /**
     * Set by picker request 0 or rebuilt in onMessageReady from only the stored id and name.
     */
    private CrmClientInfoResp.ClientInfo client;
    /**
     * Set by picker request 1; the product row shows the sum of the items' counts.
     */
    private List<BorrowedGoodsData.GoodsItem> products;
    /**
     * Set by picker request 7 or restored from the message; buildMessage rejects only null, so an
     * empty list passes its check.
     */
    private List<CategoryResp.Category> reasons;
    /**
     * Sent with role "to"; it can also be preselected from a level-1 person in onPersonsLoaded.
     */
    private GroupRelationInfo audit;
    /**
     * Sent with role "from".
     */
    private GroupRelationInfo proposer;
    /**
     * Old address. Its userInfo is sent with role "redirect" and the whole object is stored as
     * ExchangeData.oldAddress.
     */
    private AddressData.AddressInfo proposerInfo;
    /**
     * Sent with role "executor"; it can also be preselected from a level-2 person in
     * onPersonsLoaded.
     */
    private GroupRelationInfo receiver;
    /**
     * New address. Its userInfo is sent with role "enroll" and the whole object is stored as
     * ExchangeData.newAddress.
     */
    private AddressData.AddressInfo receiverInfo;

    @Override
    protected int getHintResId() {
        return R.string.input_content_please;
    }

    @Override
    protected boolean isBlankContentAllowed() {
        // The free text is optional for this message type, since the structured fields carry the
        // content.
        return true;
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_crm_exchange;
    }

    @Override
    protected void addRecommendCheckBox(View view) {
    }

    @Override
    protected String getMessageType() {
        // This type is also written onto the built message in buildMessage.
        return "1236";
    }

    public static Intent createIntent(Context context, String groupNumber, String groupId, String groupName, String msgType) {
        // Passes a null message id, so no message_id extra is put.
        return createIntent(context, groupNumber, groupId, groupName, msgType, null);
    }

    public static Intent createIntent(Context context, String groupNumber, String groupId, String groupName, String msgType, String messageId) {
        Intent intent = NormalActivity.createIntent(context, PublishCrmExchangeFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", msgType);
        // Only a non-empty id is put, so an empty id yields the same intent as the five-argument
        // overload.
        if (StringUtils.isNotEmpty(messageId)) {
            intent.putExtra("message_id", messageId);
        }
        return intent;
    }

    @Override
    protected void onMessageReady(Message message) {
        String json = message.getMsgJson();
        // With no stored JSON, none of the fields are restored.
        if (StringUtils.isNotEmpty(json)) {
            MessageContent messageContent = MessageContent.fromJson(json);

            List<MessageReceiver> persons = message.getToUsers();
            if (Utility.isNotEmpty(persons)) {
                // Each receiver's role picks the field it fills, the reverse of the mapping in
                // buildMessage; any unknown role is skipped.
                for (MessageReceiver person : persons) {
                    String fun = person.getRole();
                    GroupRelationInfo relationInfo = GroupRelationInfo.fromReceiver(person);
                    switch (fun) {
                        case "to":
                            audit = relationInfo;
                            updateAuditView();
                            break;
                        case "from":
                            proposer = relationInfo;
                            updateProposerView();
                            break;
                        case "redirect":
                            // Holds only the user for now; the stored old address below replaces
                            // this object and keeps its userInfo.
                            proposerInfo = new AddressData.AddressInfo();
                            proposerInfo.userInfo = relationInfo;
                            break;
                        case "executor":
                            receiver = relationInfo;
                            updateReceiverView();
                            break;
                        case "enroll":
                            // Placeholder holding only the user, later merged with the stored new
                            // address.
                            receiverInfo = new AddressData.AddressInfo();
                            receiverInfo.userInfo = relationInfo;
                            break;
                        default:
                            break;
                    }
                }
            }

            ExchangeData exchangeData = messageContent.exchange;
            if (exchangeData != null) {
                this.client = new CrmClientInfoResp.ClientInfo();
                this.client.setId(exchangeData.clientId);
                this.client.setName(exchangeData.clientName);
                updateClientView();

                this.products = exchangeData.products;
                updateProductsView();

                List<ExchangeData.ExchangeReason> reasons = exchangeData.reasons;
                if (Utility.isNotEmpty(reasons)) {
                    // Converts the stored ExchangeReason items back into picker categories, the
                    // reverse of the loop in buildMessage. An empty stored list leaves the current
                    // reasons unchanged.
                    this.reasons = new ArrayList<>();
                    for (ExchangeData.ExchangeReason item : reasons) {
                        CategoryResp.Category category = new CategoryResp.Category();
                        category.setId(item.id);
                        category.setName(item.name);
                        this.reasons.add(category);
                    }
                    updateReasonsView();
                }

                // The stored old address (buildMessage's proposerInfo) replaces the placeholder but keeps the user
                // from the "redirect" receiver. That user's contact is then set from the address.
                AddressData.AddressInfo oldAddress = exchangeData.oldAddress;
                oldAddress.userInfo = this.proposerInfo.userInfo;
                this.proposerInfo = oldAddress;
                this.proposerInfo.userInfo.setContact(this.proposerInfo.getContact());
                updateProposerInfoView();

                // Same pattern for the "enroll" user and the new address (receiverInfo).
                AddressData.AddressInfo newAddress = exchangeData.newAddress;
                newAddress.userInfo = this.receiverInfo.userInfo;
                this.receiverInfo = newAddress;
                this.receiverInfo.userInfo.setContact(this.receiverInfo.getContact());
                updateReceiverInfoView();

                // Restores the free text that buildMessage saved alongside the exchange data.
                inputText.setText(StringUtils.emptyIfNull(messageContent.getText()));
            }
        }
    }

    private void updateClientView() {
        if (client != null) {
            clientView.setText(StringUtils.emptyIfNull(client.getName()));
        }
    }

    /**
     * Does nothing when the list is empty or null, so the row keeps its old text.
     */
    public void updateProductsView() {
        if (Utility.isNotEmpty(products)) {
            for (BorrowedGoodsData.GoodsItem item : products) {
                // An item with a positive count gets setSelected called with its key and then with
                // its name.
                if (item.getCount() != null && item.getCount() > 0) {
                    item.setSelected(item.getKey());
                    item.setSelected(item.getName());
                }
            }

            int count = 0;
            for (BorrowedGoodsData.GoodsItem item : products) {
                // A null count adds nothing. For example, counts 2, null and 3 give a total of 5,
                // which fills the num_product_hint string.
                if (item.getCount() != null) {
                    count = count + item.getCount();
                }
            }
            productView.setText(getString(R.string.num_product_hint, count));
        }
    }

    private void updateReasonsView() {
        if (Utility.isNotEmpty(reasons)) {
            StringBuilder stringBuilder = new StringBuilder();
            for (CategoryResp.Category reason : reasons) {
                stringBuilder.append(reason.getName()).append(",");
            }
            // Drops the trailing comma, so reasons named A and B show as "A,B". An empty list
            // never reaches this line.
            String content = stringBuilder.substring(0, stringBuilder.length() - 1);
            causeView.setText(content);
        }
    }

    private void updateAuditView() {
        // Unlike the other rows, a null auditor clears the text, because request 2 can clear the
        // selection.
        if (audit == null) {
            auditView.setText("");
        } else {
            auditView.setText(audit.getName());
        }
    }

    private void updateProposerView() {
        if (proposer != null) {
            proposerView.setText(StringUtils.emptyIfNull(proposer.getName()));
        }
    }

    private void updateProposerInfoView() {
        if (proposerInfo != null) {
            proposerInfoView.setText(proposerInfo.getSummary());
        }
    }

    private void updateReceiverView() {
        if (receiver != null) {
            receiverView.setText(StringUtils.emptyIfNull(receiver.getName()));
        }
    }

    private void updateReceiverInfoView() {
        if (receiverInfo != null) {
            receiverInfoView.setText(receiverInfo.getSummary());
        }
    }

    @Override
    protected Message buildMessage(boolean showHint) {
        // Stays 0 only when every field is set. Otherwise it takes the hint for the first missing
        // field, in the order of the checks below.
        int messageId = 0;
        if (client == null) {
            messageId = R.string.crm_exchange_hint_select_client;
        } else if (Utility.isEmpty(products)) {
            messageId = R.string.crm_exchange_hint_select_product;
        } else if (reasons == null) {
            messageId = R.string.crm_exchange_hint_input_reasons;
        } else if (audit == null) {
            messageId = R.string.crm_exchange_hint_selcet_audit;
        } else if (proposerInfo == null) {
            messageId = R.string.crm_exchange_hint_input_receiver_info;
        } else if (receiverInfo == null) {
            messageId = R.string.crm_exchange_hint_input_proposer_info;
        } else if (proposer == null) {
            messageId = R.string.crm_exchange_hint_receiver_person;
        } else if (receiver == null) {
            messageId = R.string.crm_exchange_hint_proposer_person;
        }

        if (messageId != 0) {
            // Shows the hint and returns null, so no message is built while a field is missing.
            showShortToastResAlt(messageId);
            return null;
        }
        // The base message is built first and then extended with receivers, exchange JSON and
        // type.
        Message message = super.buildMessage(showHint);
        List<MessageReceiver> receivers = new ArrayList<>();
        // Receivers are added in the order to, executor, enroll, from, redirect, with the creator
        // last; onMessageReady maps the same roles back.
        MessageReceiver.add(audit, "to", receivers);
        MessageReceiver.add(receiver, "executor", receivers);
        MessageReceiver.add(receiverInfo.userInfo, "enroll", receivers);
        MessageReceiver.add(proposer, "from", receivers);
        MessageReceiver.add(proposerInfo.userInfo, "redirect", receivers);
        // The current user is always appended with role "creator", in addition to the five chosen
        // persons.
        UserInfo userInfo = UserInfo.getCurrent();
        MessageReceiver r = new MessageReceiver();
        r.setUserId(userInfo.getUserId());
        r.setId(userInfo.getId());
        r.setName(userInfo.getName());
        r.setAvatar(userInfo.getAvatar());
        r.setRole("creator");
        receivers.add(r);
        message.setToUsers(receivers);

        ExchangeData exchangeData = new ExchangeData();
        exchangeData.clientId = client.getId();
        exchangeData.clientName = client.getName();
        exchangeData.products = products;
        // Both addresses are stored whole, including their userInfo. onMessageReady reads them
        // back into proposerInfo and receiverInfo.
        exchangeData.oldAddress = proposerInfo;
        exchangeData.newAddress = receiverInfo;
        List<ExchangeData.ExchangeReason> items = new ArrayList<>();
        // The reasons are copied as id and name pairs; an empty list gives an empty reasons array.
        for (CategoryResp.Category reason : reasons) {
            ExchangeData.ExchangeReason reasonItem = new ExchangeData.ExchangeReason();
            reasonItem.id = reason.getId();
            reasonItem.name = reason.getName();
            items.add(reasonItem);
        }
        exchangeData.reasons = items;

        MessageContent messageContent = new MessageContent();
        messageContent.exchange = exchangeData;
        // The free text goes into the same content JSON as the exchange data.
        messageContent.setText(inputText.getText().toString());
        message.setMsgJson(messageContent.toJson());
        message.setType(getMessageType());

        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String uid = getCurrentUserId();
        // Looks up the current user's member record in this group, passing the user id twice, and
        // loads it only if it exists.
        ContentHelper.GroupMember groupMember = ContentHelper.GroupMember.find(getActivity(), getGroupNumber(), uid, uid);
        if (groupMember != null) {
            groupMember.load();
        }

        // Starts loading the group's persons after the member record step.
        loadPersons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results that arrive while the fragment is not attached, so views and getString
        // are not used.
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results go to the base class unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Request codes match those set in onClick: 0 client, 1 products, 2 auditor, 3 old
        // address, 4 new address, 5 proposer, 6 receiver, 7 reasons.
        switch (requestCode) {
            case 0: {
                // Only this case checks that data is non-null before reading its extras.
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }

                CrmClientInfoResp.ClientInfo clientInfo = CrmClientInfoResp.ClientInfo.fromJson(json);
                if (clientInfo == null) {
                    return;
                }

                // Picking the same client id again changes nothing.
                if (this.client != null && this.client.getId().equals(clientInfo.getId())) {
                    return;
                }
                this.client = clientInfo;
                updateClientView();
                break;
            }
            case 1: {
                String json = data.getStringExtra("text");
                // products takes the parsed list before the empty check, but only a non-empty list
                // refreshes the row.
                this.products = Utility.parseList(json, BorrowedGoodsData.GoodsItem.class);
                if (Utility.isEmpty(products)) {
                    return;
                }

                updateProductsView();
                break;
            }
            case 2: {
                String json = data.getStringExtra("text");
                // An empty reply clears the auditor and its row.
                if (StringUtils.isEmpty(json)) {
                    auditView.setText("");
                    audit = null;
                    return;
                }
                Type type = new TypeToken<GroupRelationInfo>() {
                }.getType();
                GroupRelationInfo relationInfo = null;
                // A parse failure is only logged, so the auditor becomes null and updateAuditView
                // clears the row.
                try {
                    relationInfo = JsonUtils.getGson().fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                audit = relationInfo;
                updateAuditView();
                break;
            }
            case 3: {
                String json = data.getStringExtra("text");
                // Replaces the old address with whatever the address picker returns, with no empty
                // check.
                this.proposerInfo = AddressData.AddressInfo.fromJson(json);
                updateProposerInfoView();
                break;
            }
            case 4: {
                String json = data.getStringExtra("text");
                this.receiverInfo = AddressData.AddressInfo.fromJson(json);
                updateReceiverInfoView();
                break;
            }
            case 5: {
                String json = data.getStringExtra("text");
                // An empty reply keeps the current proposer.
                if (StringUtils.isEmpty(json)) {
                    return;
                }

                proposer = GroupRelationInfo.fromJson(json);
                updateProposerView();
                break;
            }
            case 6: {
                String json = data.getStringExtra("text");
                // An empty reply keeps the current receiver.
                if (StringUtils.isEmpty(json)) {
                    return;
                }

                receiver = GroupRelationInfo.fromJson(json);
                updateReceiverView();
                break;
            }
            case 7: {
                // The category picker returns its list under json_string, unlike the text key used
                // by the other pickers.
                String json = data.getStringExtra("json_string");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                reasons = Utility.parseList(json, CategoryResp.Category.class);
                updateReasonsView();
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> persons) {
        super.onPersonsLoaded(persons);
        // Level 1 sets the auditor and level 2 sets the receiver. A later person with the same
        // level replaces an earlier one, and persons with other or null levels are skipped.
        for (GroupRelationInfo info : persons) {
            Integer level = info.level;
            if (level != null) {
                switch (level) {
                    case 1:
                        audit = info;
                        updateAuditView();
                        break;
                    case 2:
                        receiver = info;
                        updateReceiverView();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each row picks a screen and a request code, and onActivityResult later uses that code to
        // route the result.
        int id = v.getId();
        Intent intent = null;
        int request = -1;
        if (id == R.id.publish_exchange_client) {
            intent = NormalActivity.createClientPickerIntent(getActivity(), groupNumber, groupName);
            request = 0;
        } else if (id == R.id.publish_exchange_product) {
            intent = NormalActivity.createProductPickerIntent(getActivity(), groupName, groupNumber, 1, messageType, true);
            // The current products go along as JSON so the picker can start from them.
            intent.putExtra("text", JsonUtils.getGson().toJson(products));
            request = 1;
        } else if (id == R.id.publish_exchange_cause) {
            // The current reasons are handed to the category picker.
            intent = CategoryPickerFragment.createIntent(getActivity(), "185", 1, getString(R.string.crm_cause), reasons);
            request = 7;
        } else if (id == R.id.publish_exchange_audit) {
            // The auditor list stays null when none is chosen, while the proposer and receiver
            // branches always pass a list.
            ArrayList<String> person = null;
            if (audit != null) {
                person = new ArrayList<>();
                person.add(audit.getUserId());
            }
            intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null, person);
            request = 2;
        } else if (id == R.id.publish_exchange_proposer_info) {
            // The current old address is sent as text only when one exists.
            intent = NormalActivity.createAddressIntent(getActivity(), groupName, groupNumber, groupId, groupName, 2, messageType, true);
            String s = null;
            if (proposerInfo != null) {
                s = JsonUtils.getGson().toJson(proposerInfo);
            }
            if (!StringUtils.isEmpty(s)) {
                NormalActivity.putText(intent, s);
            }
            // The extra na_zz names ExchangeInfoFragment for the address screen; only the
            // old-address branch sets it.
            intent.putExtra("na_zz", ExchangeInfoFragment.class.getName());
            request = 3;
        } else if (id == R.id.publish_exchange_receiver) {
            ArrayList<String> person = new ArrayList<>();
            if (receiver != null) {
                person.add(receiver.getUserId());
            }
            intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null, person);
            // Select mode 1 is set for both the receiver and proposer pickers.
            GroupMembers.setSelectMode(intent, 1);
            GroupMembers.setTitle(intent, getActivity().getString(R.string.select_send_goods_user));
            request = 6;
        } else if (id == R.id.publish_exchange_proposer) {
            ArrayList<String> person = new ArrayList<>();
            if (proposer != null) {
                person.add(proposer.getUserId());
            }
            intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null, person);
            GroupMembers.setSelectMode(intent, 1);
            GroupMembers.setTitle(intent, getActivity().getString(R.string.select_send_goods_user));
            request = 5;
        } else if (id == R.id.publish_exchange_receiver_info) {
            intent = NormalActivity.createAddressIntent(getActivity(), groupName, groupNumber, groupId, groupName, 2, messageType, true);
            String s = null;
            if (receiverInfo != null) {
                s = JsonUtils.getGson().toJson(receiverInfo);
            }
            if (!StringUtils.isEmpty(s)) {
                NormalActivity.putText(intent, s);
            }
            request = 4;
        } else {
            // Any other view goes to the base class and returns here, so no activity is started
            // with a null intent.
            super.onClick(v);
            return;
        }
        startActivityForResult(intent, request);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.crm_exchange_publish_title);
        Boolean flag = false;
        // Each row is bound with this fragment as its click handler, so clicks reach onClick
        // above.
        clientView = UIAction.setupItem(view, R.id.publish_exchange_client, R.string.crm_contract_client, this, flag);
        productView = UIAction.setupItem(view, R.id.publish_exchange_product, R.string.crm_contract_product_section, this, flag);
        causeView = UIAction.setupItem(view, R.id.publish_exchange_cause, R.string.crm_cause, this, flag);
        auditView = UIAction.setupItem(view, R.id.publish_exchange_audit, R.string.crm_audit, this, flag);
        proposerView = UIAction.setupItem(view, R.id.publish_exchange_proposer, R.string.crm_exchange_proposer, this, flag);
        proposerInfoView = UIAction.setupItem(view, R.id.publish_exchange_proposer_info, R.string.crm_exchange_proposer_info, this, flag);
        receiverView = UIAction.setupItem(view, R.id.publish_exchange_receiver, R.string.crm_exchange_receiver, this, flag);
        receiverInfoView = UIAction.setupItem(view, R.id.publish_exchange_receiver_info, R.string.crm_contract_receiver_info, this, flag);
        // After all views are hidden, the file and image buttons are turned back on for this form.
        hideAllViews();

        fileButton.setVisibility(View.VISIBLE);
        pickImageButton.setVisibility(View.VISIBLE);
    }
}
