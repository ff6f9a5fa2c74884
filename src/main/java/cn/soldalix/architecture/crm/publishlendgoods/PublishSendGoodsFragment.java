/*
 * Builds a delivery notice for a group: the user picks a client, then one of that client's
 * contracts (which supplies the product list), the approvers, a handler, an optional channel agent
 * and a delivery address, and enters a quantity for each product. Each pick is started in onClick
 * with a request code from 1 to 6 and lands in onActivityResult, which stores it in a field and
 * updates the matching row. buildMessage checks those fields in form order and packs them into a
 * Message whose JSON payload is an AddressData. onActivityCreated restores the last approvers
 * saved for this user, group and message type, and onPersonsLoaded can replace them. After a
 * successful send (request 1026) dispatchResponse saves the approvers for next time.
 */
package cn.soldalix.architecture.crm.publishlendgoods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.school.data.RegionResponse;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.AddressData;
import cn.soldalix.groups.logic.transport.data.AgentData;
import cn.soldalix.groups.logic.transport.data.BackPayData;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckPhoneEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 发货通知
 *
 */
@FragmentName("PublishSendGoodsFragment")
public class PublishSendGoodsFragment extends PublishMessageFragment implements View.OnClickListener {

    /**
     * 群ID
     */
    private String groupId5;
    /**
     * 群编号
     */
    private String groupNumber9;

    /**
     * 群名称
     */
    private String groupName6;

    /**
     * 消息类型
     */
    private String messageType5;

    /**
     * 公司
     */
    private CrmClientInfoResp.ClientInfo client;
    /**
     * 合同
     */
    private BackPayData.BackPayContract backPayContract;

    /**
     * 接受者
     */
    private List<GroupRelationInfo> relations;

    /**
     * 办理人
     */
    private GroupRelationInfo consigner;

    /**
     * 选择的地址
     */
    private RegionResponse.AreaItem area;

    /**
     * 渠道客户
     */
    private AgentData.AgentInfo agent;

    /**
     * Value text of the client row, created by initPrefItem in onViewCreated; onActivityResult
     * case 1 writes the chosen client's name here.
     */
    private TextView clientNameView;

    private TextView contractNameView;

    private TextView approvalPersonView;

    private TextView consignerView;

    private TextView channelView;

    private LinearLayout productListLayout;

    private TextView backPayView;

    /**
     * Products of the chosen contract, replaced whenever a contract is picked; each item's number
     * is set by bindNumberWatcher and checked in buildMessage.
     */
    private List<BorrowedGoodsData.GoodsItem> products;

