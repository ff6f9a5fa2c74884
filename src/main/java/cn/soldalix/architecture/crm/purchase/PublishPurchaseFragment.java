/*
 * Composes a purchase message of type "1238" naming an approver, a purchaser, a purchase date, one
 * product and priced components of that product, and can refill the form from an existing message.
 * Choosing a product, either from a picker result or from a loaded message, goes through
 * refreshProduct, which clears the component rows and requests that product's components.
 * dispatchResponse, for request id 3871, stores the returned list in components and redraws one
 * row per item. Tapping a row opens ComponentEditFragment under request code 4, and
 * updateComponent writes the returned item back at componentIndex. buildMessage checks every
 * selection, keeps only components with a positive total and serializes them with the date into
 * the message content.
 */
package cn.soldalix.architecture.crm.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.logic.transport.data.Purchase;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.BasePublishAndEditMessageFragment;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@FragmentName("PublishPurchaseFragment")
public class PublishPurchaseFragment extends BasePublishAndEditMessageFragment implements PickerBase.PickerListener {

    /**
     * Shows the name of fromPerson, the purchaser row.
     */
    private TextView personSelectView;

    private DatePicker datePicker;
    private TextView purchaseDateView;
    /**
     * Stays null until a date is confirmed in the picker or read from a loaded message, so
     * buildMessage refuses to build without it.
     */
    private Date purchaseDate;

    private TextView auditPersonView;  // 审批人
    /**
     * Receivers tagged "from" and "to"; fromPerson defaults to the current user in onViewCreated
     * when nothing has set it yet.
     */
    private MessageReceiver fromPerson;
    private MessageReceiver toPerson;

    private TextView productView; // 产品名称
    private BorrowedGoodsData.GoodsItem selectedProduct;
    private LinearLayout componentsLayout;
    /**
     * Index i in this list matches the i-th child of componentsLayout and that child's tag,
     * because refreshComponents adds the rows in list order.
     */
    private List<BorrowedGoodsData.GoodsItem> components; // 配件列表
    /**
     * Tag of the last tapped component row, read again by updateComponent when the request code 4
     * result arrives.
     */
    private int componentIndex;
    /**
     * True while components holds values from a loaded message that must be merged into the next
     * freshly loaded list instead of being discarded.
     */
    public boolean componentsPending;

    public static Intent newIntent(Context context, String groupNumber, String groupId, String groupName, String groupType) {
        return newIntent(context, groupNumber, groupId, groupName, groupType, null);
    }

