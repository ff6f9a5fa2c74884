/*
 * Shows the assets a returner has borrowed as checkable rows and sends a return message for the
 * ticked ones. onCreate takes the group from AppSession and the category label from the arguments.
 * onViewCreated wires the returner, time and container views and a hidden date picker, and
 * onActivityCreated loads the current user's borrowed assets. The response with request id 1336
 * rebuilds the rows, a row click adds or removes its tagged ApplyRequest in borrowedItems, and
 * picking another returner reloads the list for that person. buildMessage needs a returner name, a
 * return date and at least one ticked item before it serializes them.
 */
package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.ApplyRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.GroupSelectIntents;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@FragmentName("PublishAssetsReturnFragment")
public class PublishAssetsReturnFragment extends PublishMessageFragment implements PickerBase.PickerListener {
    /**
     * Category label from the "category_type" argument, used only in the screen title.
     */
    private String categoryType;

    private LinearLayout applysContainer;

    private TextView returnPersonView;

    private TextView returnTimeView;

    /**
     * Holds the ApplyRequest objects taken from the ticked rows' tags. Each click on a row adds or
     * removes its object, and a reload of the rows empties it, so this list only ever contains
     * objects shown in applysContainer.
     */
    private List<ApplyRequest> borrowedItems = new ArrayList<ApplyRequest>(20);

    /**
     * Created in onActivityCreated and reused when a new returner is picked, so the returner click
     * handler depends on onActivityCreated having run first.
     */
    private DataRequest assetsLoader;

    /**
     * Null until onConfirm accepts a date; buildMessage refuses to build while it is null.
     */
    private Date returnDate;

    //选中的归还人的 userId
    private String selectedUserId;

    /**
     * Resolved from the current user and group in onActivityCreated and passed to the member
     * picker.
     */
    private String orgId;

    @Override
    protected boolean isBlankContentAllowed() {
        return true;
    }

    /**
     * The type string travels as the "category_type" extra and is read back from the arguments in
     * onCreate, which expects it to be present.
     */
    public static Intent createIntent(Context context, String type) {
        return IntentUtils.createFragmentIntent(context, PublishAssetsReturnFragment.class).putExtra("category_type", type);
    }

    private DatePicker datePicker;

    @Override
    protected int getLayoutId() {
        return R.layout.assets_return_layout;
    }

    /**
     * 确定
     */
    @Override
    public void onConfirm() {
        // A date earlier than the current moment is refused with a toast and the picker stays
        // open; otherwise it is kept, shown in returnTimeView, and the picker is hidden.
        Date date = datePicker.getDate();
        if (date.before(new Date())) {
            showShortToastResAlt(R.string.time_before_now_toast);
            return;
        }
        returnDate = date;
        returnTimeView.setText(DateUtils.formatDisplayDate(getActivity(), returnDate));
        datePicker.hide();
    }

