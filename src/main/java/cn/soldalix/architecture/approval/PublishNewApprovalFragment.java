/*
 * Lets the user compose an approval message: the chosen approval type supplies a list of field
 * definitions, each rendered as one row in container, plus approver and executor person lists.
 * Each row's View carries its CategoryResp.Category under the tag R.layout.pref_item_a, and every
 * editor writes its value back into that object: text watchers write parentName, date pickers
 * write parentName, the option screen writes key and optionId, and the member picker writes
 * approveFromPersons. pickValue stores the tapped row in selectedView before opening a picker, and
 * onConfirm and the result handlers later write into that row, so they depend on that order.
 * buildMessage walks the rows in order, reads those values back into a new category JSON, and adds
 * toPersons and executorPersons as receivers. The approval type is restored from UserPreferences
 * on start and saved there again whenever a new one is picked.
 */
package cn.soldalix.architecture.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MessageUtils;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@FragmentName("PublishNewApprovalFragment")
public class PublishNewApprovalFragment extends PublishMessageFragment implements PickerBase.PickerListener {

    private TextView titleView, personView,relationView;
    private LayoutInflater inflater;
    private LinearLayout container;
    private DatePicker datePicker;
    private DateHourPicker dateHourPicker;

    /**
     * Row last tapped in pickValue; onConfirm, the request-36867 result and the option callback
     * all write into this row, so each of them needs pickValue to have run first.
     */
    private View selectedView;
    /**
     * Approval type currently in use, set in onActivityCreated or by the request-24576 result; the
     * person rows in onClick serialize it and only proceed once categoryId is set alongside it.
     */
    private CategoryResp.Category category;
    /**
     * 1 when the approver row opened the picker, 2 for the executor row; the request-20480 result
     * uses it to decide which list to replace.
     */
    private int personSelectType;
    /**
     * toPersons become receivers carrying an approval order and are required by buildMessage;
     * executorPersons are added as plain receivers and may be empty.
     */
    private List<GroupRelationInfo> toPersons,executorPersons;
    /**
     * String form of category's id; while empty, person selection and buildMessage both refuse
     * with a "please select" toast.
     */
    private String categoryId;
    /**
     * Group parameters for the person picker, built lazily by exitDeleteMode.
     */
    private ParameterEntity parameterEntity;

    private void showPersons(TextView textView, List<GroupRelationInfo> persons) {
        Utility.setMembersText(getActivity(), textView, persons, R.string.publish_notice_members_fmt);
    }

    /**
     * Copies typed text into the row's Category.parentName, which buildMessage sends as the field
     * content for the plain text and number rows.
     */
    private class ItemTextWatcher extends SimpleTextWatcher {

