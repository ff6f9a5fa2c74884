/*
 * Lets the user pick a receiver, a date and counts for a list of goods, then builds a message
 * whose JSON body carries those goods and the date. onCreate reads the group number and sets
 * isScrapMode from messageType, which then picks titles, labels and where the date is stored.
 * onActivityCreated fills in the current user as the default receiver, follows stored content
 * records to a list URL and requests the goods list. The reply reaches dispatchResponse, which
 * keeps the products and inflates one row per item; each row's input writes its count back into
 * the item. The receiver is picked through GroupMembers (request code 2) or by onPersonsLoaded,
 * the date through the picker, and buildMessage checks all of these before it serializes the items
 * whose count is above zero.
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
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.logic.transport.data.GoodsSubmitBody;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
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
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Implements PickerBase.PickerListener so the date picker's confirm and cancel events reach
 * onConfirm and onCancel.
 */
@FragmentName("PublishScrapOrEnterGoodsFragment")
public class PublishScrapOrEnterGoodsFragment extends PublishMessageFragment implements PickerBase.PickerListener {
    /**
     * Read from the arguments in onCreate; used for the content record lookup in onActivityCreated
     * and in hasContent.
     */
    private String argGroupNumber;
    private TextView groupNameView;
    private TextView dateView;
    private DateHourPicker datePicker;
    private String currentUserName;
    /**
     * Person the message is addressed to. It starts as the current user, can be replaced by
     * onPersonsLoaded or by the member picker, and buildMessage refuses to build while it is null.
     */
    private GroupRelationInfo receiver;
    /**
     * Set only when the picker's confirm returns a date. The picker's initial date alone does not
     * fill it, so buildMessage asks for a date until the user confirms once.
     */
    private Date pickedDate;
    /**
     * True only when messageType is "1225". It selects titles, labels and prompts, and whether the
     * date goes into scrap or enter parameters.
     */
    private boolean isScrapMode;
    /**
     * Stays null if any lookup in onActivityCreated returns early; buildMessage reuses it to
     * reload the list when no products are held.
     */
    private String listUrl;
    private ViewGroup productListContainer;
    private View dividerView;
    /**
     * 产品列表
     */
    private List<BorrowedGoodsData.GoodsItem> products;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_scrap_or_enter_goods;
    }

    /**
     * Only "group_number" is read back in this class; the other extras are placed for use outside
     * it.
     */
    public static Intent newIntent(Context context, String groupNumber, String groupId, String groupName, String type, String messageType) {
        Intent intent = NormalActivity.newIntent(context, PublishScrapOrEnterGoodsFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", type);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        argGroupNumber = arg.getString("group_number");
        // Checked after super.onCreate, so messageType must already be set by that call for the
        // mode to be detected.
        if ("1225".equals(messageType)) {
            isScrapMode = true;
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideAllViews();
        final View fileButton = this.fileButton;
        if (fileButton != null) {
            fileButton.setVisibility(View.VISIBLE);
        }
        // Title and both select-item labels depend on isScrapMode, so onCreate must have run
        // first.
        UIAction.setTitle(this, isScrapMode ? R.string.scarp_goods_title : R.string.enter_goods_title);
        groupNameView = UIAction.initSelectItem(view, R.id.item_select_user,
                isScrapMode ? R.string.publish_approval_person : R.string.receive_user, this, false);
        dateView = UIAction.initSelectItem(view, R.id.item_select_date,
                isScrapMode ? R.string.scarp_goods_date : R.string.enter_goods_date, this, false);
        productListContainer = (ViewGroup) view.findViewById(R.id.product_list);
        dividerView = view.findViewById(R.id.view_divider);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        // Starts the picker at today with hours disabled, but pickedDate stays null until the user
        // confirms.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(false);
    }

    @Override
    public void onConfirm() {
        // A null date leaves the previous choice in place and keeps the picker open.
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        pickedDate = date;
        dateView.setText(DateUtils.formatDate(getActivity(), pickedDate));
        datePicker.hide();
    }

    /**
     * Keeps the item's count in step with its field on every text change, so buildMessage can read
     * counts straight from the items without touching the views.
     */
    public void bindNumberInput(final EditText editText, final BorrowedGoodsData.GoodsItem item) {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops a leading zero unless it is the whole text or is followed by a dot: "05"
                // becomes "5", while "0" and "0.5" stay. The setText call fires this listener
                // again, and that nested call stores the count for "5".
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {//输入0，則自動刪除0
                    editText.setText(s.toString().substring(1));
                    editText.setSelection(editText.getText().length());
                }
                // Reads the field rather than s, because s may hold the text before the zero was
                // removed. An empty field, or one that is not a whole number, clears the item's count.
                String num = editText.getText().toString();
                // Example: "12" stores 12, while "0.5" fails Integer.valueOf and stores null, so
                // that item is skipped when the message is built.
                if (StringUtils.isNotEmpty(num)) {
                    try {
                        item.setCount(Integer.valueOf(num));
                    } catch (NumberFormatException e) {
                        item.setCount(null);
                    }
                } else {
                    item.setCount(null);
                }
            }

        });
    }

    @Override
    public void onPickerShow(int state) {
        super.onPickerShow(state);
        if (datePicker != null) {
            datePicker.close();
        }
    }

    /**
     * Opens the member list with the current receiver pre-checked, using select mode 0 and request
     * code 2. onActivityResult handles that code and replaces the receiver.
     */
    protected void exitDeleteMode() {
        ArrayList<String> checkedList = new ArrayList<String>(1);
        GroupRelationInfo current = this.receiver;
        if (current != null) {
            checkedList.add(String.valueOf(current.getUserId()));
        }

        Intent intent = GroupMembers.newIntent(getActivity(), getGroupId()
                , getGroupNumber(), getGroupName(), false, null, checkedList);
        GroupMembers.setSelectMode(intent, 0);
        GroupMembers.setTitle(intent, getString(isScrapMode ? R.string.select_reserve_person : R.string.select_receive_user));
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The current user becomes the default receiver when their member record exists. Otherwise
        // receiver stays null until a person is picked or loaded.
        String userId = getCurrentUserId();
        ContentHelper.GroupMember member = ContentHelper.GroupMember.query(getActivity(), getGroupNumber(), userId, userId);
        if (member != null) {
            currentUserName = member.getName();
            groupNameView.setText(currentUserName);
            receiver = new GroupRelationInfo();
            receiver.setName(currentUserName);
            receiver.setUserId(userId);
            receiver.setUserType(member.getUserType());
            receiver.setAvatar(member.getAvatar());
        }
        // Chain of lookups: this group's record, then its linked number, then the linked record of
        // type "5", then its list URL. A miss at any step returns early, so neither the goods list
        // nor the persons are loaded.
        ContentHelper.ContentRecord lendRecord = ContentHelper.ContentRecord.queryByGroupNumber(getActivity(), ContentUris2.AppType.CONTENT_URI, argGroupNumber, userId);
        if (lendRecord == null) {
            return;
        }
        String linkedNumber = lendRecord.getLinkedNumber();
        if (StringUtils.isEmpty(linkedNumber)) {
            return;
        }
        ContentHelper.ContentRecord listRecord = ContentHelper.ContentRecord.queryLinked(getActivity(), ContentUris2.AppType.CONTENT_URI, linkedNumber, userId, "5");
        if (listRecord == null) {
            return;
        }
        listUrl = listRecord.getListUrl();
        // The handler is ensured before the loading dialog is shown; the reply comes back through
        // dispatchResponse under request id 3866.
        ensureHandler();
        showLoading(getString(R.string.loading_data), false);
        new GroupRequestSender(getActivity().getApplicationContext()).loadGoodsList(listUrl, getCurrentUserId(), new WeakRefResponseListener(this));
        // Its result arrives in onPersonsLoaded, which may override the default receiver set
        // above.
        loadPersons();
    }

    @Override
    protected boolean isBlankContentAllowed() {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                //选择人员
                case 2: {
                    // The picked member arrives as JSON in "text". An empty extra keeps the
                    // current receiver, while JSON that parses to null clears both the receiver
                    // and its label, so buildMessage will ask again.
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }

                    receiver = GroupRelationInfo.fromJson(text);
                    if (receiver == null) {
                        groupNameView.setText("");
                    } else {
                        groupNameView.setText(StringUtils.emptyIfNull(receiver.getName()));
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
            return;
        }
        // Cancelled results and results without data also go to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    /**
     * Returns a new list holding, in their original order, only the items whose type equals the
     * given string and whose name is not empty. Callers check for an empty list before calling.
     */
    private List<BorrowedGoodsData.GoodsItem> filterProductsByType(List<BorrowedGoodsData.GoodsItem> products, String amount) {
        List<BorrowedGoodsData.GoodsItem> goodsItems = new ArrayList<>();
        for (BorrowedGoodsData.GoodsItem item : products) {
            if (amount.equals(item.type) && StringUtils.isNotEmpty(item.name)) {
                goodsItems.add(item);
            }
        }
        return goodsItems;
    }


    /**
     * Rebuilds the product rows from scratch and replaces products with only its type "2" items,
     * so buildMessage later sees only those. If filtering leaves nothing, the method returns with
     * the container emptied but its visibility unchanged, and the empty products makes
     * buildMessage reload the list.
     */
    private void focusAndShowInput() {
        if (productListContainer == null) {
            return;
        }
        productListContainer.removeAllViews();
        if (Utility.isEmpty((Collection) products)) {
            dividerView.setVisibility(View.GONE);
            productListContainer.setVisibility(View.GONE);
            return;
        } else {
            products = filterProductsByType(products, "2");
            if (Utility.isEmpty((Collection) products)) {
                return;
            }
            dividerView.setVisibility(View.VISIBLE);
            productListContainer.setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (BorrowedGoodsData.GoodsItem product : products) {
            View view = inflater.inflate(R.layout.product_edit_item, productListContainer, false);
            TextView name = (TextView) view.findViewById(R.id.product_name);
            name.setText(StringUtils.emptyIfNull(product.getName()));

            EditText number = (EditText) view.findViewById(R.id.number);
            bindNumberInput(number, product);

            TextView unit = (TextView) view.findViewById(R.id.unit);
            unit.setText(StringUtils.emptyIfNull(product.getUnit()));
            productListContainer.addView(view);
        }
        // Scrolls back to the top after a 400 ms delay, once the added rows have had time to lay
        // out.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        }, 400);
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // goods list request
            case 3866: {
                dismissLoadingDialog();
                BorrowedGoodsData productData = (BorrowedGoodsData) response.getData();
                if (productData != null && productData.getCode() == 1) {
                    products = productData.getGoodsItems();
                    focusAndShowInput();
                } else {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default: {
                super.dispatchResponse(response);
                break;
            }
        }
    }

    @Override
    protected boolean hasContent() {
        return StringUtils.isNotEmpty(argGroupNumber) || receiver != null || dateView != null;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> persons) {
        super.onPersonsLoaded(persons);
        for (GroupRelationInfo info : persons) {
            if (info.level != null && info.level == 1) {
                receiver = info;
                groupNameView.setText(StringUtils.emptyIfNull(receiver.getName()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (datePicker != null && datePicker.getVisibility() == View.VISIBLE) {
            datePicker.hide();
        }
        if (id == R.id.item_select_user) {
            exitDeleteMode();
        } else if (id == R.id.item_select_date) {
            if (datePicker != null) {
                datePicker.show();
            }
        } else if (id != R.id.content) {
            super.onClick(v);
        }
    }

    @Override
    protected boolean showMenu() {
        return false;
    }

    @Override
    protected Message buildMessage(boolean build) {
        if (Utility.isEmpty((Collection) products)) {
            ensureHandler();
            showLoading(getString(R.string.loading_data), false);
            new GroupRequestSender(getActivity().getApplicationContext()).loadGoodsList(listUrl, getCurrentUserId(), new WeakRefResponseListener(this));
            return null;
        }
        if (receiver == null) {
            int res = isScrapMode ? R.string.publish_approval_person : R.string.receive_user;
            showShortToast(getFormattedString(R.string.hint_input_what, res));
            return null;
        }
        if (pickedDate == null) {
            int res = isScrapMode ? R.string.scarp_goods_date : R.string.enter_goods_date;
            showShortToast(getFormattedString(R.string.hint_input_what, res));
            return null;
        }
        Message message = super.buildMessage(true);
        if (message == null) {
            return null;
        }
        message.setType(messageType);
        message.setSubType("3");

        GoodsSubmitBody respond = new GoodsSubmitBody();
        GoodsSubmitBody.GoodsSubmitParams params = new GoodsSubmitBody.GoodsSubmitParams();

        List<BorrowedGoodsData.GoodsItem> goodsItems = new ArrayList<>();
        for (BorrowedGoodsData.GoodsItem goodsItem : products) {
            // Only positive counts are sent. For example, counts 3, null and 0 send just the first
            // item. If none qualify, a mode-specific hint is shown and no message is built.
            if (goodsItem.getCount() != null && goodsItem.getCount() > 0) {
                goodsItem.setProductId(goodsItem.getProductId());
                goodsItem.setProductName(goodsItem.getName());
                goodsItems.add(goodsItem);
            }
        }
        if (Utility.isEmpty((Collection) goodsItems)) {
            int hint = isScrapMode ? R.string.scarp_product_hint : R.string.enter_product_hint;
            showShortToastResAlt(hint);
            return null;
        }
        params.setGoodsItems(goodsItems);
        // The confirmed date is turned into a timestamp, then into the server format, and stored
        // as either the scrap date or the enter date according to isScrapMode.
        String date = DateUtils.formatServerDate(getActivity(), DateUtils.toTimestamp(pickedDate));
        if (isScrapMode) {
            params.setScrapDate(date);
            respond.setScrapParams(params);
        } else {
            params.setEnterDate(date);
            respond.setEnterParams(params);
        }

        String messageText = respond.toJson();
        message.setMsgJson(messageText);

        // The message always has exactly one "to" receiver, copied from the current receiver.
        List<MessageReceiver> receivers = new ArrayList<>();
        MessageReceiver mr = new MessageReceiver();
        mr.setReceiverType("to");
        mr.setName(receiver.getName());
        mr.setUserId(receiver.getUserIdAsLong());
        mr.setUserType(receiver.getUserType());
        mr.setAvatar(receiver.getAvatar());
        receivers.add(mr);
        message.setToUsers(receivers);
        return message;
    }
}
