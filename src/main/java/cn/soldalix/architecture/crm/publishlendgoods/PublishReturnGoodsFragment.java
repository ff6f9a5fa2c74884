/*
 * Publishes a goods-return message for a group. After the activity is created, the current user is
 * prefilled as the returner, a borrowed-goods request is sent, and the group member list is
 * loaded. The borrowed-goods reply (request id 3864) replaces goodsList and rebuilds the editable
 * rows in productList. Each row's text watcher writes a clamped return count into its GoodsItem.
 * buildMessage then checks the picks, keeps only items with a nonzero return count, and adds a
 * JSON extension plus a creator receiver and a "to" receiver.
 */
package cn.soldalix.architecture.crm.publishlendgoods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.content.ContentHelper;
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
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布: 还借物资
 */
@FragmentName("PublishReturnGoodsFragment")
public class PublishReturnGoodsFragment extends PublishMessageFragment implements PickerBase.PickerListener {

    /**
     * Holds the returner's display name, set from getName() in onActivityCreated and after a pick.
     * It gates hasContent and the validation in buildMessage, and it is passed as-is to the goods
     * intent.
     */
    private String returnUserId;
    /**
     * Supplies userId, userName, memberId, avatar and userType to the submitted body and the
     * creator receiver. It is also excluded from the member picker.
     */
    private GroupRelationInfo returnUser;
    /**
     * Preset by onPersonsLoaded to a member whose level is 1, and can be replaced through the
     * picker with request code 4.
     */
    private GroupRelationInfo receiveUser;
    /**
     * Set only by onConfirm; while it is null, buildMessage refuses to build.
     */
    private Date returnDate;
    private View hasBorrowedItem;
    private ViewGroup productList;
    /**
     * Shared state: each successful 3864 reply replaces this list, the row watchers change its
     * items' return counts, and buildMessage filters it.
     */
    private java.util.List<BorrowedGoodsData.GoodsItem> goodsList;

    /**
     * Read from the "group_number" argument. It is sent with every borrowed-goods request and
     * passed to the goods intent.
     */
    private String groupNumber7;

    //还借人
    private TextView returnUserView;
    //收物人
    private TextView receiveUserView;
    //归还日期
    private TextView returnDateView;
    //已借物资
    private TextView hasBorrowedValue;
    private View hasBorrowedArrow;

    //时间选择器
    private DateHourPicker datePicker;

