/*
 * A form for asking to borrow assets. It collects the borrower (the current user by default, or
 * someone picked from the group), an asset type chosen in SelectAssetsTypeFragment, a quantity and
 * a planned return date from an inline DatePicker. Click handlers and picker callbacks store the
 * picks in fields, and buildMessage checks them and packs one ApplyRequest into the message as
 * JSON. onCreate must run before onActivityCreated, because the group number it copies from
 * AppSession is used there for the borrower lookup value. The category_type extra only supplies
 * the screen title.
 */
package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ApplyRequest;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GroupSelectIntents;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MessageContentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("PublishAssetsBorrowFragment")
public class PublishAssetsBorrowFragment extends PublishMessageFragment implements PickerBase.PickerListener {
    private DatePicker datePicker;
    /**
     * The category's display name from the entry list, placed into the title by onViewCreated.
     */
    private String categoryType;
    private TextView borrowPersonView;
    /**
     * Group lookup value from Utility.getOrgId, passed to the borrower selection screen.
     */
    private String borrowerSelectParam;
    /**
     * Sent as ApplyRequest.userId; it starts as the current user and changes when a borrower is
     * picked.
     */
    private String borrowerUserId;
    private TextView assetsTypeView;
    private EditText quantityInput;
    private TextView returnDateView;
    /**
     * Stays null until onConfirm accepts a date, so until then the return date check in
     * buildMessage stops the build.
     */
    private Date returnDate;
    /**
     * Parsed from the type picker's JSON result; its id becomes the requested categoryId.
     */
    private CategoryResp.Category selectedCategory;


