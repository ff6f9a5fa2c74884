/*
 * Builds a goods-lending request form and turns it into a message with approvers, a consigner and
 * a JSON extension. onCreate reads the group and message-type arguments, onViewCreated binds the
 * form rows, and onActivityCreated pre-fills the lend user, saved approvers and a cached hint
 * before requesting borrowed goods and loading persons. Row clicks in onClick start picker
 * screens, and onActivityResult parses each returned "text" JSON extra into the matching field and
 * its view. buildMessage validates those fields and assembles the message, and dispatchResponse
 * handles the network replies. The fields are shared state between the clicks, the picker results
 * and buildMessage, so onCreate and onViewCreated must run before any of them.
 */
package cn.soldalix.architecture.crm.publishlendgoods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.AddressData;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.logic.transport.data.GoodsSubmitBody;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The request codes below pair each startActivityForResult call in onClick with a branch in
 * onActivityResult; any code not matched there falls through to the parent, so a new code must not
 * reuse one the parent already handles.
 */
@FragmentName("PublishLendGoodsFragment")
public class PublishLendGoodsFragment extends PublishMessageFragment implements View.OnClickListener, PickerBase.PickerListener {

    //审批人
    private static final int REQUEST_TO_PERSON = 5;
    //执行人
    private static final int REQUEST_CONSIGNER = 7;
    //我要借用
    private static final int REQUEST_WANT_BORROW_GOODS = 1;
    //我接收物品地址
    private static final int REQUEST_RECEIVE_ADDRESS = 3;
    //借用人
    private static final int REQUEST_LEND_USER = 9;

    // group
    private String groupNumber;

    // UI
    private View hasBorrowedItem;
    /**
     * Shown only when the borrowed-goods response returns a non-empty list, together with enabling
     * the row.
     */
    private View hasBorrowedArrow;
    /**
     * Picks the return date with hours disabled; only onConfirm copies its value into remandDate.
     */
    private DateHourPicker datePicker;

    //借用人
    private TextView lendUserView;

    /**
     * Passed as the name argument to the goods and address picker intents; it comes from the local
     * group member record or the lend-user picker result.
     */
    private String lendUserName;

    /**
     * Stays null when the current user has no local group member record; buildMessage then leaves
     * the lend user id and name out of the params.
     */
    private GroupRelationInfo lendUser;

    //收货地址
    private TextView receiveAddressView;


    private TextView consignerView;


    private TextView wantGoodsView;


    private TextView toPersonView;

    private TextView remandDateView;


    /**
     * Read from the "message_type" argument; used as the message type, as part of the preferences
     * key for saved approvers, and in the borrowed-goods request and its cache URL.
     */
    private String messageType;

    private String groupId;
    private String groupName;
    /**
     * Null until the picker is confirmed; buildMessage refuses to build without it and sends only
     * its day start.
     */
    private Date remandDate;

    // Data
    //审批人
    private List<GroupRelationInfo> toPersons;
    //经手人
    private GroupRelationInfo consigner;
    /**
     * The subset of wantedGoods whose count is above zero; buildMessage requires it to be
     * non-empty.
     */
    private List<BorrowedGoodsData.GoodsItem> selectedGoods;

    /**
     * The full list returned by the goods picker, serialized back into the next goods picker
     * intent.
     */
    private List<BorrowedGoodsData.GoodsItem> wantedGoods;

    private AddressData.AddressInfo receiveAddress;

    /**
     * Raw JSON of the last address result, kept next to the parsed receiveAddress.
     */
    private String receiveAddressJson;


    /**
     * Value text inside the borrowed-goods row; shows the cached hint first and the response tip
     * later.
     */
    private TextView hintView;

