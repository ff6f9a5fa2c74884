/*
 * Composes a visitor appointment message: the user picks an interviewee from the group's members,
 * types the visitors, chooses an appointment date and picks an intention from a category list. The
 * category list comes first from a cached response and then from a network request whose reply
 * reaches dispatchResponse. Pickers and activity results fill the selection fields, and
 * buildMessage reads and checks those fields before it assembles the Message. Views are bound in
 * onViewCreated, which the fragment lifecycle runs before onActivityCreated, where the interviewee
 * row is first filled.
 */
package app.visitor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("PublishVisitorFragment")
public class PublishVisitorFragment extends PublishMessageFragment implements PickerBase.PickerListener {

    /**
     * Row views bound in onViewCreated; the interviewee and intention rows show the current
     * selection text.
     */
    private TextView intervieweeView;
    private EditText visitorsEdit;
    private TextView appointmentTimeView;
    private TextView intentionView;

    /**
     * Embedded in the layout; its confirm and cancel events come back to onConfirm and onCancel
     * through PickerListener.
     */
    private DatePicker datePicker;
    /**
     * Defaults to the current user's own member record, is replaced or cleared by the member
     * picker result, and buildMessage rejects the message while it is null.
     */
    private GroupRelationInfo intervieweeInfo;
    /**
     * Stays null until a cached or network response with code 1 supplies a list, and the intention
     * picker will not open while it is empty.
     */
    private ArrayList<CategoryResp.Category> categories;
    private CategoryResp.Category selectedCategory;
    private Date appointmentTime;

    /**
     * Built lazily on first use from the categories present at that moment; later list updates do
     * not change its items.
     */
    private OptionPicker intentionPicker;

