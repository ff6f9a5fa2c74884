/*
 * Builds an expenditure message on top of PublishMessageFragment. Category, start date, amount
 * and, for some categories, end date are required, and a city is optional. Category and city come
 * back through activity results 306 and 4097, and both dates go through one shared date picker
 * whose target is chosen by selectingStart. The title's right button first runs the exitDeleteMode
 * checks and then offers an OptionPicker; options 0 and 1 call submit(), and buildMessage
 * assembles a message of type "1111" with a MessageContent JSON. When request 1026 answers, the
 * category is saved with the current city, so the next open restores both.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.school.data.RegionResponse;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;
import java.util.List;

/**
 * 发消息,支出情况
 */
@FragmentName("PublishExpenditureFragment")
public class PublishExpenditureFragment extends PublishMessageFragment implements
        PickerBase.PickerListener, OptionPicker.OnOptionSelectedListener {

    /**
     * The chosen category, or null until showCategory runs. buildMessage dereferences it and
     * relies on exitDeleteMode having checked it first.
     */
    private CategoryResp.Category category; // 类别

    private TextView categoryValue; // 类别

    private TextView cityValue; // 选择的城市

    private TextView startTimeValue; // 开始时间

    private TextView endTimeValue; // 结束时间

    /**
     * Its visibility follows the category's extension (see showCategory), and buildMessage checks
     * the end date against the start only while it is visible.
     */
    private View endTimeItem;

    private EditText amountEdit; // 总金额

    private Date startDate; // 开始时间

    private Date endDate; // 结束时间

    private DatePickerBase datePicker;

    /**
     * Tells onConfirm whether the shared picker's date goes to startDate or endDate; it is set by
     * whichever time row was last clicked.
     */
    private boolean selectingStart;

    private OptionPicker optionDialog;

    private RegionResponse.AreaItem province;

    /**
     * The id of the last option chosen in the title menu, which dispatchResponse reads.
     */
    private int selectedOption;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_expenditure;
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_expenditure_title;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    /**
     * A chosen category, a chosen start date or a non-blank amount each count as unsaved content
     * on top of the base check; the end date and city do not count.
     */
    @Override
    protected boolean hasContent() {
        return (category != null)
                || (startDate != null)
                || (!StringUtils.isEmpty(amountEdit.getText().toString().trim()))
                || super.hasContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        hideAllViews();
        UIAction.setSubtitle(this, StringUtils.nullToEmpty(
                ContentHelper.GroupMember.queryName(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId())));
        // Restores the category last saved for this user, group and message type, which also
        // restores its stored city through showCategory.
        CategoryResp.Category category = UserPreferences.getCategory(getActivity(), getCurrentUserId(), groupNumber, getMessageType());
        if (category == null) {
            return;
        }
        showCategory(category);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment has detached are dropped.
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 306: {
                    String json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    // The category arrives as JSON in the "text" extra and is saved right away, so
                    // reopening the screen preselects it.
                    CategoryResp.Category category = CategoryResp.Category.fromJson(json);
                    if (category == null) {
                        return;
                    }
                    showCategory(category);
                    UserPreferences.saveCategory(getActivity(), getCurrentUserId(), groupNumber, getMessageType(), category);
                    break;
                }

                case 4097: {
                    String jsonData = data.getStringExtra("text");
                    if (StringUtils.isEmpty(jsonData)) {
                        return;
                    }
                    // The extra key is spelled "provice_name" and must match the sender.
                    String proviceName = data.getStringExtra("provice_name");
                    province = RegionResponse.AreaItem.fromJson(jsonData);
                    if (province == null) {
                        cityValue.setText("");
                        return;
                    }
                    String cityName = StringUtils.nullToEmpty(province.getArea());
                    if (province != null) {
                        // The province name is prefixed to the city only when it is present and
                        // not already contained in the area text. For example, with province
                        // "Hebei", area "Shijiazhuang" gives "HebeiShijiazhuang", with no
                        // separator.
                        if (StringUtils.isEmpty(proviceName) || cityName.contains(proviceName)) {
                            cityValue.setText(cityName);
                        } else {
                            cityValue.setText(proviceName + cityName);
                        }
                    }
                    break;
                }

                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }

            // Results handled in the switch return without reaching the base class; results that
            // are not OK or carry no data always go to super.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }

        // A start date in the future is rejected with a toast, and the picker stays open so the
        // user can correct it.
        if (selectingStart) {
            if (date.after(new Date())) {
                showShortToast(getFormattedString(R.string.time_fmt_toast, R.string.meeting_start_time));
                return;
            }
            datePicker.hide();
            startDate = date;
            startTimeValue.setText(DateUtils.formatDateTime(getActivity(), startDate));
        } else {
            // The future and before-start checks on the end date run only when a start date
            // exists; otherwise any date is accepted.
            if (startDate != null) {
                if (date.after(new Date())) {
                    showShortToast(getFormattedString(R.string.time_fmt_toast, R.string.meeting_end_time));
                    return;
                }
                if (date.before(startDate)) {
                    showShortToastResAlt(R.string.meeting_end_before_start_toast);
                    return;
                }
            }
            datePicker.hide();
            endDate = date;
            endTimeValue.setText(DateUtils.formatDateTime(getActivity(), endDate));
        }
    }

    @Override
    public void onPickerShow(int panel) {
        super.onPickerShow(panel);
        // When the base class shows another picker panel, the date picker is dismissed so the two
        // do not overlap.
        datePicker.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both time rows fall through to datePicker.show() at the end of the method; every other
        // branch returns before reaching it.
        if (id == R.id.start_time_item) {
            selectingStart = true;
        } else if (id == R.id.end_time_item) {
            selectingStart = false;
            // The end date cannot be picked before a start date exists. The picker opens at the
            // existing end date, or at the start date if there is none yet.
            if (startDate == null) {
                showShortToastResAlt(R.string.meeting_start_time_toast);
                return;
            }
            Date date;
            if (endDate == null) {
                date = startDate;
            } else {
                date = endDate;
            }
            datePicker.setDate(date);
        } else if (id == R.id.category_type_view) {
            Intent intent = NormalActivity.createSelectCategoryIntent(getActivity(), groupNumber, getMessageType(), getMessageType(),
                    getString(R.string.trad_type));
            startActivityForResult(intent, 306);
            return;
        } else if (id == R.id.city_item) {
            Intent intent = NormalActivity.createRegionIntent(getActivity(), "1", null, getString(R.string.select_province));
            intent.putExtra("message_type", messageType);
            startActivityForResult(intent, 4097);
            return;
        } else if (id == R.id.title_right_img_btn) {
            // The option menu appears only after every required field passes validation.
            if (!exitDeleteMode()) {
                return;
            }
            // The picker is built lazily once and reused, and onDestroyView dismisses it and drops
            // the reference.
            if (optionDialog == null) {
                optionDialog = new OptionPicker(getActivity());
                optionDialog.setOnOptionSelectedListener(this);
                optionDialog.addItem(0, R.string.publish_expenditure_increased);
                optionDialog.addItem(1, R.string.submit);
                optionDialog.addItem(2, R.string.cancel);
            }
            optionDialog.show();
            return;
        } else {
            super.onClick(v);
            return;
        }

        datePicker.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getString("time");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (optionDialog != null) {
            optionDialog.dismiss();
            optionDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View categoryView = view.findViewById(R.id.category_type_view);
        categoryView.setOnClickListener(this);
        ((TextView) categoryView.findViewById(R.id.key)).setText(R.string.trad_type);
        categoryValue = (TextView) categoryView.findViewById(R.id.value);
        categoryValue.setHint(R.string.hint_should);

        // 支出时间 开始
        View startTimeView = view.findViewById(R.id.start_time_item);
        startTimeView.setOnClickListener(this);
        ((TextView) startTimeView.findViewById(R.id.key)).setText(R.string.meeting_start_time);
        startTimeValue = (TextView) startTimeView.findViewById(R.id.value);
        startTimeValue.setHint(R.string.hint_should);

        // 支出时间, 结束
        endTimeItem = view.findViewById(R.id.end_time_item);
        endTimeItem.setOnClickListener(this);
        ((TextView) endTimeItem.findViewById(R.id.key)).setText(R.string.meeting_end_time);
        endTimeValue = (TextView) endTimeItem.findViewById(R.id.value);
        endTimeValue.setHint(R.string.hint_should);

        // 支出总金额
        amountEdit = (EditText) view.findViewById(R.id.amount);
        // Keeps the amount a plain decimal with at most two fraction digits. "12.345" is cut to
        // "12.34", a lone "." becomes "0.", and a leading zero not followed by a dot is dropped,
        // so "05" becomes "5" while "0.5" stays. Each setText runs this watcher again, but the
        // rewritten text no longer matches the rule that changed it. Reassigning s lets the later
        // checks see the rewritten text.
        amountEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        amountEdit.setText(s);
                        amountEdit.setSelection(s.length());
                    }
                }
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    amountEdit.setText(s);
                    amountEdit.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        s = s.toString().substring(1);
                        amountEdit.setText(s);
                        Editable editable = amountEdit.getText();
                        int len = editable.length();
                        amountEdit.setSelection(len);
                    }
                }
            }
        });

        // 时间选择
        datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // The picker starts at the current time until a time row sets a date.
        datePicker.setDate(new Date());

        View cityItem = view.findViewById(R.id.city_item);
        TextView tv = ((TextView) (cityItem.findViewById(R.id.key)));
        tv.setText(R.string.publish_expenditure_city);
        cityItem.setOnClickListener(this);
        cityValue = (TextView) cityItem.findViewById(R.id.value);
        cityValue.setHint(R.string.hint_should);
    }

    @Override
    protected void addRecommendCheckBox(View view) {
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.expenditure_empty_toast;
    }

    @Override
    protected int getHintResId() {
        return R.string.expenditure_empty_hint;
    }

    @Override
    protected Message buildMessage(boolean reSend) {
        Message entity = super.buildMessage(reSend);
        // A null result aborts sending, both when the base class rejects the message and on the
        // date check below.
        if (entity == null) {
            return null;
        }
        if (endDate != null && endTimeItem.getVisibility() == View.VISIBLE && endDate.before(startDate)) {
            showShortToastResAlt(R.string.meeting_start_before_end_toast);
            return null;
        }

        entity.setType("1111");

        entity.setCategoryId(category.getId());
        entity.setCategoryName(category.getName());

        String city = cityValue.getText().toString().trim();

        MessageContent content = new MessageContent();
        if (!StringUtils.isEmpty(city)) {
            content.setCity(city);
        }
        // The amount is parsed from the trimmed field text; exitDeleteMode rejects an empty field
        // before this point.
        content.setAmount(Double.parseDouble(amountEdit.getText().toString().trim()));
        content.setStartTime(DateUtils.toServerTime(getActivity(), startDate));
        // The end time is sent only when the category's extension equals WITH_END_TIME, even if an
        // end date was picked.
        if (String.valueOf(Constants.AnswerFlags.WITH_END_TIME).equals(category.getExtension())) {
            content.setEndTime(DateUtils.toServerTime(getActivity(), endDate));
        }

        entity.setMsgJson(content.toJson());
        // Each build gets a new reference id from MessageService.
        entity.setRefId(MessageService.newRefId());

        return entity;
    }

    /**
     * An empty extension or NO_END_TIME hides the end-time row, and any other value shows it. The
     * city text is overwritten with the category's stored value, which dispatchResponse fills with
     * the last city used.
     */
    private void showCategory(CategoryResp.Category category) {
        this.category = category;
        String templateId = category.getExtension();
        if (StringUtils.isEmpty(templateId)
                || String.valueOf(Constants.AnswerFlags.NO_END_TIME).equals(templateId)) {
            endTimeItem.setVisibility(View.GONE);
        } else {
            endTimeItem.setVisibility(View.VISIBLE);
        }
        if (cityValue != null) {
            cityValue.setText(StringUtils.nullToEmpty(category.getValue()));
        }
        categoryValue.setText(StringUtils.nullToEmpty(category.getName()));
    }

    /**
     * Checks the fields in a fixed order: category, start date, end date (only for WITH_END_TIME),
     * then amount. The first one missing produces a toast and false, and true means all required
     * fields are filled.
     */
    private boolean exitDeleteMode() {
        int resId;
        if (category == null) {
            resId = R.string.trad_type;
        } else if (startDate == null) {
            resId = R.string.meeting_start_time;
        } else if (String.valueOf(Constants.AnswerFlags.WITH_END_TIME).equals(category.getExtension()) && endDate == null) {
            resId = R.string.meeting_end_time;
        } else {
            String amount = amountEdit.getText().toString().trim();
            String toast;
            if (StringUtils.isEmpty(amount)) {
                toast = getFormattedString(R.string.hint_input_what, R.string.crm_contract_amount);
            } else {
                return true;
            }
            showShortToast(toast);
            return false;
        }
        showShortToast(getFormattedString(R.string.please_select_fmt_toast, resId));
        return false;
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // Only request 1026 is handled here; every other response goes to the base class.
        if (requestId != 1026) {
            super.dispatchResponse(response);
            return;
        }

        dismissLoadingDialog();

        MessageListResp resp = (MessageListResp) response.getData();
        // A missing body or any code other than 1 is reported as a response error, and the
        // category is then left unsaved.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }
        // Only a nonzero option passes the first returned message (or null if there is none) to
        // onMessageSaved; option 0 skips that step.
        if (selectedOption != 0) {
            List<Message> messages = resp.getMessages();
            Message result = Utility.isNotEmpty(messages) ? messages.get(0) : null;
            onMessageSaved(result);
        }
        if (this.category != null) {
            // The current city is stored as the category's value, so showCategory puts it back
            // into the city row the next time this category is restored.
            this.category.setValue(cityValue.getText().toString().trim());
            UserPreferences.saveCategory(getActivity(), getCurrentUserId(), groupNumber, getMessageType(), this.category);
        }
    }

    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem optionItem) {
        // Only this fragment's own picker is handled. Options 0 and 1 both submit, and option 2
        // does nothing here.
        if (picker == optionDialog) {
            int optionId = optionItem.getId();
            if (optionId == 0 || optionId == 1) {
                submit();
                selectedOption = optionItem.getId();
            }
        }
    }
}