    /**
     * Last list from a successful borrowed-goods response, handed to the view-only goods screen.
     */
    private List<BorrowedGoodsData.GoodsItem> hasBorrowedGoods;
    private LoadingDialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_lend_goods;
    }

    @Override
    protected boolean hasContent() {
        // Any selected or typed field counts as content, but the lend user is not checked, so a
        // pre-filled lend user alone does not trigger the leave dialog in onClick; the views must
        // already be bound by onViewCreated.
        return toPersons != null || consigner != null || remandDate != null
                || !StringUtils.isEmpty(wantGoodsView.getText().toString().trim())
                || !StringUtils.isEmpty(toPersonView.getText().toString().trim())
                || !StringUtils.isEmpty(receiveAddressView.getText().toString().trim())
                || StringUtils.isNotEmpty(getMessageText())
                || !StringUtils.isEmpty(consignerView.getText().toString().trim());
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
    public void onConfirm() {

        // A null date returns before hide, so the earlier remandDate is kept and the picker stays
        // open.
        Date date = datePicker.getDate();

        if (date == null) {
            return;
        }

        this.remandDate = date;

        remandDateView.setText(DateUtils.formatDate(getActivity(), remandDate));
        datePicker.hide();


    }


    @Override
    public void onPickerShow(int state) {
        // Dismisses the date picker whenever the parent shows another picker, so the two are not
        // open together.
        super.onPickerShow(state);

        if (datePicker != null) {
            datePicker.dismiss();
        }

    }


    @Override
    protected void dispatchResponse(Response r) {
        // A reply can arrive after the fragment is detached, when getActivity and the views can no
        // longer be used.
        if (!isAdded()) {
            return;
        }
        int action = r.getRequestInfo().getRequestId();
        switch (action) {
            // On a reply with code 1 the chosen approvers are saved under the user, group and
            // message type, so onActivityCreated can restore them next time, and the result is
            // returned; any other reply falls to handleResponse.
            case 1026:
                dismissLoadingDialog();
                BaseResp resp = (MessageListResp) r.getData();
                if (resp != null && resp.getCode() == 1) {
                    UserPreferences.setApproveToUser(getActivity(), getCurrentUserId(), groupNumber, messageType, JsonUtils.getGson().toJson(toPersons));
                    Intent aIntent = new Intent();
                    returnResult(aIntent);
                    return;
                }
                break;
            case 3864:
                // A non-empty list enables the row and shows its arrow; an empty list disables the
                // row so taps do nothing, and the tip replaces the cached hint only when it is not
                // empty.
                BorrowedGoodsData rs = (BorrowedGoodsData) r.getData();
                if (rs != null && rs.getCode() == 1) {
                    hasBorrowedGoods = rs.getGoodsList();
                    if (Utility.isNotEmpty((Collection) hasBorrowedGoods)) {
                        hasBorrowedArrow.setVisibility(View.VISIBLE);
                        hasBorrowedItem.setOnClickListener(this);
                        hasBorrowedItem.setEnabled(true);
                    } else {
                        hasBorrowedItem.setEnabled(false);
                        hasBorrowedArrow.setVisibility(View.GONE);
                    }
                    if (StringUtils.isNotEmpty(rs.getTip())) {
                        hintView.setText(rs.getTip());
                    }
                    return;
                }

                break;
            // Returns right after the parent handles the response so that handleResponse below
            // does not run a second time.
            default:
                super.dispatchResponse(r);
                return;
        }
        // Reached only by the two handled ids when the data is null or the code is not 1.
        UIAction.handleResponse(this, getActivity(), r, 0);


    }

    @Override
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> persons) {
        super.onPersonsLoaded(persons);
        for (GroupRelationInfo person : persons) {
            Integer userType = person.level;
            if (userType != null) {
                switch (userType) {
                    case 1:
                        toPersons = new ArrayList<>(1);
                        toPersons.add(person);
                        toPersonView.setText(person.getName());
                        break;
                    case 2:
                        consigner = person;
                        consignerView.setText(StringUtils.nullToEmpty(consigner.getName()));
                        break;
                }
            }
        }
    }


    @Override
    protected Message buildMessage(boolean needContent) {
        // The lend user is checked through the view text rather than the lendUser field.
        if (StringUtils.isEmpty(lendUserView.getText().toString())) {
            showToast(getFormattedString(R.string.hint_input_what, R.string.publish_lend_user));
            return null;
        }
        if (selectedGoods == null || selectedGoods.isEmpty()) {//商品和数量
            showToast(getFormattedString(R.string.hint_input_what, R.string.publish_lends_goods_title));
            return null;
        }

        if (receiveAddress == null) {
            showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_lends_goods_goods_receiving_info));
            return null;
        }

        if (toPersons == null || toPersons.isEmpty()) {//审批
            showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_approval_person));
            return null;
        }
        if (consigner == null) {//经手人
            showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.consigner));
            return null;
        }
        if (remandDate == null) {//日期
            showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.lend_remand_date));
            return null;
        }
        // The parent builds the base message, then initMessage and setupMessage fill in the group
        // and sender details before the fields below overwrite the id, type and group.
        Message message = super.buildMessage(true);


        Utility.initMessage(message);
        Utility.setupMessage(getActivity(), message, groupNumber, getCurrentUserId());

        // A new id is taken on every call, so building twice yields two distinct messages.
        message.setMsgId(MessageService.newMessageId());
        message.setType(messageType);

        message.setGroupNumber(groupNumber);
        message.setContentType("3");
        //列表 审批人
        List<MessageReceiver> receivers = new ArrayList<MessageReceiver>();
        for (GroupRelationInfo person : toPersons) {
            MessageReceiver to = new MessageReceiver();
            to.setRole("to");
            to.setName(person.getName());
            to.setId(person.getId());
            to.setType(person.getType());
            to.setAvatar(person.getAvatar());
            receivers.add(to);
        }
        //经手人
        MessageReceiver consignerinfo = new MessageReceiver();
        consignerinfo.setRole("executor");
        consignerinfo.setName(consigner.getName());
        consignerinfo.setId(consigner.getId());
        consignerinfo.setType(consigner.getType());
        consignerinfo.setAvatar(consigner.getAvatar());
        receivers.add(consignerinfo);

        message.setReceivers(receivers);


        // The extension carries the goods, the address, the return date and, when known, the lend
        // user, serialized as JSON into the message.
        GoodsSubmitBody body = new GoodsSubmitBody();

        GoodsSubmitBody.GoodsSubmitParams params = new GoodsSubmitBody.GoodsSubmitParams();

        params.setGoods(selectedGoods);

        params.setAddress(receiveAddress);

        // The date is cut to its day start before server formatting, so any time of day in
        // remandDate is dropped.
        params.setReturnDate(DateUtils.formatServerDate(getActivity(), DateUtils.toDayStart(remandDate)));

        if (this.lendUser != null) {
            params.setLendUserId(lendUser.getUserId());
            params.setLendUserName(lendUser.getName());
        }
        body.setParams(params);

        message.setExtension(body.toJson());
        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getCurrentUserId();
        // The lend user is pre-filled from the current user's local group member record; if none
        // is found the view stays empty and buildMessage stops at the lend-user check until one is
        // picked.
        ContentHelper.GroupMember groupMember = ContentHelper.GroupMember.query(getActivity(), getGroupNumber(), userId, userId);
        if (groupMember != null) {
            lendUserName = groupMember.getName();
            lendUserView.setText(lendUserName);
            lendUser = new GroupRelationInfo();
            lendUser.setName(lendUserName);
            lendUser.setUserId(userId);
            lendUser.setUserType(groupMember.getUserType());
            lendUser.setAvatar(groupMember.getAvatar());
        }


        //审批人
        String approveToUser = UserPreferences.getApproveToUser(getActivity(), userId, groupNumber, messageType);
        toPersons = Utility.parseList(approveToUser, GroupRelationInfo.class);
        if (toPersons != null) {
            int size = toPersons.size();
            if (size == 1) {
                toPersonView.setText(toPersons.get(0).getName());
            } else {
                toPersonView.setText(getString(R.string.publish_notice_members_fmt, size));
            }

        }
        //borrowed data
        String url = GroupRequestSender.buildBorrowedGoodsUrl(userId, groupNumber, messageType, (String) null, (String) null, (String) null, (String) null);
        BorrowedGoodsData borrowGoods = Utility.loadCache(getActivity(), userId, url, BorrowedGoodsData.class);
        if (borrowGoods != null && borrowGoods.getCode() == 1) {
            String hint = borrowGoods.getHint();
            hintView.setText(hint);
        }
        // The handler is ensured before each borrowed-goods request, here and in the lend-user
        // branch.
        ensureHandler();

        GroupRequestSender sender = new GroupRequestSender(getActivity().getApplicationContext());
        sender.requestBorrowedGoods(userId, groupNumber, messageType, new WeakRefResponseListener(this));

        // Persons load last; their levels are applied in onPersonsLoaded.
        loadPersons();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent aData) {
        if (!isAdded()) {
            return;
        }
        // Cancelled pickers or results without data go to the parent unchanged.
        if (resultCode != Activity.RESULT_OK || aData == null) {
            super.onActivityResult(requestCode, resultCode, aData);
            return;
        }

        String textValue;
        switch (requestCode) {
            case REQUEST_TO_PERSON: {//审批人返回
                // Empty text clears the approvers; a parse failure is logged and treated as empty,
                // which also clears the view.
                textValue = aData.getStringExtra("text");
                if (StringUtils.isEmpty(textValue)) {
                    toPersonView.setText("");
                    toPersons = null;
                    return;
                }
                Type typeToken = new TypeToken<ArrayList<GroupRelationInfo>>() {
                }.getType();
                try {
                    toPersons = (ArrayList<GroupRelationInfo>) JsonUtils.getGson().fromJson(textValue, typeToken);
                } catch (Exception e) {
                    LogUtils.error("PublishLendGoodsFragment", " fromJson error", e);
                    toPersons = null;
                }

                if (toPersons == null || toPersons.isEmpty()) {
                    toPersonView.setText("");
                    return;
                }

                int size = toPersons.size();
                if (size == 1) {
                    toPersonView.setText(toPersons.get(0).getName());
                } else {
                    toPersonView.setText(getString(R.string.publish_notice_members_fmt, size));
                }
            }
            break;
            case REQUEST_WANT_BORROW_GOODS: {
                // The goods picker returns every item; only items with a count above zero are kept
                // and their counts summed, e.g. counts 2, 0 and 3 keep two items and show 5. If
                // nothing is kept, wantedGoods is updated but selectedGoods and the view keep
                // their earlier values.
                textValue = aData.getStringExtra("text");
                wantedGoods = Utility.parseList(textValue, BorrowedGoodsData.GoodsItem.class);
                if (Utility.isEmpty((Collection) wantedGoods)) {
                    return;
                }
                selectedGoods = new ArrayList<>();
                for (BorrowedGoodsData.GoodsItem item : wantedGoods) {
                    if (item.getCount() != null && item.getCount().intValue() > 0) {
                        item.setDisplayName(item.getSpec());
                        item.setDisplayName(item.getName());
                        selectedGoods.add(item);
                    }
                }
                if (Utility.isEmpty((Collection) selectedGoods)) {
                    return;
                }
                int num = 0;
                for (BorrowedGoodsData.GoodsItem item : selectedGoods) {
                    if (item.getCount() != null) {
                        num = num + item.getCount().intValue();
                    }
                }

                wantGoodsView.setText(getString(R.string.num_product_hint, num));

            }
            break;
            case REQUEST_RECEIVE_ADDRESS: {
                // An unparseable address leaves the earlier receiveAddress and its view untouched.
                receiveAddressJson = aData.getStringExtra("text");
                AddressData.AddressInfo address = AddressData.AddressInfo.fromJson(receiveAddressJson);
                if (address == null) {
                    return;
                }
                this.receiveAddress = address;
                receiveAddressView.setText(receiveAddress.getAddress());

            }
            break;
            case REQUEST_CONSIGNER: {
                // Empty text or an unparseable person leaves the earlier consigner in place.
                textValue = aData.getStringExtra("text");
                if (StringUtils.isEmpty(textValue)) {
                    return;
                }

                GroupRelationInfo person = GroupRelationInfo.fromJson(textValue);

                if (person == null) {
                    return;
                }
                this.consigner = person;
                consignerView.setText(StringUtils.nullToEmpty(consigner.getName()));
            }
            break;
            case REQUEST_LEND_USER: {
                if (aData == null) {
                    return;
                }
                // Empty text keeps the earlier lend user; an unparseable one clears the view, so
                // buildMessage then stops at the lend-user check.
                textValue = aData.getStringExtra("text");
                if (StringUtils.isEmpty(textValue)) {
                    return;
                }

                lendUser = GroupRelationInfo.fromJson(textValue);

                if (lendUser == null) {
                    lendUserView.setText("");
                    return;
                }

                ensureHandler();

                // A new lend user starts a fresh borrowed-goods request for that user, so the
                // borrowed row and hint follow the selection.
                GroupRequestSender sender = new GroupRequestSender(getActivity().getApplicationContext());
                sender.requestBorrowedGoods(lendUser.getUserId(), groupNumber, messageType, new WeakRefResponseListener(this));


                lendUserName = lendUser.getName();

                lendUserView.setText(StringUtils.nullToEmpty(lendUser.getName()));
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, aData);
                break;
        }


    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (datePicker != null && datePicker.getVisibility() == View.VISIBLE) {
            datePicker.hide();
        }
        Intent aIntent;
        ArrayList<String> excludeUserId;
        // Opens the member picker with select type 0, excluding the current lend user.
        if (id == R.id.item_lend_user) {
            excludeUserId = null;
            if (lendUser != null) {
                excludeUserId = new ArrayList<>();
                excludeUserId.add(String.valueOf(lendUser.getUserId()));
            }
            aIntent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), false, null, excludeUserId);

            GroupMembers.setSelectType(aIntent, 0);
            GroupMembers.setTitle(aIntent, getString(R.string.select_lend_user));
            startActivityForResult(aIntent, REQUEST_LEND_USER);

        } else if (id == R.id.item_has_borrowed) {

            // Mode 3 shows the borrowed goods without waiting for a result.
            aIntent = NormalActivity.createGoodsIntent(getActivity(), lendUserName, groupNumber, 3, messageType);
            aIntent.putExtra("text", JsonUtils.getGson().toJson(hasBorrowedGoods));
            startActivity(aIntent);

        } else if (id == R.id.item_want_borrow_goods) {
            // Mode 1 opens the goods picker with the earlier list; its result arrives as
            // REQUEST_WANT_BORROW_GOODS.
            aIntent = NormalActivity.createGoodsIntent(getActivity(), lendUserName, groupNumber, 1, messageType);
            aIntent.putExtra("text", JsonUtils.getGson().toJson(wantedGoods));
            startActivityForResult(aIntent, REQUEST_WANT_BORROW_GOODS);
        } else if (id == R.id.item_receive_address) {
            // Mode 2 opens the address picker, passing the earlier address as JSON only when one
            // exists.
            aIntent = NormalActivity.createGoodsIntent(getActivity(), lendUserName, groupNumber, 2, messageType);

            String extraJson = receiveAddress != null ? JsonUtils.getGson().toJson(receiveAddress) : null;
            if (!StringUtils.isEmpty(extraJson)) {
                NormalActivity.putText(aIntent, extraJson);

            }
            startActivityForResult(aIntent, REQUEST_RECEIVE_ADDRESS);
        } else if (id == R.id.consigner_item) {//经手人
            // The current consigner is excluded from the single-select member list.
            ArrayList<String> excludeIds = new ArrayList<>();
            if (consigner != null) {
                excludeIds.add(consigner.getUserId());
            }
            aIntent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null, excludeIds);
            GroupMembers.setSelectType(aIntent, 1);
            GroupMembers.setTitle(aIntent, getActivity().getString(R.string.select_send_goods_user));
            startActivityForResult(aIntent, REQUEST_CONSIGNER);
        } else if (id == R.id.lend_remand_date_item) {

            // The date row only opens the picker and returns; the value is taken in onConfirm.
            PickerBase timePicker = datePicker;
            if (timePicker == null) {
                return;
            }
            timePicker.show();

            return;

        } else if (id == R.id.to_person) {
            // The current approvers' ids go in the earlier list argument of createIntent;
            // selection is multiple and capped at five with a limit tip.
            excludeUserId = null;
            if (toPersons != null) {
                excludeUserId = new ArrayList<>();
                for (GroupRelationInfo member : toPersons) {
                    excludeUserId.add(member.getUserId());
                }
            }

            aIntent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, true, excludeUserId, null);
            GroupMembers.setSelectType(aIntent, 1);
            GroupMembers.setShowSelf(aIntent, false);
            GroupMembers.setShowSearch(aIntent, false);
            GroupMembers.setTitle(aIntent, getActivity().getString(R.string.select_reserve_person));
            aIntent.putExtra("multi_select", true);
            GroupMembers.setMaxCount(aIntent, 5, R.string.publish_approval_person_limit_tip);
            startActivityForResult(aIntent, REQUEST_TO_PERSON);

        } else if (id == R.id.title_left_img_btn) {
            if (hasContent()) {
                dialog = UIAction.createLeaveConfirmDialog((Context) getActivity(), (BaseResponseFragment) this);
                dialog.show();
                return;
            }
            getActivity().onBackPressed();
        } else {
            super.onClick(v);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        groupId = args.getString("group_id");
        groupName = args.getString("group_name");
        messageType = args.getString("message_type");
        Activity activity = getActivity();
        Window window = activity.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideAllViews();
        if (fileButton != null) {
            fileButton.setVisibility(View.VISIBLE);
        }
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.drawable.ic_ok, this);
        UIAction.setTitle(this, R.string.lend_goods_title);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(false);
        lendUserView = UIAction.initItem(view, R.id.item_lend_user, R.string.publish_lend_user, this, false);

        wantGoodsView = UIAction.initItem(view, R.id.item_want_borrow_goods, R.string.publish_lends_goods_title, this, false);
        receiveAddressView = UIAction.initItem(view, R.id.item_receive_address, R.string.publish_lends_goods_goods_receiving_info, this, false);

        toPersonView = UIAction.initItem(view, R.id.to_person, R.string.publish_approval_person, this, false);

        consignerView = UIAction.initItem(view, R.id.consigner_item, R.string.consigner, this, false);


        remandDateView = UIAction.initItem(view, R.id.lend_remand_date_item, R.string.lend_remand_date, this, false);

        hasBorrowedItem = view.findViewById(R.id.item_has_borrowed);
        hasBorrowedItem.setOnClickListener(this);
        UIAction.setItemTitle(hasBorrowedItem, R.string.lends_goods_the_debit);
        hintView = (TextView) hasBorrowedItem.findViewById(R.id.value);
        hasBorrowedArrow = hasBorrowedItem.findViewById(R.id.arrow);
        hasBorrowedArrow.setVisibility(View.GONE);
    }

    @Override
    protected boolean isBlankContentAllowed() {
        return true;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.publish_lend_hint;
    }

    @Override
    protected int getHintResId() {
        return R.string.publish_lend_good_declare;
    }
}