    private EditText consigneeEdit;
    private CheckPhoneEditText mobileEdit;
    private TextView areaView;
    private EditText addressEdit;
    /**
     * Heading row of the product list; exitDeleteMode shows it only when the contract has
     * products.
     */
    private View deliveryNumItem;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_send_goods;
    }

    @Override
    protected boolean hasContent() {
        // Any selected client, contract, approver list, handler or area, or non-blank consignee,
        // mobile or address text, counts as content; products and agent are not checked. The edit
        // fields are read directly, so this must not run before onViewCreated.
        return client != null || backPayContract != null || relations != null
                || consigner != null || area != null
                || !StringUtils.isEmpty(consigneeEdit.getText().toString().trim())
                || !StringUtils.isEmpty(mobileEdit.getText().toString().trim())
                || !StringUtils.isEmpty(addressEdit.getText().toString().trim());
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    @Override
    protected Message buildMessage(boolean appendSignature) {
        // Required fields are checked in the order the form shows them; the first missing one
        // picks the string id used by the shared "please select" toast at the bottom.
        int msgId;
        if (null == client) {
            msgId = R.string.publish_sign_client;
        } else if (null == backPayContract) {
            msgId = R.string.crm_back_pay_contract_title;
        } else if (null == relations || relations.isEmpty()) {
            msgId = R.string.publish_approval_person;
        } else if (null == consigner) {
            msgId = R.string.consigner;
        } else if (products == null || products.isEmpty()) {
            // An empty product list returns null with no toast.
            return null;
        } else if (StringUtils.isEmpty(areaView.getText().toString())) {
            // The area and address checks use untrimmed text, so text made only of spaces passes
            // here.
            msgId = R.string.shop_order_area;
        } else if (StringUtils.isEmpty(addressEdit.getText().toString())) {
            msgId = R.string.shop_order_address;
        } else {
            for (BorrowedGoodsData.GoodsItem goodsItem : products) {
                // Every product needs a positive number; an unset or zero number stops the send
                // with a toast that names that product.
                if (goodsItem.getNumber() == null || goodsItem.getNumber() <=0) {
                    showShortToast(getString(R.string.product_input_tip, goodsItem.getName()));
                    return null;
                }
            }
            // Always passes true to the superclass, whatever appendSignature is; a null result
            // means the superclass rejected the content.
            final Message message = super.buildMessage(true);
            if (null == message) {
                return null;    // 校验失败，返回NULL
            }

            Utility.prepareMessage(message);

            Utility.setupMessage(getActivity(), message, groupNumber9, getCurrentUserId());

            message.setRefId(MessageService.newRefId());
            message.setType(messageType5);
            // The group id on the message is the group number, not groupId5.
            message.setGroupId(groupNumber9);

            message.setSource("3");
            List<MessageReceiver> messageReceiverList = new ArrayList<>();
            // Each approver becomes a receiver of type "to", in list order.
            for (GroupRelationInfo relation : relations) {
                MessageReceiver messageReceiver = new MessageReceiver();
                messageReceiver.setType("to");
                messageReceiver.setName(relation.getName());
                messageReceiver.setPersonId(relation.getPersonId());
                messageReceiver.setAvatar(relation.getAvatar());
                messageReceiver.setUserType(relation.getUserType());
                messageReceiverList.add(messageReceiver);
            }
            // The handler is added last as the single receiver of type "executor".
            MessageReceiver messageReceiver = new MessageReceiver();
            messageReceiver.setType("executor");
            messageReceiver.setName(consigner.getName());
            messageReceiver.setPersonId(consigner.getPersonId());
            messageReceiver.setAvatar(consigner.getAvatar());
            messageReceiver.setUserType(consigner.getUserType());
            messageReceiverList.add(messageReceiver);
            message.setReceivers(messageReceiverList);
            AddressData addressData = new AddressData();
            AddressData.DeliveryInfo deliveryInfo = new AddressData.DeliveryInfo();
            deliveryInfo.setClientId(client.getId());
            deliveryInfo.setClientName(client.getName());

            deliveryInfo.setContractId(backPayContract.getId());
            deliveryInfo.setContractName(backPayContract.getName());

            // An empty contract amount is sent as 0; a non-numeric amount string makes parseDouble
            // throw NumberFormatException. A null deposit is sent as 0.
            deliveryInfo.setAmount(Double.parseDouble(StringUtils.isEmpty(backPayContract.getAmount()) ? "0" : StringUtils.nullToEmpty(backPayContract.getAmount())));
            deliveryInfo.setDeposit(backPayContract.getDeposit() == null ? 0d : backPayContract.getDeposit().doubleValue());
            deliveryInfo.setProducts(products);
            // The channel agent is optional and is only written when one was picked.
            if (agent != null) {
                deliveryInfo.setAgentId(String.valueOf(agent.getId()));
                deliveryInfo.setAgentName(agent.getName());
            }

            String consignee = this.consigneeEdit.getText().toString().trim();
            String phone = this.mobileEdit.getText().toString().trim();
            String areaS = this.areaView.getText().toString().trim();
            String address = this.addressEdit.getText().toString().trim();
            // The address block is attached when at least one of the four trimmed fields is
            // non-blank, and only non-blank fields are set on it. Area and address already passed
            // the checks above, so the block is usually present.
            if (!StringUtils.isEmpty(consignee) || !StringUtils.isEmpty(phone)
                    || !StringUtils.isEmpty(areaS) || !StringUtils.isEmpty(address)) {
                AddressData.AddressInfo addressInfo = new AddressData.AddressInfo();
                if (!StringUtils.isEmpty(consignee)) {
                    addressInfo.setConsignee(consignee);
                }
                if (!StringUtils.isEmpty(phone)) {
                    addressInfo.setMobile(phone);
                }
                if (!StringUtils.isEmpty(areaS)) {
                    addressInfo.setArea(areaS);
                }
                if (!StringUtils.isEmpty(address)) {
                    addressInfo.setAddress(address);
                }
                deliveryInfo.setAddressInfo(addressInfo);
            }
            addressData.setDeliveryInfo(deliveryInfo);

            // The whole delivery record travels as the message's JSON body.
            message.setMsgJson(addressData.toJson());
            return message;
        }

        // Reached only when one of the required selections above is missing.
        String s = getFormattedString(R.string.please_select_fmt_toast, msgId);
        showShortToast(s);
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads the approvers saved by dispatchResponse after the last successful send, keyed by
        // current user, group number and message type.
        String json = UserPreferences.getApproveToUser(getActivity(), getCurrentUserId(), groupNumber9, messageType5);
        relations = Utility.Json2List(json, GroupRelationInfo.class);
        if (null != relations) {
            // One approver shows that person's name; several show a count, for example 3 approvers
            // give the members format with 3.
            int relationsSize = relations.size();
            if (relationsSize == 1) {
                approvalPersonView.setText(relations.get(0).getName());
            } else {
                approvalPersonView.setText(getString(R.string.publish_notice_members_fmt, relationsSize));
            }
        }

        // onPersonsLoaded below may later replace the restored approvers and set the handler.
        loadPersons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving after the fragment is detached are dropped, because the views and
        // getString could not be used.
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results of every request code go to the superclass.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1: {
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                CrmClientInfoResp.ClientInfo newClient = CrmClientInfoResp.ClientInfo.fromJson(text);
                if (newClient == null) {
                    return;
                }
                // Picking the same client again keeps the current contract; a different client
                // clears the contract name and field.
                if ((client != null && client.getId().equals(newClient.getId()))) {
                    return;
                }
                client = newClient;
                clientNameView.setText(StringUtils.nullToEmpty(client.getName()));
                backPayContract = null;
                contractNameView.setText("");
                break;
            }

            case 2: {
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                BackPayData.BackPayContract temp = BackPayData.BackPayContract.fromJson(text);
                if (temp == null) {
                    return;
                }
                // Amount and deposit are formatted only for display: an empty amount shows "0" and
                // a null deposit shows an empty string.
                String amount = StringUtils.isEmpty(temp.getAmount()) ? "0" : StringUtils.nullToEmpty(temp.getAmount());
                String deposit = temp.getDeposit() == null ? "" : String.valueOf(temp.getDeposit());
                backPayContract = temp;
                backPayView.setText(getString(R.string.back_amount_fmt, amount, deposit));
                contractNameView.setText(temp.getName());
                // The contract's products replace the current list and the product rows are
                // rebuilt from it.
                products = temp.getProducts();
                exitDeleteMode();
                break;
            }

            // Unlike the other cases, an empty approver result clears the current approvers
            // instead of keeping them.
            case 3: {
                if (data == null) {
                    approvalPersonView.setText("");
                    relations = null;
                    break;
                }

                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    approvalPersonView.setText("");
                    relations = null;
                    break;
                }

                relations = Utility.Json2List(text, GroupRelationInfo.class);
                if (null != relations && !relations.isEmpty()) {
                    int relationsSize = relations.size();
                    if (relationsSize == 1) {
                        approvalPersonView.setText(relations.get(0).getName());
                    } else {
                        approvalPersonView.setText(getString(R.string.publish_notice_members_fmt, relationsSize));
                    }
                } else {
                    approvalPersonView.setText("");
                }
                break;
            }

            case 4: {
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                GroupRelationInfo temp = GroupRelationInfo.fromJson(text);
                if (temp == null) {
                    return;
                }
                consigner = temp;
                consignerView.setText(StringUtils.nullToEmpty(consigner.getName()));
                break;
            }

            case 5: {
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }

                // Province name from the region picker, read with the key spelled as it stands.
                String provinceName = data.getStringExtra("provice_name");

                area = RegionResponse.AreaItem.fromJson(text);
                if (area == null) {
                    areaView.setText("");
                    return;
                }
                text = StringUtils.nullToEmpty(area.getArea());
                if (area != null) {
                    if (!StringUtils.isEmpty(provinceName)) {
                        // When the area text lacks the province name, the province is put in
                        // front; for example province "P" and area "A" show "PA". If the text
                        // already contains it, it is shown unchanged.
                        if (!text.contains(provinceName)) {
                            text = provinceName + text;
                            areaView.setText(text);
                            return;
                        }
                    }
                }

                areaView.setText(text);
                break;
            }

            case 6: {
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                agent = AgentData.AgentInfo.fromJson(text);
                if (agent == null) {
                    return;
                }
                channelView.setText(StringUtils.nullToEmpty(agent.getName()));
                break;
            }

            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn: {
                getActivity().onBackPressed();
                break;
            }

            // Result arrives as request code 1.
            case R.id.crm_client_item: {
                startActivityForResult(NormalActivity.createSelectClientIntent(getActivity(),
                        groupNumber9, groupName6),
                        1
                );
                break;
            }

            case R.id.crm_contract_item: {
                // A contract can only be chosen for a known client, because the picker is given
                // the client's id and name.
                if (client == null) {
                    this.showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
                    return;
                }
                startActivityForResult(NormalActivity.createSelectContractIntent(getActivity(),
                        String.valueOf(client.getId()),
                        groupNumber9, client.getName(), messageType5),
                        2
                );
                break;
            }

            case R.id.area_item: {
                // The region picker starts at level "1" under the "select province" title; the
                // result arrives as code 5.
                startActivityForResult(NormalActivity.createSelectRegionIntent(getActivity(), "1", null,
                        getString(R.string.select_province)), 5);
                break;
            }

            case R.id.to_person: {
                // User ids of the current approvers are preselected; null means nothing is
                // preselected.
                ArrayList<String> selected = null;
                if (relations != null) {
                    selected = new ArrayList<>();
                    for (GroupRelationInfo info : relations) {
                        selected.add(info.getUserId());
                    }
                }
                Intent intent = GroupMembers.createIntent(getActivity(), groupId5, groupNumber9,
                        groupName6, true, selected, null);
                intent.putExtra("multi_select", true);
                // Multi-select is limited to 5 approvers, with a tip string shown at the limit.
                GroupMembers.setMaxSelectCount(intent, 5, R.string.publish_approval_person_limit_tip);
                startActivityForResult(intent, 3);
                break;
            }

            case R.id.consigner_item: {
                // The current handler, if any, is preselected in single-select mode.
                ArrayList<String> single = null;
                if (consigner != null) {
                    single = new ArrayList<>();
                    single.add(consigner.getUserId());
                }
                Intent intent = GroupMembers.createIntent(getActivity(), groupId5, groupNumber9,
                        groupName6, false, null, single);
                startActivityForResult(intent, 4);
                break;
            }

            case R.id.crm_agent_item: {
                // Result arrives as request code 6.
                Intent intent = NormalActivity.createSelectAgentIntent(getActivity(), groupNumber9, 2);
                startActivityForResult(intent, 6);
                break;
            }

            default: {
                super.onClick(v);
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required; group number, name, type, message type and id are all read from
        // them here, before any view exists.
        Bundle args = getArguments();
        groupNumber9 = args.getString("group_number");
        groupName6 = args.getString("group_name");
        groupType = args.getString("group_type");
        messageType5 = args.getString("message_type");
        groupId5 = args.getString("group_id");
        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, and hasContent, buildMessage and exitDeleteMode dereference them,
        // so those must run after this method.
        backPayView = (TextView) view.findViewById(R.id.back_pay);
        deliveryNumItem =  view.findViewById(R.id.item_delivery_num);
        productListLayout = (LinearLayout) view.findViewById(R.id.product_list);
        consigneeEdit = (EditText) view.findViewById(R.id.consignee);
        mobileEdit = (CheckPhoneEditText) view.findViewById(R.id.mobile_num);
        view.findViewById(R.id.area_item).setOnClickListener(this);
        areaView = (TextView) view.findViewById(R.id.area);
        addressEdit = (EditText) view.findViewById(R.id.address);

        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);

        UIAction.setTitle(this, R.string.contract_consigner_title);

        clientNameView = UIAction.initPrefItem(view, R.id.crm_client_item,
                R.string.publish_sign_client, this, false);
        contractNameView = UIAction.initPrefItem(view, R.id.crm_contract_item,
                R.string.crm_back_pay_contract_title, this, false);

        approvalPersonView = UIAction.initPrefItem(view, R.id.to_person, R.string.publish_approval_person, this, false);
        consignerView = UIAction.initPrefItem(view, R.id.consigner_item, R.string.consigner, this, false);

        channelView = UIAction.initPrefItem(view, R.id.crm_agent_item, R.string.crm_client_info_v1p1_channel, this, true);


        // Hides the superclass's optional views, then shows the file button again when it exists.
        hideAllViews();
        if (fileButton != null) {
            fileButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新产品列表
     */
    private void exitDeleteMode() {
        // Returns early when called before onViewCreated has bound the layout.
        if (productListLayout == null) {
            return;
        }
        // Old rows are removed first so picking another contract does not append to the previous
        // list.
        productListLayout.removeAllViews();
        if (products == null ||products.isEmpty()) {
            deliveryNumItem.setVisibility(View.GONE);
            return;
        } else {
            deliveryNumItem.setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int size = products.size();
        int index = 1;
        for (final BorrowedGoodsData.GoodsItem item : products) {
            View v = inflater.inflate(R.layout.product_edit_item, productListLayout, false);

            ((TextView) v.findViewById(R.id.product_name)).setText(StringUtils.nullToEmpty(item.getName()));
            EditText numberView = (EditText) v.findViewById(R.id.number);
            // The watcher is attached before the text is set, so the prefilled count also goes
            // through it; for example a count of 5 writes "5" and sets the item's number to 5.
            bindNumberWatcher(numberView, item);
            if (item.getCount() != null) {
                numberView.setText(String.valueOf(item.getCount()));
            }
            ((TextView) v.findViewById(R.id.unit)).setText(StringUtils.nullToEmpty(item.getUnit()));
            productListLayout.addView(v);

            // Only the last row gets the background without a divider.
            if (index == size) {
                UIAction.setItemBackground(v, R.drawable.bg_pref_item_divider_none);
            }
            index++;
        }
    }


    /**
     * Keeps the item's number in step with its edit field and caps it at the item's available
     * count. Setting text from inside the watcher fires it again with the new text.
     */
    public void bindNumberWatcher(final EditText apnumbetWatcher, final BorrowedGoodsData.GoodsItem goodsItem){
        apnumbetWatcher.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //限制首位为0
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    String temp = s.toString().substring(1);
                    apnumbetWatcher.setText(temp);
                    apnumbetWatcher.setSelection(apnumbetWatcher.getText().length());
                }

                // 数量不能超过可用数量
                String text = apnumbetWatcher.getText().toString();
                int validcount = 0;
                if (!StringUtils.isEmpty(text)) {
                    int value;
                    try {
                        // Text that is not a whole number sets the number to 0 and leaves the text
                        // as typed.
                        value = Integer.valueOf(text);
                    } catch (NumberFormatException e) {
                        goodsItem.setNumber(0);
                        return;
                    }
                    if (goodsItem.getCount() != null) {
                        // A null count leaves the limit at 0, so any positive entry is reset to 0.
                        validcount = goodsItem.getCount();
                    }
                    // A value within the limit is stored as typed; for example count 3 and input
                    // "2" stores 2.
                    if ( validcount >= value) {
                        goodsItem.setNumber(value);
                        return;
                    }
                    showShortToastResAlt(R.string.product_number_tip);
                    // Over the limit, a toast is shown and the text is reset to the limit; for
                    // example count 3 and input "7" shows "3", and the number becomes 3.
                    apnumbetWatcher.setText(String.valueOf(validcount));
                }
                // Empty text stores 0, and the over-limit path also ends here with the limit.
                goodsItem.setNumber(Integer.valueOf(validcount));
            }
        });
    }

    @Override
    protected boolean isBlankContentAllowed() {
        // Reports that blank text content is not allowed; getEmptyErrorResId gives the message for
        // that case.
        return false;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.publish_project_text_empty;
    }

    @Override
    protected int getHintResId() {
        return R.string.publish_project_text_hint;
    }

    @Override
    protected void dispatchResponse(Response response) {

        // Responses after detaching are ignored, because saving preferences and returning a result
        // need the activity.
        if(!isAdded()) {
            return;
        }

        Object data = response.getData();
        switch (response.getRequestInfo().getRequestId()) {

            // Request 1026 succeeds only when the response body is present and its code is 1;
            // anything else goes to the shared error handler.
            case 1026: {
                dismissLoadingDialog();
                MessageListResp r = (MessageListResp) data;
                if (r == null || r.getCode() != 1) {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }

                // Stores the approvers under the same key that onActivityCreated reads, so the
                // next notice starts with them, and then closes with a result.
                UserPreferences.setApproveToUser(getActivity(), getCurrentUserId(), groupNumber9, messageType5, JsonUtils.getGson().toJson(relations));
                returnResult(new Intent());
                break;
            }
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> data) {
        super.onPersonsLoaded(data);

        for (GroupRelationInfo info : data) {
            // Entries without a level are skipped. Level 1 becomes the only approver, replacing
            // any restored list, and level 2 becomes the handler. When several entries share a
            // level, the last one wins. Other levels are ignored.
            Integer auth = info.level;
            if (auth == null) {
                continue;
            }
            switch (auth) {
                case 1: {
                    this.relations = new ArrayList<>(1);
                    this.relations.add(info);
                    this.approvalPersonView.setText(info.getName());
                    break;
                }
                case 2: {
                    this.consigner = info;
                    this.consignerView.setText(StringUtils.nullToEmpty(this.consigner.getName()));
                    break;
                }
            }
        }
    }
}