        private CategoryResp.Category category;
        /**
         * Reads the Category from the row tag, so the tag must be set before this watcher is
         * created, as addCategoryView does.
         */
        public ItemTextWatcher(View view) {
            category = (CategoryResp.Category) view.getTag(R.layout.pref_item_a);
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Blank or whitespace-only text is ignored, so clearing a field leaves the last
            // non-blank value in parentName; non-blank text is stored untrimmed.
            if (StringUtils.isEmpty(s.toString().trim())) {
                return;
            }
            category.setParentName(s.toString());
        }
    }
    /**
     * 添加分类
     *
     * @param category 分类
     */
    private void addCategoryView(CategoryResp.Category category) {
        View child = null;
        // Field type codes as handled here and in pickValue: 1 text, 2 decimal number, 3 group
        // members, 4 date, 5 date and hour, 6 option from a list; the type string must parse as an
        // integer.
        Integer type = Integer.parseInt(category.getType());
        switch (type) {
            case 1:
            case 2: {
                child = inflater.inflate(R.layout.pref_item_edit_text_a, container, false);
                ((TextView) child.findViewById(R.id.key)).setText(StringUtils.nullToEmpty(category.getName()));
                EditText textView = (EditText) child.findViewById(R.id.value);
                // Both text and number rows get an inline EditText; the arrow is hidden because
                // these rows open no picker.
                textView.setInputType(InputType.TYPE_CLASS_TEXT);
                textView.setHint(R.string.hint_optional);
                child.findViewById(R.id.arrow).setVisibility(View.GONE);
                if (type == 2) {
                    // Numbers get no length filter, while text is capped at category.length
                    // characters.
                    textView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                } else {
                    textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(category.length))});
                }
                // The tag is how pickValue, onConfirm, the result handlers and buildMessage find
                // the Category behind this row.
                child.setTag(R.layout.pref_item_a, category);
                textView.addTextChangedListener(new ItemTextWatcher(child));
                break;
            }
            case 3: {
                child = inflater.inflate(R.layout.pref_item_a, container, false);
                // Types 3, 4, 5 and 6 become clickable rows with the id R.id.item, so onClick
                // sends them to pickValue.
                UIAction.bindPrefItem(child, R.id.item, StringUtils.nullToEmpty(category.getName()), this, true);
                child.setTag(R.layout.pref_item_a, category);
                break;
            }
            case 4:
            case 5: {
                child = inflater.inflate(R.layout.pref_item_a, container, false);
                UIAction.bindPrefItem(child, R.id.item, StringUtils.nullToEmpty(category.getName()), this, true);
                child.setTag(R.layout.pref_item_a, category);
                break;
            }
            case 6: {
                child = inflater.inflate(R.layout.pref_item_a, container, false);
                UIAction.bindPrefItem(child, R.id.item, StringUtils.nullToEmpty(category.getName()), this, false);
                child.setTag(R.layout.pref_item_a, category);
                break;
            }
        }
        container.addView(child);
    }

    private void exitDeleteMode() {
        // Built once from the group fields; later calls reuse the same entity.
        if (parameterEntity == null) {
            parameterEntity = ParameterEntity.builder()
                    .groupId(groupId)
                    .groupName(groupName)
                    .groupNumber(groupNumber)
                    .build();
        }
    }

    private void refreshCategories(List<CategoryResp.Category> categories) {
        // Old rows are removed first so switching approval type replaces the fields rather than
        // appending; a null or empty list leaves the container empty.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        if (Utility.isEmpty(categories)) {
            return;
        }
        for (CategoryResp.Category category : categories) {
            addCategoryView(category);
        }
    }

    private void pickValue(View view) {
        // Stored before any picker opens because the value comes back later through a callback or
        // activity result.
        selectedView = view;
        CategoryResp.Category category = (CategoryResp.Category) view.getTag(R.layout.pref_item_a);
        int type = Integer.valueOf(Integer.parseInt(category.getType()));
        switch (type) {
            case 1:
            case 2:
                break;
            case 3: {
                // Builds the distinct user ids already picked for this row so the member screen
                // can preselect them, e.g. persons A, B, A give [A, B]; with nothing picked the
                // list stays null.
                List<GroupRelationInfo> selectedRelations = category.approveFromPersons;
                ArrayList<String> selectIds = null;
                if (selectedRelations != null && !selectedRelations.isEmpty()) {
                    selectIds = new ArrayList<String>();
                    for(GroupRelationInfo relation : selectedRelations) {
                        String id = relation.getUserId();
                        if (!selectIds.contains(id)) {
                            selectIds.add(id);
                        }
                    }
                }
                Intent intent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), true, selectIds, null);
                GroupMembers.setSelectMode(intent, 0);
                GroupMembers.setIncludeSelf(intent, false);
                // The chosen members come back in onActivityResult under this same request code.
                startActivityForResult(intent, 36867);
                break;
            }
            case 4: {
                datePicker.show();
                break;
            }
            case 5: {
                // For date-and-hour rows the hour column is switched on and the day column off
                // before showing.
                dateHourPicker.setDayEnabled(false);
                dateHourPicker.setHourEnabled(true);
                dateHourPicker.show();
                break;
            }
            case 6: {
                // The whole field definition is passed as JSON; the callback stores the chosen
                // option's content as the row's key and its id as optionId, which buildMessage
                // reads for type 6.
                Intent intent = SelectApprovalChooseFragment.createIntent(getActivity(), JsonUtils.getGson().toJson(category));
                startActivityForResultWithCallback(intent, 0, new BaseResponseFragment.ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {

                        String result = data.getStringExtra("text");
                        if (result == null) {
                            return;
                        }
                        CategoryResp.Category categoryChild = CategoryResp.Category.fromJson(result);
                        ((TextView) selectedView.findViewById(R.id.value)).setText(StringUtils.nullToEmpty(categoryChild.content));
                        CategoryResp.Category selected = (CategoryResp.Category) selectedView.getTag(R.layout.pref_item_a);
                        selected.optionId = categoryChild.getId();
                        selected.setKey(categoryChild.content);
                    }
                });
                break;
            }
        }
    }

    private void splitPersons(List<GroupRelationInfo> relationInfos) {
        // Fresh lists each call, so earlier selections are dropped; entries whose type2 is "to"
        // are approvers and every other entry, including a null type2, is an executor, e.g. types
        // [to, executor, to] give two approvers and one executor.
        executorPersons = new LinkedList<GroupRelationInfo>();
        toPersons = new LinkedList<GroupRelationInfo>();
        if (Utility.isNotEmpty(relationInfos)) {
            for (GroupRelationInfo relationInfo : relationInfos) {
                if ("to".equals(relationInfo.getType2())) {
                    toPersons.add(relationInfo);
                } else {
                    executorPersons.add(relationInfo);
                }
            }
        }
        showPersons(personView, toPersons);
        showPersons(relationView, executorPersons);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_new_approval;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.approval_content_empty_toast;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.publish_approval_title);
    }

    @Override
    protected int getHintResId() {
        return R.string.approval_content_hint;
    }

    @Override
    protected boolean hasContent() {
        // Any text in the type, approver or executor rows counts as content; only when all three
        // are empty does the superclass decide.
        if (StringUtils.isEmpty(titleView.getText().toString()) && StringUtils.isEmpty(personView.getText().toString())
                && StringUtils.isEmpty(relationView.getText().toString())) {
            return super.hasContent();
        }
        return true;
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
        TextView value = (TextView) selectedView.findViewById(R.id.value);
        CategoryResp.Category category = (CategoryResp.Category) selectedView.getTag(R.layout.pref_item_a);
        String text = null;
        Date date = null;
        String type = category.getType();
        if(type.equals(String.valueOf(4))) {
            date = datePicker.getDate();
        }else if(type.equals(String.valueOf(5))) {
            date = dateHourPicker.getDate();
        }
        // A date earlier than now is rejected with a toast and the pickers stay open so the user
        // can choose again.
        if(date.before(new Date())) {
            showShortToastResAlt(R.string.time_before_now_toast);
            return;
        }

        if(dateHourPicker != null && dateHourPicker.isPickerShowing()) {
            dateHourPicker.hide();
        }
        if(datePicker != null && datePicker.isPickerShowing()) {
            datePicker.hide();
        }

        // The row shows a localized day or day-and-hour text, while parentName gets the standard
        // format that buildMessage sends.
        if (type.equals(String.valueOf(4))) {
            date = datePicker.getDate();

            // 日期
            text = DateUtils.formatDay(getActivity(), date);
        } else if (type.equals(String.valueOf(5))) {
            date = dateHourPicker.getDate();

            // 日期和时间
            text = DateUtils.formatDayHour(getActivity(), date);
        }
        category.setParentName(DateUtils.formatStandard(getActivity(), date));
        value.setText(StringUtils.nullToEmpty(text));
    }

    @Override
    public void onPickerShow(int pickerId) {
        super.onPickerShow(pickerId);
        if(dateHourPicker != null) {
            dateHourPicker.dismiss();
        }
    }

    @Override
    protected Message buildMessage(boolean send) {
        Message msg = super.buildMessage(send);
        // A null from the superclass means its own checks failed, so nothing more is built.
        if (msg == null) {
            return null;
        }
        if (StringUtils.isEmpty(categoryId)) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.approval_type_key));
            return null;
        }
        // fromId is categoryId parsed as a long and the name is the trimmed title text.
        CategoryResp.Category category = new CategoryResp.Category();
        category.fromId = Long.parseLong(categoryId);
        category.setName(titleView.getText().toString().trim());
        category.approveContents = new LinkedList<CategoryResp.Category>();
        for (int i = 0; i < container.getChildCount(); i++) {
            CategoryResp.Category categoryChild = new CategoryResp.Category();
            View view = container.getChildAt(i);
            CategoryResp.Category categoryValue = (CategoryResp.Category) view.getTag(R.layout.pref_item_a);
            // Content per row: type 3 sends its chosen persons as a JSON list, type 6 its key, and
            // every other type its parentName.
            int type = Integer.parseInt(categoryValue.getType());
            String contents = null;
            if(type ==3 && categoryValue.approveFromPersons!=null) {
                contents = JsonUtils.getGson().toJson(categoryValue.approveFromPersons, new TypeToken<List<GroupRelationInfo>>(){}.getType());
            } else {
                if(type == 6) {
                    contents = categoryValue.getKey();
                } else {
                    contents =  categoryValue.getParentName();
                }
            }
            // An empty type 6 field aborts the whole message with a toast, while other empty
            // fields are simply left out, e.g. a filled text field, an empty date and a chosen
            // option yield two entries.
            if(StringUtils.isEmpty(contents)){
                if(type == 6){
                    showShortToastResAlt(R.string.should_can_not_null);
                    return null;
                }
                continue;
            }
            categoryChild.content = contents;
            categoryChild.setName(categoryValue.getName());
            categoryChild.setType(categoryValue.getType());
            if (categoryValue.optionId != null) {
                categoryChild.optionId = categoryValue.optionId;
            }
            category.approveContents.add(categoryChild);
        }
        // Type "1001" is the same key the approval category is saved and restored under in
        // UserPreferences.
        msg.setMsgType("1");
        msg.setMsgJson(category.toJson());
        msg.setType("1001");
        // Approvers are mandatory; the check runs after the JSON is set but before any receiver is
        // added.
        if (Utility.isEmpty(toPersons)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.publish_approval_person));
            return null;
        }
        // Approver receivers carry their approveOrder as sort; executors are added after them with
        // no sort.
        MessageUtils.addReceivers(msg, toPersons, new MessageUtils.MessageExtraSetter() {
            @Override
            public void apply(MessageReceiver receiver, GroupRelationInfo relationInfo) {
                receiver.sort = relationInfo.approveOrder;
            }
        });
        MessageUtils.addReceivers(msg, executorPersons);
        return msg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the approval type last used by this user in this group, so the form opens with
        // its fields and persons filled in.
        CategoryResp.Category category = UserPreferences.getCategory(getActivity(), getCurrentUserId(), groupNumber, "1001");
        if (category != null) {
            this.category = category;
            categoryId = String.valueOf(category.getId());
            titleView.setText(StringUtils.nullToEmpty(category.getName()));
            refreshCategories(category.approveProjects);
            splitPersons(category.approveFromPersons);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with data is handled here; anything else goes to the
        // superclass.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 36867: {
                    // Member picker result for a type 3 row: the parsed list becomes that row's
                    // approveFromPersons and its display text.
                    String result = data.getStringExtra("text");
                    if (StringUtils.isEmpty(result)) {
                        return;
                    }
                    List<GroupRelationInfo> v = Utility.parseList(result, GroupRelationInfo.class);
                    if (Utility.isNotEmpty(v)) {
                        TextView value = (TextView) selectedView.findViewById(R.id.value);
                        CategoryResp.Category categoryResp = (CategoryResp.Category)selectedView.getTag(R.layout.pref_item_a);
                        categoryResp.approveFromPersons = v;
                        showPersons(value, v);
                    }
                    break;
                }
                case 24576: {
                    // A new approval type replaces the current one, rebuilds the field rows and
                    // person lists, and is saved so the next open starts with it.
                    String result = data.getStringExtra("text");
                    if (StringUtils.isEmpty(result)) {
                        return;
                    }
                    category = CategoryResp.Category.fromJson(result);
                    categoryId = category.getId().toString();
                    titleView.setText(StringUtils.nullToEmpty(category.getName()));
                    refreshCategories(category.approveProjects);
                    splitPersons(category.approveFromPersons);
                    UserPreferences.setCategory(getActivity(), getCurrentUserId(), groupNumber, "1001", category);
                    break;
                }
                case 20480: {
                    String result = data.getStringExtra("text");
                    if (StringUtils.isEmpty(result)) {
                        return;
                    }
                    // Replaces the approver or executor list according to personSelectType and
                    // leaves the other list untouched.
                    List<GroupRelationInfo> v = Utility.parseList(result, GroupRelationInfo.class);
                    if (Utility.isNotEmpty(v)) {
                        if (personSelectType == 1) {
                            this.toPersons = v;
                            showPersons(personView, toPersons);
                        } else {
                            this.executorPersons = v;
                            showPersons(relationView, executorPersons);
                        }
                        // category.approveFromPersons is rebuilt as approvers followed by
                        // executors, so the JSON sent to the next picker reflects both lists.
                        List<GroupRelationInfo> approveFromPersons = category.approveFromPersons;
                        if (approveFromPersons == null) {
                            approveFromPersons = new ArrayList<GroupRelationInfo>();
                            category.approveFromPersons = approveFromPersons;
                        }
                        approveFromPersons.clear();
                        if (toPersons != null) {
                            approveFromPersons.addAll(toPersons);
                        }
                        if (executorPersons != null) {
                            approveFromPersons.addAll(executorPersons);
                        }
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
    public void onCancel() {
        if(dateHourPicker != null && dateHourPicker.isPickerShowing()) {
            dateHourPicker.hide();
        }
        if(datePicker != null && datePicker.isPickerShowing()) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.approval_type_view: {
                Intent approvalTypeIntent = NormalActivity.createIntent(getActivity(), groupType, groupNumber, ApprovalTypeFragment.class);
                approvalTypeIntent.putExtra("is_new", false);
                startActivityForResult(approvalTypeIntent, 24576);
                break;
            }
            case R.id.approval_person_view: {
                // Person selection needs an approval type, because the picker receives the
                // category as JSON.
                if (StringUtils.isEmpty(categoryId)) {
                    showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.approval_type_key));
                    return;
                }
                personSelectType = 1;
                // Clearing approveProjects keeps the field definitions out of the picker's JSON;
                // it also clears them on the held category, though the rows already in container
                // stay.
                category.approveProjects = null;
                exitDeleteMode();
                Intent intent = AbsSelectApprovalPerFragment.createIntent(getActivity(), parameterEntity,
                        JsonUtils.getGson().toJson(category), SelectDefaultHandlerFragment.class);
                intent.putExtra("data", category.getName());
                // The approver row sends select_default 2 and the executor row 1, and both use
                // request 20480, distinguished by personSelectType.
                intent.putExtra("select_default", 2);
                startActivityForResult(intent, 20480);
                break;
            }
            case R.id.approval_relation_item: {
                if (StringUtils.isEmpty(categoryId)) {
                    showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.approval_type_key));
                    return;
                }
                personSelectType = 2;
                category.approveProjects = null;
                exitDeleteMode();
                Intent intent = AbsSelectApprovalPerFragment.createIntent(getActivity(), parameterEntity,
                        JsonUtils.getGson().toJson(category), SelectDefaultHandlerFragment.class);
                intent.putExtra("data", category.getName());
                intent.putExtra("select_default", 1);
                startActivityForResult(intent, 20480);
                break;
            }
            case R.id.item: {
                // Only field rows bound by addCategoryView carry this id.
                pickValue(view);
                break;
            }
            case R.id.title_right_img_btn: {
                submit();
                break;
            }
            default:
                super.onClick(view);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the value TextViews of the three fixed rows for later display and for hasContent.
        inflater = LayoutInflater.from(getActivity());
        container = (LinearLayout) view.findViewById(R.id.container);

        View itemView = view.findViewById(R.id.approval_type_view);
        itemView.setOnClickListener(this);
        UIAction.setItemKey(itemView, R.string.approval_type_key);
        UIAction.setItemHint(itemView, R.string.hint_should);
        titleView = (TextView) itemView.findViewById(R.id.value);
        itemView = view.findViewById(R.id.approval_person_view);
        itemView.setOnClickListener(this);
        UIAction.setItemKey(itemView, R.string.publish_approval_person);
        UIAction.setItemHint(itemView, R.string.hint_should);
        personView = (TextView) itemView.findViewById(R.id.value);
        itemView = view.findViewById(R.id.approval_relation_item);
        itemView.setOnClickListener(this);
        UIAction.setItemKey(itemView, R.string.approval_executor_title);
        UIAction.setItemHint(itemView, R.string.hint_optional);
        relationView = (TextView) itemView.findViewById(R.id.value);

        dateHourPicker = (DateHourPicker) view.findViewById(R.id.date_hour_picker);
        dateHourPicker.setPickerEventListener(this);
        // The date-hour picker starts with future dates and the hour column off, while the date
        // picker allows future dates; both start at the current time.
        dateHourPicker.setSelectFutureEnabled(false);
        dateHourPicker.setHourEnabled(false);
        dateHourPicker.setDate(new Date());

        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(true);
        datePicker.setDate(new Date());
    }
}