    /**
     * 取消
     */
    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onPickerShow(int position) {
        // When the superclass opens one of its pickers, the date picker is dismissed so the two
        // are not shown together.
        super.onPickerShow(position);
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void dispatchResponse(Response response) {
        // Only responses with request id 1336 are handled here; every other id goes to the
        // superclass handler.
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 1336) {
            super.dispatchResponse(response);
        } else {
            dismissLoadingDialog();
            ApplyRequest respList = (ApplyRequest) response.getData();
            List<ApplyRequest> list = respList.applys;
            // Because the rows are dropped before the empty check, a reload that returns no items
            // also leaves the screen and the selection empty.
            if (applysContainer.getChildCount() > 0) {
                applysContainer.removeAllViews();
                borrowedItems.clear();
            }
            if (Utility.isEmpty((Collection<?>) list)) {
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (ApplyRequest a : list) {
                // Each row is inflated without attaching because addView attaches it below; the
                // ApplyRequest goes into the tag so a click can find it again, and the row's
                // clicks come back to onClick.
                CheckableLinearLayout layout = (CheckableLinearLayout) inflater.inflate(
                        R.layout.pref_item_with_check, applysContainer, false);
                layout.setCheckableChild((Checkable) layout.findViewById(R.id.checkbox));
                TextView keyView = (TextView) layout.findViewById(R.id.key);
                keyView.setText(a.modelName);
                TextView valueView = (TextView) layout.findViewById(R.id.value);
                valueView.setText(a.serialNumber);
                layout.setOnClickListener(this);
                layout.setTag(a);
                applysContainer.addView(layout);
            }
        }
    }

    @Override
    protected Message buildMessage(boolean isFromSms) {
        String person = returnPersonView.getText().toString();
        // A check that returns true ends the build with null, so no message is made; they run in
        // the order returner, date, items.
        if (validateNotEmpty(person, 1, R.string.return_per)) {
            return null;
        }
        if (validateNotEmpty(returnDate, 1, R.string.return_time)) {
            return null;
        }
        if (validateNotEmpty(borrowedItems, 1, R.string.v_book_borrow)) {
            return null;
        }

        // The header gets msgType "2", the type and group set in onCreate, and a fresh reference
        // id from MessageService.
        Message message = new Message();
        message.setMsgType("2");
        message.setType(messageType);
        message.setGroupId(groupNumber);
        Utility.prepareMessage(message);
        message.setRefId(MessageService.newRefId());

        ApplyRequest applyRequest = new ApplyRequest();
        applyRequest.userId = selectedUserId;
        String giveBackTime = DateUtils.formatDate(getActivity(), returnDate);
        // applys is the same list as borrowedItems, not a copy, so the loop below writes
        // giveBackTime and borrowId onto the objects still tagged on the rows. Each item's
        // borrowId takes its own id, and all items share one formatted return time.
        applyRequest.applys = borrowedItems;
        for (ApplyRequest r : applyRequest.applys) {
            r.giveBackTime = giveBackTime;
            r.borrowId = r.id;
        }
        message.setMsgJson(JsonUtils.getGson().toJson(applyRequest));
        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader and the default returner name are set here, after onViewCreated has created
        // returnPersonView. The first query uses the current user's id; selectedUserId is only
        // assigned when a returner is picked.
        orgId = Utility.getOrgId(getActivity(), getCurrentUserId(), groupNumber);
        ensureHandler();
        assetsLoader = new DataRequest(getAppContext());
        assetsLoader.queryBorrowedAssets(getCurrentUserId(), groupNumber, createResponseListener());
        returnPersonView.setText(UserInfo.getInstance().getName());
    }

    @Override
    public void onClick(View v) {
        // The returner row opens the group member picker, the time row shows the date picker if it
        // is hidden, and a row with id R.id.group flips its check and its presence in
        // borrowedItems; any other id goes to the superclass.
        int id = v.getId();
        if (id == R.id.return_person_layout) {
            Intent intent = GroupSelectIntents.createSelectIntent(getActivity(), groupId, orgId, groupName, false,
                    false, 22, null, null);
            startActivityForResultWithCallback(intent, 4108,
                    new BaseResponseFragment.ActivityResultCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            // An empty "text" extra leaves the current returner and the list
                            // unchanged.
                            final String theText = data.getStringExtra("text");
                            if (StringUtils.isEmpty(theText)) {
                                return;
                            } else {
                                // 返回的是Json格式数据
                                GroupRelationInfo selectPerson = GroupRelationInfo.fromJson(theText);
                                returnPersonView.setText(selectPerson.getName());
                                selectedUserId = selectPerson.getUserId();
                                // After a new returner is picked, the borrowed list is requested
                                // again for that person and the rows are redrawn.
                                assetsLoader.queryBorrowedAssets(selectedUserId, groupNumber, createResponseListener());
                            }
                        }
                    });
        } else if (R.id.return_time_layout == id) {
            if (!datePicker.isPickerShowing()) {
                datePicker.show();
            }
        } else if (R.id.group == id) {
            // The tag is the same ApplyRequest object set when the row was built, so a second
            // click finds it and removes it; clicking a row twice leaves borrowedItems as it was.
            CheckableLinearLayout layout = (CheckableLinearLayout) v;
            layout.setChecked(!layout.isChecked());
            ApplyRequest tag = (ApplyRequest) layout.getTag();
            if (borrowedItems.contains(tag)) {
                borrowedItems.remove(tag);
            } else {
                borrowedItems.add(tag);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the "category_type" extra set by createIntent; the group fields
        // come from AppSession, and messageType is fixed to "130501".
        Bundle bundle = getArguments();
        groupId = AppSession.getGroupId();
        groupType = AppSession.getGroupType();
        groupName = AppSession.getGroupName();
        groupNumber = AppSession.getGroupNumber();
        messageType = "130501";
        categoryType = bundle.getString("category_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, String.format(getString(R.string.add_option_fmt), categoryType));

        UIAction.setSectionTitle(view, R.string.v_book_borrow);
        returnPersonView = UIAction.setupItem(view, R.id.return_person_layout, R.string.return_per, this, false);
        returnTimeView = UIAction.setupItem(view, R.id.return_time_layout, R.string.return_time, this, false);
        applysContainer = (LinearLayout) view.findViewById(R.id.in_borrow_container);

        // The picker starts on today's date and hidden; its confirm and cancel events come back to
        // onConfirm and onCancel.
        datePicker = (DatePicker) view.findViewById(R.id.picker);
        datePicker.setPickerEventListener(this);
        datePicker.setDate(new Date());
        datePicker.hide();
    }
}