    public static Intent newIntent(Context context, String categoryType) {
        return IntentUtils.newFragmentIntent(context, PublishAssetsBorrowFragment.class).putExtra("category_type", categoryType);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.assets_borrow_layout;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    public void onConfirm() {
        // A date earlier than the current moment is refused with a toast and the picker stays
        // open. Otherwise the date is stored, shown in display format and the picker is hidden.
        Date selectedDate = datePicker.getDate();
        Date nowDate = new Date();
        if (selectedDate.before(nowDate)) {
            showShortToastResAlt(R.string.time_before_now_toast);
            return;
        }
        returnDate = selectedDate;
        returnDateView.setText(DateUtils.formatDisplayDate(getActivity(), returnDate));
        datePicker.hide();
    }

    @Override
    public void onPickerShow(int whichBtnClick) {
        super.onPickerShow(whichBtnClick);
        // After the inherited handling, any call here dismisses the date picker once it has been
        // created.
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @Override
    protected boolean isBlankContentAllowed() {
        return true;
    }

    @Override
    protected Message buildMessage(boolean returnNull) {
        String borrowPerson = borrowPersonView.getText().toString();
        String assetsType = assetsTypeView.getText().toString();
        String num = quantityInput.getText().toString();
        // Fields are checked in the order borrower, asset type, quantity, return date. A true
        // result from any check ends the build with null, and because || short-circuits, the
        // checks after the first true one are not run.
        if (validateNotEmpty(borrowPerson, 1, R.string.borrow_person)
                || validateNotEmpty(assetsType, 1, R.string.assets_type)
                || validateNotEmpty(num, 0, R.string.crm_contract_num)
                || validateNotEmpty(returnDate, 1, R.string.plan_to_return)) {
            return null;
        }
        Message message = super.buildMessage(returnNull);
        // Message type "4" matches apply.type set below.
        message.setMsgType("4");

        ApplyRequest request = new ApplyRequest();
        List<ApplyRequest> applies = new ArrayList<>();

        ApplyRequest apply = new ApplyRequest();
        apply.categoryId = selectedCategory.getId();
        // Text that Integer.parseInt rejects falls back to an amount of 1; for example
        // "3000000000", which is above Integer.MAX_VALUE, becomes 1.
        try {
            int cache = Integer.parseInt(num);
            apply.applyAmount = cache;
        } catch (NumberFormatException e) {
            apply.applyAmount = 1;
        }

        apply.fromUserId = getCurrentUserId();
        // "1" is the same asset type passed to SelectAssetsTypeFragment in onClick.
        apply.asseType = "1";
        apply.groupId = groupNumber;
        // The request carries the date in DateUtils.formatRequestDate form, not the display form
        // shown on screen.
        apply.predictGiveBackTime = DateUtils.formatRequestDate(getActivity(), returnDate);
        apply.userId = borrowerUserId;
        apply.type = "4";

        applies.add(apply);

        // Only one application goes into the list, and the wrapper is serialized with Gson into
        // the message JSON.
        request.applys = applies;

        message.setMsgJson(JsonUtils.getGson().toJson(request));

        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate has set groupNumber; the borrower starts as the current user, shown
        // by display name.
        borrowerSelectParam = Utility.getOrgId(getActivity(), getCurrentUserId(), groupNumber);
        borrowPersonView.setText(UserInfo.getInstance().getDisplayName());
        borrowerUserId = getCurrentUserId();
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        int key = -1;
        BaseResponseFragment.ActivityResultCallback callback = null;
        switch (v.getId()) {
            case R.id.borrow_person_item:  // 借用人
                key = 4108;
                intent = GroupSelectIntents.createSelectIntent(getActivity(), groupId, borrowerSelectParam,
                        groupName, false, false, 22, null, null);
                callback = new BaseResponseFragment.ActivityResultCallback() {
                    @Override
                    public void onResult(int resultCode, int onceMore, Intent data) {
                        // An empty "text" extra leaves the current borrower in place. Otherwise
                        // the picked member's name is shown and their user id becomes
                        // borrowerUserId.
                        String cache = data.getStringExtra("text");
                        if (StringUtils.isEmpty(cache)) {
                            return;
                        }
                        GroupRelationInfo gri = GroupRelationInfo.fromJson(cache);
                        borrowPersonView.setText(gri.getName());
                        borrowerUserId = gri.getUserId();
                    }
                };
                break;

            case R.id.plan_to_return_item:  // 计划归还
                // The return date row only shows the picker and returns early, so no screen is
                // started.
                if (!datePicker.isPickerShowing()) {
                    datePicker.show();
                }
                return;

            case R.id.assets_type_layout:
                key = 36866;
                intent = SelectAssetsTypeFragment.newIntent(getActivity(), "1");
                callback = new BaseResponseFragment.ActivityResultCallback() {
                    @Override
                    public void onResult(int resultCode, int onceMore, Intent data) {
                        String cache = data.getStringExtra("text");
                        if (StringUtils.isEmpty(cache)) {
                            return;
                        }
                        // The selected category is shown as its parent name, a "-" and its own
                        // name, joined by the content builder.
                        selectedCategory = JsonUtils.getGson().fromJson(cache, CategoryResp.Category.class);

                        MessageContentUtils.MessageContentBuilder builder = MessageContentUtils.newBuilder();
                        builder.append(new String[]{selectedCategory.getParentName(), "-", selectedCategory.getName()});
                        assetsTypeView.setText(builder.build());
                    }
                };

                break;
            default:
                super.onClick(v);
                return;
        }
        // Reached only by the two selection cases, each with its own request code (4108 for the
        // borrower, 36866 for the asset type) and its own callback.
        startActivityForResultWithCallback(intent, key, callback);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Group fields are taken from AppSession rather than from the intent arguments, and
        // messageType is fixed to "130501".
        groupId = AppSession.getGroupId();
        groupType = AppSession.getGroupType();
        groupName = AppSession.getGroupName();
        groupNumber = AppSession.getGroupNumber();
        messageType = "130501";
        categoryType = args.getString("category_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, String.format(getString(R.string.add_option_fmt), categoryType));

        borrowPersonView = UIAction.initPrefItem(view, R.id.borrow_person_item, R.string.borrow_person, this, Boolean.FALSE);

        assetsTypeView = UIAction.initPrefItem(view, R.id.assets_type_layout, R.string.assets_type, this, Boolean.FALSE);

        // The quantity row is cast to EditText and limited to numeric input.
        quantityInput = (EditText) UIAction.initPrefItem(view, R.id.borrow_num_item, R.string.crm_contract_num, this, Boolean.FALSE);
        quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        returnDateView = UIAction.initPrefItem(view, R.id.plan_to_return_item, R.string.plan_to_return, this, Boolean.FALSE);

        datePicker = (DatePicker) view.findViewById(R.id.picker);
        datePicker.setPickerEventListener(this);
        // The picker starts at the current date and stays hidden until the return date row is
        // tapped.
        datePicker.setDate(new Date());
        datePicker.hide();
        inputText.setHint(R.string.input_content_please);
    }
}