    public static Intent newIntent(Context context, String groupNumber, String groupId, String groupName, String groupType, String messageId) {
        Intent intent = NormalActivity.newIntent(context, PublishPurchaseFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        // The message id is added only when non-empty, so a new purchase carries no such extra.
        if (StringUtils.isNotEmpty(messageId)) {
            intent.putExtra("message_id", messageId);
        }
        return intent;
    }

    @Override
    protected int getHintResId() {
        return R.string.input_content_please;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_purchase;
    }

    @Override
    protected String getMessageType() {
        return "1238";
    }

    @Override
    protected void onMessageReady(Message message) {
        // Receivers typed "to" fill the approver and "from" fill the purchaser; any other type,
        // such as the creator, is ignored here.
        for (MessageReceiver messageReceiver : message.getReceivers()) {
            String tag = messageReceiver.getType();
            switch (tag) {
                case "to":
                    toPerson = messageReceiver;
                    refreshToPerson();
                    break;
                case "from":
                    fromPerson = messageReceiver;
                    refreshFromPerson();
                    break;
            }
        }

        String messageContent = message.getContentJson();
        if (StringUtils.isEmpty(messageContent)) {
            return;
        }

        MessageContent msg = JsonUtils.getGson().fromJson(messageContent, MessageContent.class);
        Purchase verify = msg.purchase;
        if (verify != null) {
            // The stored date string is made null-safe before parsing, and the parsed date then
            // drives both the picker and the label.
            purchaseDate = DateUtils.parseDate((Context) null, StringUtils.nullToEmpty(verify.purchaseDate));
            datePicker.setDate(purchaseDate);
            purchaseDateView.setText(DateUtils.formatDate(getActivity(), purchaseDate));

            if (verify != null) {
                if (Utility.isNotEmpty((Collection<?>) verify.products)) {
                    selectedProduct = verify.products.get(0);
                    // Set before refreshProduct so that the component list it requests is merged
                    // with the saved values rather than replacing them.
                    componentsPending = true;
                    refreshProduct();
                }
            }

            // Saved components are kept here for the merge that dispatchResponse performs while
            // componentsPending is set.
            components = verify.components;

            // The message's own text refills the input box only when it is non-empty.
            String activityContent = msg.getText();
            if (StringUtils.isNotEmpty(activityContent)) {
                inputText.setText(activityContent);
            }
        }
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    /**
     * Left empty so this form adds no recommend checkbox.
     */
    @Override
    protected void addRecommendCheckBox(View v) {

    }

    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        if (datePicker != null) {
            datePicker.hide();
        }
        if (date == null) {
            return;
        }

        // The stored date is cut to the start of its day, while the label is formatted from the
        // date as picked.
        purchaseDate = DateUtils.toDayStart(date);
        purchaseDateView.setText(DateUtils.formatDate(getActivity(), date));

    }

    @Override
    public void onPickerShow(int pickerId) {
        // Showing any other picker dismisses the date picker, so only one picker is open at a
        // time.
        super.onPickerShow(pickerId);
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Responses arriving after the fragment is detached are dropped before they touch any
        // view.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 3871: {
                dismissLoadingDialog();
                BorrowedGoodsData resp = (BorrowedGoodsData) response.getData();
                // Only a result with code 1 changes components; otherwise the rows that
                // loadComponents cleared stay empty.
                if (resp != null && resp.getCode() == 1) {
                    List<BorrowedGoodsData.GoodsItem> ds = resp.components;
                    // On an empty list, components takes the empty value, no merge is pending any
                    // more, and the rows, already cleared by loadComponents, stay empty.
                    if (Utility.isEmpty((Collection<?>) ds)) {
                        componentsPending = false;
                        components = ds;
                        showShortToastResAlt(R.string.crm_hint_components_empty);
                        return;
                    }
                    if (componentsPending) {
                        componentsPending = false;
                        if (Utility.isNotEmpty((Collection<?>) components)) {
                            // carry the saved number, price and total over to the freshly loaded components
                            for (BorrowedGoodsData.GoodsItem purchaseGoodsItem : ds) {
                                // A matched saved item is removed, so each saved entry is applied
                                // to at most one loaded item, and once the saved list is empty,
                                // later loaded items keep the values from the server.
                                Iterator<BorrowedGoodsData.GoodsItem> iterator = components.iterator();
                                while (iterator.hasNext()) {
                                    BorrowedGoodsData.GoodsItem tmp = iterator.next();
                                    if (tmp.componentId.equals(purchaseGoodsItem.getId())) {
                                        purchaseGoodsItem.setNumber(tmp.getNumber());
                                        purchaseGoodsItem.setPrice(tmp.getPrice());
                                        purchaseGoodsItem.setTotalPrice(tmp.getTotalPrice());
                                        iterator.remove();
                                        break;
                                    }
                                    // Runs for every non-matching saved item met before a match,
                                    // and a later match overwrites it. Example: loaded ids A and
                                    // B, saved list holds B with quantity 2; A meets B, does not
                                    // match and gets quantity 0 and total 0; B matches, takes
                                    // quantity 2 with its price and total, and the saved entry is
                                    // removed.
                                    purchaseGoodsItem.setNumber(0);
                                    purchaseGoodsItem.setTotalPrice(0.0);
                                }
                            }

                        }
                    }
                    // Merged or not, the loaded list replaces components, and the saved list is
                    // dropped.
                    components = ds;
                    refreshComponents();
                }
            }
            break;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> persons) {
        super.onPersonsLoaded(persons);

        for (GroupRelationInfo person : persons) {
            // A member with level 1 becomes the default approver; when several have it, the last
            // one in the list wins.
            if (person.level != null && person.level.intValue() == 1) {
                toPerson = MessageReceiver.fromRelationInfo(person, "to");
                refreshToPerson();
            }
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitle(this, R.string.crm_publush_purchase_title);

        personSelectView = UIAction.initPrefItem(view, R.id.publish_purchase_person_select, R.string.crm_purchase_person, this, false);
        purchaseDateView = UIAction.initPrefItem(view, R.id.publish_purchase_date, R.string.crm_purchase_date, this, false);
        auditPersonView = UIAction.initPrefItem(view, R.id.publish_purchase_audit_person, R.string.publish_approval_person, this, false);
        productView = UIAction.initPrefItem(view, R.id.publsih_pruchase_product, R.string.crm_contract_product_section, this, false);

        // Skipped when fromPerson already holds a receiver, so a purchaser set earlier is not
        // overwritten.
        if (fromPerson == null) {
            UserInfo mUserInfo = UserInfo.getInstance();
            fromPerson = new MessageReceiver();
            fromPerson.setUserId(mUserInfo.getUserId());
            fromPerson.setPersonId(mUserInfo.getPersonId());
            fromPerson.setName(mUserInfo.getName());
            fromPerson.setAvatar(mUserInfo.getAvatar());
            fromPerson.setType("from");
            refreshFromPerson();
        }

        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.hide();
        datePicker.setSelectFutureEnabled(true);
        datePicker.setPickerEventListener(this);
        // The picker opens on today, but purchaseDate stays null until onConfirm, so the date must
        // still be chosen explicitly.
        datePicker.setDate(new Date());
        // refreshProduct and refreshComponents both use componentsLayout, so they only work after
        // this assignment.
        componentsLayout = (LinearLayout) view.findViewById(R.id.publsih_pruchase_product_components);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loaded members arrive in onPersonsLoaded, which chooses the default approver.
        loadPersons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results are passed to the base fragment unhandled.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request codes 1 to 4 match the ones started in onClick: purchaser, approver, product
            // and component edit.
            case 1: {
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                // The selected member's JSON becomes a receiver typed "from".
                fromPerson = MessageReceiver.fromRelationInfo(GroupRelationInfo.fromJson(text), "from");
                refreshFromPerson();
                break;
            }
            case 2: {  // 审批人
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                toPerson = MessageReceiver.fromRelationInfo(GroupRelationInfo.fromJson(text), "to");
                refreshToPerson();
                break;
            }
            case 3: {  // 产品名称
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                // componentsPending is not set on this path, so the components loaded for the new
                // product replace any earlier list.
                selectedProduct = JsonUtils.getGson().fromJson(text, BorrowedGoodsData.GoodsItem.class);
                refreshProduct();
                break;
            }
            case 4: {
                String text = data.getStringExtra("json");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                // The edited component comes back from ComponentEditFragment under the "json"
                // extra.
                updateComponent(JsonUtils.getGson().fromJson(text, BorrowedGoodsData.GoodsItem.class));
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void updateComponent(BorrowedGoodsData.GoodsItem item) {
        // Only when a row exists at componentIndex is it rebound in place (b is true, so it is not
        // added again) and the list entry replaced.
        if (componentsLayout.getChildCount() > componentIndex) {
            bindComponentRow(item, componentsLayout.getChildAt(componentIndex), componentIndex, true);
            components.set(componentIndex, item);
        }
    }

    /**
     * Writes the name into the key view, and the quantity, price and total, each shown as 0 when
     * null, into the value view. When b is false it also attaches the click listener and appends
     * the row.
     */
    private void bindComponentRow(BorrowedGoodsData.GoodsItem item, View childView, int i, boolean b) {
        TextView k = (TextView) childView.findViewById(R.id.key);
        TextView v = (TextView) childView.findViewById(R.id.value);
        k.setText(item.getName());

        Integer number = item.getNumber() == null ? 0 : item.getNumber();
        Double price = item.getPrice() == null ? 0 : item.getPrice();
        Double totalPrice = item.getTotalPrice() != null ? item.getTotalPrice() : 0;
        v.setText(getString(R.string.purchase_components_info, String.valueOf(number), String.valueOf(price), String.valueOf(totalPrice)));

        // The tag is read back in onClick as the index into components.
        childView.setTag(i);
        if (!b) {
            childView.setOnClickListener(this);
            componentsLayout.addView(childView);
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
        final int id = v.getId();
        Intent intent;
        // Purchaser and approver use the same member picker with select type 1 and differ only in
        // request code, 1 or 2.
        if (id == R.id.publish_purchase_person_select) {
            intent = GroupMembers.newIntent(getActivity(), groupId, groupNumber, groupName, false, null, null);
            GroupMembers.setSelectType(intent, 1);
            GroupMembers.setTitle(intent, getActivity().getString(R.string.select_send_goods_user));
            startActivityForResult(intent, 1);
        } else if (id == R.id.publish_purchase_date) {
            if (datePicker != null) {
                datePicker.show();
            }
        } else if (id == R.id.publish_purchase_audit_person) {   // 审批人
            intent = GroupMembers.newIntent(getActivity(), groupId, groupNumber, groupName, false, null, null);
            GroupMembers.setSelectType(intent, 1);
            GroupMembers.setTitle(intent, getActivity().getString(R.string.select_send_goods_user));
            startActivityForResult(intent, 2);
        } else if (id == R.id.publsih_pruchase_product) {  // 产品名称
            // Opens the product list in select mode; the chosen product comes back under request
            // code 3.
            intent = NormalActivity.newFragmentIntent(getActivity(), groupName, groupNumber, 1, groupType, true);
            intent.putExtra("is_select_type", true);
            startActivityForResult(intent, 3);
        } else if (id == R.id.item) {
            // The row's tag gives its index in components; the item is sent as JSON and its edit
            // comes back under code 4.
            componentIndex = (int) v.getTag();
            BorrowedGoodsData.GoodsItem item = components.get(componentIndex);
            String json = JsonUtils.getGson().toJson(item);
            intent = ComponentEditFragment.newIntent(getActivity(), json);
            startActivityForResult(intent, 4);
        } else {
            super.onClick(v);
        }
    }



    @Override
    protected Message buildMessage(boolean showToast) {
        // Checks run in order approver, purchaser, date, product, components, and the first
        // missing one decides the toast.
        int resId = 0;
        if (toPerson == null) {
            resId = R.string.crm_exchange_hint_selcet_audit;
        } else if (fromPerson == null) {
            resId = R.string.crm_hint_select_purchase;
        } else if (purchaseDate == null) {
            resId = R.string.crm_hint_select_purchase_date;
        } else if (selectedProduct == null) {
            resId = R.string.crm_hint_select_purchase_product;
        } else {

            // An empty component list shows its own toast and returns here, since resId stays 0 on
            // this branch.
            if (Utility.isEmpty((Collection<?>) components)) {
                showShortToastResAlt(R.string.crm_hint_select_components);
                return null;
            }
        }

        if (resId != 0) {
            showShortToastResAlt(resId);
            return null;
        }
        Message m = super.buildMessage(showToast);
        if (m == null) {
            return null;
        }
        m.setType("1238");
        // Receivers are stored in the order approver, purchaser, then the current user typed
        // "creator".
        ArrayList<MessageReceiver> receiverList = new ArrayList<MessageReceiver>(3);
        receiverList.add(toPerson);
        receiverList.add(fromPerson);
        UserInfo mUserInfo = UserInfo.getInstance();
        MessageReceiver messageReceiver = new MessageReceiver();
        messageReceiver.setUserId(mUserInfo.getUserId());
        messageReceiver.setPersonId(mUserInfo.getPersonId());
        messageReceiver.setName(mUserInfo.getName());
        messageReceiver.setAvatar(mUserInfo.getAvatar());
        messageReceiver.setType("creator");
        receiverList.add(messageReceiver);
        m.setReceivers(receiverList);

        Purchase msg = new Purchase();
        msg.products = new ArrayList<>(1);
        // productId and productName are copied from id and name on the shared selectedProduct
        // object itself.
        selectedProduct.setProductId(selectedProduct.getId());
        selectedProduct.setProductName(selectedProduct.getName());
        msg.products.add(selectedProduct);
        msg.components = new ArrayList<>(components.size());
        for (BorrowedGoodsData.GoodsItem component : components) {
            // Only components with a positive total are sent; e.g. an item left at quantity 0 by
            // the merge has total 0 and is skipped, and when none remain the build fails with a
            // toast.
            if (component.getTotalPrice() == null || component.getTotalPrice() <= 0) {
                continue;
            }
            component.componentName = component.getName();
            component.componentId = component.getId();
            msg.components.add(component);
        }
        if (Utility.isEmpty((Collection<?>) msg.components)) {
            showShortToastResAlt(R.string.crm_hint_select_components);
            return null;
        }

        m.setVerifyStatus("3");
        // The date is stored in the server's format, which onMessageReady parses back when the
        // message is reopened.
        msg.purchaseDate = DateUtils.formatServerDate((Context) getActivity(), purchaseDate);

        MessageContent messageContent = new MessageContent();
        // The message text is copied into the content so a reopened message can refill the input
        // box.
        messageContent.setText(m.getText());
        messageContent.purchase = msg;
        m.setContentJson(JsonUtils.getGson().toJson(messageContent));
        return m;
    }

    private void refreshProduct() {
        if (selectedProduct != null) {
            productView.setText(selectedProduct.getName());
            loadComponents();
        }
    }

    private void refreshComponents() {
        // An empty list returns early, leaving the layout as loadComponents cleared it.
        if (Utility.isNotEmpty((Collection<?>) components)) {
            componentsLayout.removeAllViews();
            LayoutInflater li = LayoutInflater.from(getActivity());
            for (int i = 0; i < components.size(); i++) {
                View v = li.inflate(R.layout.pref_item_a, componentsLayout, false);
                bindComponentRow(components.get(i), v, i, false);
            }
        }
    }

    private void refreshToPerson() {
        if (toPerson != null) {
            auditPersonView.setText(toPerson.getName());
        }
    }

    private void refreshFromPerson() {
        if (fromPerson != null) {
            personSelectView.setText(fromPerson.getName());
        }
    }

    /**
     * Clears the rows and looks up the organization id for this group and user, which is null when
     * no record exists. It then shows a loading dialog and requests the selected product's
     * components with this fragment as callback.
     */
    public void loadComponents() {
        if (selectedProduct != null) {
            componentsLayout.removeAllViews();
            ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getActivity(), ContentUris2.AppType.CONTENT_URI, groupNumber, getCurrentUserId());
            String appOrganizationId = record != null ? record.getSchoolId() : null;
            ensureHandler();
            showLoadingById(R.string.loading_data, true);
            GroupRequestSender r = new GroupRequestSender(getActivity());
            r.requestProductComponents(appOrganizationId, String.valueOf(selectedProduct.getId()), this);
        }

    }
}