    /**
     * The boolean argument is stored under the "is_from_search" extra.
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber,
                                   String groupName, String groupType, boolean isFromGroup) {
        Intent intent = NormalActivity.createIntent(context, PublishVisitorFragment.class);
        NormalActivity.putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        intent.putExtra("is_from_search", isFromGroup);
        return intent;
    }

    /**
     * Shows a loading toast and returns while no categories are known; otherwise items get indexes
     * 0..n-1 in list order, each carrying its Category as the value.
     */
    private void exitDeleteMode() {
        if (Utility.isEmpty(categories)) {
            showShortToastResAlt(R.string.loading_data);
            return;
        }
        if (intentionPicker == null) {
            intentionPicker = new OptionPicker(getActivity());
            int index = 0;
            for (CategoryResp.Category category : categories) {
                intentionPicker.addItem(index, category.getName(), category);
                index++;
            }
            intentionPicker.setOnOptionSelectedListener(new cn.soldalix.groups.ui.view.OptionPicker.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(cn.soldalix.groups.ui.view.OptionPicker picker, cn.soldalix.groups.ui.view.OptionPicker.OptionItem item) {
                    selectedCategory = (CategoryResp.Category) item.getValue();
                    intentionView.setText(selectedCategory.getName());
                }
            });
        }
        intentionPicker.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_visitor_fragment;
    }

    @Override
    protected String getMessageType() {
        return "1142";
    }

    @Override
    protected int getTitleResId() {
        return R.string.new_visitor;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    public void onConfirm() {
        // A date earlier than the current moment triggers a toast and a return, so the picker
        // stays open and the label is not updated.
        appointmentTime = datePicker.getDate();
        if (appointmentTime.before(new Date())) {
            showShortToastResAlt(R.string.notice_board_expiration_time_toast);
            return;
        }
        if (appointmentTime != null) {
            appointmentTimeView.setText(DateUtils.formatDate(getActivity(), appointmentTime));
        }
        datePicker.hide();
    }

    /**
     * Only a response with code 1 replaces the list, so a null cache entry or a failed response
     * leaves the current categories in place.
     */
    public void onCategoriesLoaded(CategoryResp data) {
        if (data != null && data.getCode() == 1) {
            categories = data.getCategoryList();
        }
    }

    @Override
    protected void onMessageSaved(Message message) {
        discarded = true;
        // Notifies MessageService for this group, message type and user, then returns the saved
        // message as JSON under "json_string" to the caller.
        MessageService.sendMessage(getActivity(), groupNumber, getMessageType(), getCurrentUserId());
        String jsonString = message.toJsonString();
        Intent intent = new Intent();
        intent.putExtra("json_string", jsonString);
        returnResult(intent);
    }

    /**
     * When another picker opens, the date picker is dismissed so the two are not shown together.
     */
    @Override
    public void onPickerShow(int position) {
        super.onPickerShow(position);
        PickerBase picker = datePicker;
        if (picker != null) {
            picker.dismiss();
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Request id 1280 carries the category response; a bad code shows the response error, and
        // every other request is left to the superclass.
        if (response.getRequestInfo().getRequestId() == 1280) {
            CategoryResp data = (CategoryResp) response.getData();
            if (data != null && data.getCode() == 1) {
                categories = data.getCategoryList();
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
        } else {
            super.dispatchResponse(response);
        }
    }

    /**
     * Checks run in a fixed order (interviewee, visitors, time, intention), and the first missing
     * one shows a prompt and returns null, which means nothing is ready to save; the sending flag
     * is not read here.
     */
    @Override
    protected Message buildMessage(boolean sending) {
            if (intervieweeInfo == null) {
                showSelectRequired(R.string.interviewee);
                return null;
            }
            String visitorText = visitorsEdit.getText().toString();
            if (StringUtils.isEmpty(visitorText)) {
                showInputRequired(R.string.visitors);
                return null;
            }
            if (appointmentTime == null) {
                showSelectRequired(R.string.appointment_time);
                return null;
            }
            if (selectedCategory == null) {
                showSelectRequired(R.string.intention);
                return null;
            }


            Message message = createMessage();
            message.setType(getMessageType());
            message.setMsgType("3");
            message.setCategoryId(selectedCategory.getId());
            message.setCategoryName(selectedCategory.getName());

            // A one-slot receiver list, since only the single chosen interviewee is addressed,
            // with role "to".
            List<MessageReceiver> to = message.setToUsers(new ArrayList<MessageReceiver>(1));
            MessageReceiver.addReceivers(intervieweeInfo, "to", to);

            // The visitor text goes through MessageContent into the message JSON field, and the
            // formatted appointment date is stored as the extension type.
            MessageContent messageContent = new MessageContent();
            messageContent.setContent(visitorText);
            message.setMsgJson(messageContent.getContent());
            message.setExtensionType(DateUtils.formatDate(getActivity(), appointmentTime));

            return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The local groupNumber, resolved from the field, hides the field for the rest of this
        // method and is what the URL and the request use.
        String userId = getCurrentUserId();
        String groupNumber = Utility.resolveGroupNumber(getActivity(), getCurrentUserId(), this.groupNumber);
        // 请求网络，加载数据
        String url = DataRequest.buildUrl(userId, groupNumber, null,
                "112", null, null, null, null);
        // Applying the cached response first lets the intention picker open before the network
        // reply arrives; that reply later replaces the list in dispatchResponse.
        onCategoriesLoaded(Utility.loadCachedResponse(getActivity(), userId, url, CategoryResp.class));

        ensureHandler();
        DataRequest dataRequest = new DataRequest(getAppContext());
        // This fragment is passed as the callback, so the reply is routed through
        // dispatchResponse.
        dataRequest.request(userId, 0L, true, "112", groupNumber, this);

        // Pre-selects the current user as interviewee by looking up their own member record in
        // this group.
        intervieweeInfo = GroupRelationInfo.fromContentItem(ContentHelper.GroupMember.queryMember(getActivity(), getGroupNumber(), userId, userId));
        intervieweeView.setText(intervieweeInfo.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped so no view is touched.
        if (!isAdded()) {
            return;
        }
        // Request code 1 matches the member picker started in onClick; empty or unparseable text
        // clears the interviewee and restores the hint, and every non-OK result goes to the
        // superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String memberInfo = data.getStringExtra("text");
                    if (StringUtils.isEmpty(memberInfo)) {
                        intervieweeInfo = null;
                        intervieweeView.setText(R.string.hint_should);
                    } else {
                        intervieweeInfo = GroupRelationInfo.fromJson(memberInfo);
                        if (intervieweeInfo != null) {
                            intervieweeView.setText(intervieweeInfo.getName());
                        } else {
                            intervieweeView.setText(R.string.hint_should);
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancel() {
        // Cancelling only hides the picker and leaves any earlier appointmentTime as it was.
        datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.interviewee_item == id) {
            // Opens a single-select member list in select mode 6 without search, and its result
            // returns with request code 1.
            Intent intent = GroupMembers.newIntent(getActivity(), groupId, groupNumber, groupName, false, null, null);
            GroupMembers.setSelectMode(intent, 6);
            GroupMembers.setMultiSelect(intent, false);
            GroupMembers.setShowSearch(intent, false);
            startActivityForResult(intent, 1);
        } else if (R.id.appointment_time_item == id) {
            datePicker.show();
        } else if (R.id.intention_item == id) {
            exitDeleteMode();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The superclass runs first, then each row is bound, and the date picker starts at the
        // current time and reports back to this fragment.
        super.onViewCreated(view, savedInstanceState);
        intervieweeView = UIAction.initItem(view, R.id.interviewee_item, R.string.interviewee, this, false);
        visitorsEdit = (EditText) UIAction.initInputItem(view, R.id.visitors_item, R.string.visitors, false);
        appointmentTimeView = UIAction.initItem(view, R.id.appointment_time_item, R.string.appointment_time, this, false);
        intentionView = UIAction.initItem(view, R.id.intention_item, R.string.intention, this, false);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
    }
}