    /**
     * Puts five string extras under fixed keys. onCreate reads "group_number" back through
     * getArguments().
     */
    public static Intent newIntent(Context context, String groupNumber, String groupId,
                                   String groupName, String groupType ,String messageType) {
        Intent intent = NormalActivity.newIntent(context, PublishReturnGoodsFragment.class);
        intent.putExtra("group_number",groupNumber);
        intent.putExtra("group_id" ,groupId);
        intent.putExtra("group_name" ,groupName);
        intent.putExtra("group_type" ,groupType);
        intent.putExtra("message_type" ,messageType);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Runs before onActivityCreated, which sends groupNumber7 with the first borrowed-goods
        // request.
        groupNumber7 = bundle.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the base views, then shows only the file button again.
        hideAllViews();
        if (fileButton != null) {
            fileButton.setVisibility(View.VISIBLE);
        }
        UIAction.setTitle(this, R.string.return_goods_title);
        returnUserView = UIAction.setupItem(view, R.id.item_return_user, R.string.return_user, this, false);
        receiveUserView = UIAction.setupItem(view, R.id.item_receive_user, R.string.receive_user, this, false);
        returnDateView = UIAction.setupItem(view, R.id.item_return_date, R.string.return_date, this, false);
        productList = (ViewGroup) view.findViewById(R.id.product_list);
        hasBorrowedItem = view.findViewById(R.id.item_has_borrowed);
        UIAction.setItemLabel(hasBorrowedItem, R.string.lends_goods_the_debit);
        hasBorrowedValue=(TextView)hasBorrowedItem.findViewById(R.id.value);
        hasBorrowedArrow = hasBorrowedItem.findViewById(R.id.arrow);
        // The arrow stays hidden, and the item has no click listener, until a 3864 reply with a
        // non-empty goods list arrives.
        hasBorrowedArrow.setVisibility(View.GONE);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        // The picker starts at the current date; turning hours off leaves date-only selection.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
        //隐藏时分
        datePicker.setHourEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click first closes an open date picker, so it cannot remain over the next screen.
        if (((datePicker != null) && (datePicker.getVisibility() == View.VISIBLE))) {
            datePicker.hide();
        }
        // inputType doubles as the request code for startActivityForResult: 2 means returner and 4
        // means receiver, matched in onActivityResult.
        int inputType = 0;
        String title = null;
        switch (id) {
            case R.id.item_return_user:
                title = getString(R.string.select_return_user);
                inputType = 2;
                break;
            case R.id.item_receive_user:
                title = getString(R.string.select_receive_user);
                inputType = 4;
                break;
            case R.id.item_return_date:
                if (datePicker != null) datePicker.show();
                return;
          case  R.id.item_has_borrowed:
              // Serializes the current goodsList to JSON under "text", so the opened screen
              // receives the same items, including any return counts typed so far.
              Intent intent = NormalActivity.newGoodsIntent(getActivity(), returnUserId, groupNumber7 ,3 ,messageType);
              intent.putExtra("text", JsonUtils.getGson().toJson(goodsList));
              startActivity(intent);
              return;
            // Clicks on the content view are swallowed instead of being passed to the base class.
            case R.id.content:
                return;
            default:
                super.onClick(v);
                return;
        }
        // Only the two user items reach this line; every other case returns inside the switch.
        selectUser(title, inputType);
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies can arrive after the fragment is detached, because the listener holds only a
        // weak reference. Without this check, the view updates below would run on a removed
        // fragment.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // A code of 1 closes the screen with an empty result intent. A missing reply or any
            // other code breaks out of the switch to handleResponse at the end.
            case 1026:
                dismissLoadingDialog();
                BaseResp resp = (MessageListResp) response.getData();
                if ((resp != null) && (resp.getCode() == 1)) {
                    returnResult(new Intent());
                    return;
                }
                break;

            case 3864:
                BorrowedGoodsData borrowedGoodsData = (BorrowedGoodsData) response.getData();
                // A success replaces goodsList even when it is empty. In that case the item is
                // disabled and the arrow is hidden, so the goods screen cannot be opened.
                if (borrowedGoodsData != null && borrowedGoodsData.getCode() == 1){
                    goodsList = borrowedGoodsData.getGoods();
                    if (Utility.isNotEmpty(goodsList)) {
                        hasBorrowedArrow.setVisibility(View.VISIBLE);
                        hasBorrowedItem.setOnClickListener(this);
                        hasBorrowedItem.setEnabled(true);
                    }else {
                        hasBorrowedItem.setEnabled(false);
                        hasBorrowedArrow.setVisibility(View.GONE);
                    }

                    // An empty summary leaves the previous text in place rather than clearing it.
                    if (StringUtils.isNotEmpty(borrowedGoodsData.getSummary())) {
                        hasBorrowedValue.setText(borrowedGoodsData.getSummary());
                    }
                    // Rebuilds the rows from the new list; rows built for the previous list are
                    // discarded.
                    exitDeleteMode();
               return;
                }
                break;
           default:
               super.dispatchResponse(response);
               return;
        }
        // Reached only for a failed 1026 or 3864 reply, so the shared handler can report it.
        UIAction.handleResponse(this, getActivity(), response ,0);
    }

    /**
     * @param persons the person list of this group
     */
    @Override
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> persons) {
        super.onPersonsLoaded(persons);
        // Does not stop at the first match. If two persons have level 1, the later one becomes
        // receiveUser, and this also overwrites a receiver picked earlier if the list reloads.
        for (GroupRelationInfo info : persons) {
            Integer level = info.level;
            if (level != null && level == 1) {
                receiveUser = info;
                String name = receiveUser.getName();
                receiveUserView.setText(StringUtils.nullToEmpty(name));
            }
        }
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    /**
     * 选择一个人
     *
     * @param requestCode 回传值类型
     */
    protected void selectUser(String title, int requestCode) {
        // Both current picks are excluded whichever role is being chosen, so one person cannot
        // fill both roles.
        ArrayList<String> excludeUser = new ArrayList<String>();
        if (returnUser != null) {
            excludeUser.add(String.valueOf(returnUser.getUserId()));
        }
        if (receiveUser != null) {
            excludeUser.add(String.valueOf(receiveUser.getUserId()));
        }
        Intent intent = GroupMembers.newIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), false, null, excludeUser);
        GroupMembers.setScope(intent, 0);
        GroupMembers.setTitle(intent, title);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled results, or results without data, go to the base class unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 2: {
                    String value = data.getStringExtra("text");
                    // An empty result returns early and keeps the current selection.
                    if (StringUtils.isEmpty(value)) {
                        return;
                    }
                    // If parsing gives null, the returner is cleared and its label is emptied.
                    // returnUserId keeps its old value.
                    returnUser = GroupRelationInfo.fromJson(value);
                    if (returnUser != null) {
                        ensureHandler();
                        // Reloads borrowed goods for the newly chosen return user. The 3864
                        // response replaces goodsList and rebuilds the rows. returnUserId takes
                        // the chosen user's name.
                        new GroupRequestSender(getActivity().getApplicationContext()).requestBorrowedGoods(returnUser.getUserId(),groupNumber7, messageType,new WeakRefResponseListener(this));
                        String name = returnUser.getName();
                        returnUserId = name;
                        returnUserView.setText(StringUtils.nullToEmpty(name));
                    } else {
                        returnUserView.setText("");
                    }
                    break;
                }
                case 4: {
                    String value = data.getStringExtra("text");
                    if (StringUtils.isEmpty(value)) {
                        return;
                    }
                    receiveUser = GroupRelationInfo.fromJson(value);
                    if (receiveUser != null) {
                        String name = receiveUser.getName();
                        receiveUserView.setText(StringUtils.nullToEmpty(name));
                    } else {
                        receiveUserView.setText("");
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean hasContent() {
        // The receiver is not checked here; a returner name, a returner object or a date is enough
        // to count as content.
        return StringUtils.isNotEmpty(returnUserId) || returnUser != null || returnDate != null;
    }

    /**
     * Whether to allow blank content
     *
     * @return true means to allow blank content
     */
    @Override
    protected boolean isBlankContentAllowed() {
        return false;
    }

    /**
     * Empty content note prompt resource id
     *
     * @return resource id
     */
    @Override
    protected int getEmptyErrorResId() {
        return R.string.publish_project_text_empty;
    }

    /**
     * Content of the box tip resource id
     *
     * @return resource id
     */
    @Override
    protected int getHintResId() {
        return R.string.publish_project_text_hint;
    }

    @Override
    protected Message buildMessage(boolean validation) {
        String msg = null;
        // Checks run in a fixed order: goods, returner, receiver, date. Only the first failing
        // check's hint reaches showMessage at the end.
        if (Utility.isEmpty(goodsList)) {
            msg = getString(R.string.no_goods_return_hint);
        } else if (StringUtils.isEmpty(returnUserId)) {
            msg = getFormattedString(R.string.hint_input_what, R.string.return_user);
        } else if (receiveUser == null) {
            msg = getFormattedString(R.string.hint_input_what, R.string.receive_user);
        } else if (returnDate == null) {
            msg = getFormattedString(R.string.hint_input_what, R.string.return_date);
        } else {
            // A null from the base build (its own validation failed) is passed on without another
            // message.
            Message message = super.buildMessage(true);
            if (message == null) {
                return null;
            }
            message.setType("1211");
            message.setSubType("3");
            GoodsSubmitBody body = new GoodsSubmitBody();
            GoodsSubmitBody.GoodsSubmitParams submitParams = new GoodsSubmitBody.GoodsSubmitParams();
            // 只提交归还数不为0的物资
            List<BorrowedGoodsData.GoodsItem> goodsItems = new ArrayList<>();
            for (BorrowedGoodsData.GoodsItem goods : goodsList) {
                // Only items with a non-null, nonzero count are kept. For example, counts 2, 0 and
                // null submit just the first item.
                if (goods.getReturnCount() != null && goods.getReturnCount() != 0){
                    goodsItems.add(goods);
                }
            }
            // Goods exist but none has a return count, so a separate hint is shown.
            if (Utility.isEmpty(goodsItems)) {
                showMessage(getString(R.string.input_return_num_hint));
                return null;
            }
            submitParams.setGoods(goodsItems);
            submitParams.setUserId(returnUser.getUserId());
            submitParams.setUserName(returnUser.getUserName());
            // The picked date is converted to server time before being formatted for the body.
            submitParams.setReturnDate(DateUtils.formatForServer(getActivity(), DateUtils.toServerTime(returnDate)));
            body.setParams(submitParams);
            message.setExtension(body.toJson());

            // Exactly two receivers are added: "creator" from returnUser and "to" from
            // receiveUser, both already checked for null above.
            List<MessageReceiver> receivers = new ArrayList<MessageReceiver>();
            MessageReceiver receiver = new MessageReceiver();
            receiver.setType("creator");
            receiver.setName(returnUser.getName());
            receiver.setMemberId(returnUser.getMemberId());
            receiver.setUserType(returnUser.getUserType());
            receiver.setAvatar(returnUser.getAvatar());
            receivers.add(receiver);
            MessageReceiver receiverTo = new MessageReceiver();
            receiverTo.setType("to");
            receiverTo.setName(receiveUser.getName());
            receiverTo.setMemberId(receiveUser.getMemberId());
            receiverTo.setUserType(receiveUser.getUserType());
            receiverTo.setAvatar(receiveUser.getAvatar());
            receivers.add(receiverTo);
            message.setReceivers(receivers);
            return message;
        }
        showMessage(msg);
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_return_goods;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up the current user in the locally stored group members. If no row is found, the
        // returner stays empty, but goods are still requested for the current user id.
        String currentUserId = getCurrentUserId();
        ContentHelper.GroupMember returnUserInfo = ContentHelper.GroupMember.query(getActivity(), getGroupNumber(), currentUserId, currentUserId);
        if (returnUserInfo != null) {
            returnUserId = returnUserInfo.getName();
            returnUserView.setText(returnUserId);
            // The returner built here has only name, user id, avatar and user type set. A pick
            // from the member screen replaces it with a full parsed object.
            returnUser = new GroupRelationInfo();
            returnUser.setName(returnUserId);
            returnUser.setUserId(currentUserId);
            returnUser.setAvatar(returnUserInfo.getAvatar());
            returnUser.setUserType(returnUserInfo.getUserType());
        }
        ensureHandler();
        new GroupRequestSender(getActivity().getApplicationContext()).requestBorrowedGoods(currentUserId,groupNumber7, messageType,new WeakRefResponseListener(this));
        // Loading persons leads to onPersonsLoaded, which presets the receiver.
        loadPersons();
    }


    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onConfirm() {
        // A null date leaves the picker open and changes nothing.
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        returnDate = date;
        returnDateView.setText(DateUtils.formatDisplayDate(getActivity(), returnDate));
        datePicker.hide();
    }

    @Override
    public void onPickerShow(int segment) {
        // When another picker opens, the date picker is dismissed so two are not shown at once.
        super.onPickerShow(segment);
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    /**
     * Clears productList and, for a non-empty goodsList, adds a header row followed by one
     * editable row per item, in list order.
     */
    private void exitDeleteMode() {
        if (productList == null) {
            return;
        }
        productList.removeAllViews();
        if (Utility.isEmpty(goodsList)) {
            productList.setVisibility(View.GONE);
        } else {
            productList.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            LinearLayout headView = (LinearLayout) inflater.inflate(R.layout.list_section_item, productList, false);
            ((TextView) headView.getChildAt(0)).setText(R.string.return_goods);
            productList.addView(headView);
            for (BorrowedGoodsData.GoodsItem item : goodsList) {
                View productView = inflater.inflate(R.layout.product_edit_item, productList, false);
                TextView productName = (TextView) productView.findViewById(R.id.product_name);
                productName.setText(StringUtils.nullToEmpty(item.getName()));
                EditText returnNone = (EditText) productView.findViewById(R.id.number);
                // Each row's watcher closes over its own item, so edits go straight into the
                // goodsList entry that buildMessage later filters.
                bindReturnNumber(returnNone, item);
                TextView unitNone = (TextView) productView.findViewById(R.id.unit);
                unitNone.setText(StringUtils.nullToEmpty(item.getUnit()));
                productList.addView(productView);
            }
        }
    }

    /**
     * Keeps item.returnCount in step with the field: empty or unparsable text gives 0, and values
     * above the hold count are cut down to it.
     */
    public void bindReturnNumber(final EditText number, final BorrowedGoodsData.GoodsItem item) {
        number.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 去掉整数部分的前导 0
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    s = s.toString().substring(1);
                    number.setText(s);
                    number.setSelection(number.getText().length());
                }
                String num = number.getText().toString();
                if (StringUtils.isEmpty(num)) {
                    // Clearing the field resets the count to 0, so the item is left out of the
                    // submission.
                    item.setReturnCount(0);
                } else {
                    int countFc=0;
                    // A null hold count leaves the cap at 0, so any positive entry is clamped to
                    // 0.
                    if(item.getHoldCount() != null){
                        countFc = item.getHoldCount();
                    }
                    int value;
                    try {
                        // Text such as "1.5", or digits too large for an int, throws here and sets
                        // the count to 0 without a toast.
                        value = Integer.valueOf(num);
                    } catch (NumberFormatException e) {
                        item.setReturnCount(0);
                        return;
                    }
                    // For example, with a hold count of 3 and "5" typed, a toast is shown, the
                    // text is reset to "3" and the count becomes 3. The re-entered watcher then
                    // sees 3, which is not above the cap.
                    if (countFc < value){
                        showShortToastResAlt(R.string.product_return_number_tip);
                        number.setText(String.valueOf(countFc));
                        item.setReturnCount(countFc);
                    }else {
                        item.setReturnCount(value);
                    }
                }
            }
        });
    }
}
