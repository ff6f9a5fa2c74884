/*
 * Lets the user choose a clock-in period: a day count typed into a numeric field, a remind time
 * from an hour picker, and weekdays shown as checkboxes. onCreate reads the incoming period JSON
 * into selectedValues, startDate and dayCount. onActivityCreated fills the fields and requests the
 * category list; the reply with request id 1280 reaches dispatchResponse, and bindCategories turns
 * it into one checkbox row per category under weekRoot, with an all-days row of value "-1" at
 * position 0. selectedValues is the shared state that onCheckedChanged and setCategoryChecked keep
 * in step with the checkboxes. Tapping the title's right image checks the input and returns the
 * period as JSON plus a comma-joined title.
 */
package app.clock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.KeyboardListener;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@FragmentName("SelectClockPeriodFragment")
public class SelectClockPeriodFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, PickerBase.PickerListener, KeyboardListener {
    private TextView remindTimeText;
    private DateHourPicker datePicker;
    private LinearLayout weekRoot;
    private MessageContent period;
    /**
     * Holds the remind time text, not a date: it starts from the period's remind time and
     * onConfirm overwrites it with DateUtils.formatTime output.
     */
    private String startDate;
    private String dayCount;
    private EditText periodInput;
    private DetectKeyboardRelativeLayout keyboardLayout;
    private List<CategoryResp.Category> categories;
    /**
     * Values of the checked categories, including "-1" while the all-days row is checked; onCreate
     * seeds it from the incoming punch categories.
     */
    private Set<String> selectedValues = new HashSet<>();
    public static final Intent newIntent(Context context) {
        return BaseFragment.newIntent(context, SelectClockPeriodFragment.class);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.select_clock_perior;
    }

    /**
     * Returns false for a null reply or a code other than 1, and true without building rows for an
     * empty list. Otherwise it inserts the "-1" row at index 0 of the server list itself, so child
     * i of weekRoot always matches categories.get(i), which setCategoryChecked relies on.
     */
    private boolean bindCategories(CategoryResp response) {
        if (response == null || response.getCode() != 1){
            return false;
        }
        ArrayList<CategoryResp.Category> list = response.getCategories();
        if (list == null || list.isEmpty()){
            return true;
        }
        categories = list;
        CategoryResp.Category category = new CategoryResp.Category();
        category.setName("每天");
        category.setValue("-1");
        categories.add(0, category);
        for(CategoryResp.Category c : categories){
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.pref_item_with_check, weekRoot, false);
            ((TextView)itemView.findViewById(R.id.key)).setText(c.getName());
            CheckBox checkBox = (CheckBox)itemView.findViewById(R.id.checkbox);
            checkBox.setClickable(true);
            // The saved check state is applied before the listener is attached, so restoring it
            // does not fire onCheckedChanged.
            checkBox.setChecked(selectedValues.contains(c.getValue()));
            checkBox.setOnCheckedChangeListener(this);
            checkBox.setTag(c);
            itemView.setTag(c);
            weekRoot.addView(itemView);
        }
        //如果没有选择星期，就默认选择每天
        if(Utility.isEmpty(selectedValues)){
            // Checking row 0 fires onCheckedChanged for "-1", which checks every other row, so a
            // fresh screen starts with every value in selectedValues.
            View itemView = weekRoot.getChildAt(0);
            CheckBox checkBox = (CheckBox)itemView.findViewById(R.id.checkbox);
            checkBox.setChecked(true);
        }
        return true;
    }
    @Override
    public boolean onBackPressed() {
        return false;
    }
    @Override
    public void onConfirm() {
        // Only hours and minutes matter, because onViewCreated turns the picker's day column off.
        Date date = datePicker.getDate();
        startDate = DateUtils.formatTime(getActivity(), date);
        remindTimeText.setText(startDate);
        datePicker.dismiss();
    }

    @Override
    public boolean onKeyboardHide(int i) {
        return false;
    }

    @Override
    public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    public void onKeyboardShow(int i) {
        // Hides the picker whenever the soft keyboard appears.
        PickerBase picker = datePicker;
        if (picker != null) {
            picker.hide();
        }
    }

    /**
     * A user toggle of the "-1" row copies its state to rows 1 and up, while toggling any weekday
     * unchecks "-1". The updating flag stops those programmatic changes from running this cascade
     * again. Example: with everything checked, unchecking the row with value "2" removes "2" and
     * "-1" from selectedValues and leaves the other weekdays checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        CategoryResp.Category category = (CategoryResp.Category)compoundButton.getTag();
        if(updating)
            return;
        if(b){
            selectedValues.add(category.getValue());
        }else{
            selectedValues.remove(category.getValue());
        }
        // Suppress the listener while other boxes are updated programmatically
        updating = true;
        if("-1".equals(category.getValue())){
            for(int i = 1; i < categories.size(); i++){
                setCategoryChecked(i, categories.get(i), b);
            }
        }else{
            setCategoryChecked(0, categories.get(0), false);
        }
        updating = false;
    }

    boolean updating = false;
    /**
     * pos is both the child index in weekRoot and the index in categories. setChecked fires
     * onCheckedChanged, so callers set updating first.
     */
    public void setCategoryChecked(int pos, CategoryResp.Category category, boolean checked){
        if(checked){
            selectedValues.add(category.getValue());
        }else{
            selectedValues.remove(category.getValue());
        }
        View itemView = weekRoot.getChildAt(pos);
        CheckBox checkBox = (CheckBox)itemView.findViewById(R.id.checkbox);
        checkBox.setChecked(checked);
    }
    @Override
    protected void dispatchResponse(Response response) {
        // Other replies go to the base class. A failed category reply shows an error, and
        // bindCategories then returns false without adding rows.
        if (response.getRequestInfo().getRequestId() != 1280) {
            super.dispatchResponse(response);
            return;
        }
        CategoryResp responseData = (CategoryResp)response.getData();
        if (responseData == null || responseData.getCode() != 1) {
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
        bindCategories(responseData);
    }

    /**
     * Checks run in this order: categories loaded, day count present, day count parses, day count
     * in range, at least one value selected. The first failure shows a toast and returns nothing.
     * The remind time is copied as it stands and stays null if none came in and none was picked.
     */
    @Override
    protected void onRightImageClick(View view, int position) {
        super.onRightImageClick(view, position);
        if(Utility.isEmpty(categories)){
            showShortToast(getString(R.string.loading_data));
            return;
        }
        Intent intent = new Intent();
        MessageContent content = new MessageContent();
        content.setRemindTime(startDate);
        String dayCountStr = periodInput.getText().toString();
        if(!StringUtils.isNotEmpty(dayCountStr)){
            showShortToastResAlt(R.string.input_clock_day_count_empty);
            return;
        }
        // Digits beyond int range get the same toast as a count out of range.
        // TYPE_CLASS_NUMBER allows no minus sign, so only 1 to 90 passes the next check.
        int count;
        try {
            count =  Integer.valueOf(dayCountStr);
        } catch (NumberFormatException e) {
            showShortToastResAlt(R.string.input_clock_day_count_wrongful);
            return;
        }
        // For example, "90" passes, while "0" and "91" are rejected.
        if(count == 0 || count > 90){
            showShortToastResAlt(R.string.input_clock_day_count_wrongful);
            return;
        }else {
            content.setDayCount(dayCountStr);
        }
        if(Utility.isEmpty(selectedValues)){
            showShortToastResAlt(R.string.select_clock_week_empty);
            return;
        }
        ArrayList<CategoryResp.Category> weeks = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        CategoryResp.Category item;
        // Walking categories rather than selectedValues keeps the server's order and lets the "-1"
        // row be dropped; each kept category goes in as a copy.
        for(CategoryResp.Category category : categories){
            if(selectedValues.contains(category.getValue())){
                if(!"-1".equals(category.getValue())){
                    item = new CategoryResp.Category(category);
                    weeks.add(item);
                    sb.append(category.getName()).append(",");
                }
            }
        }
        content.punchCategorys = weeks;
        intent.putExtra("json_string", content.toJson());
        // Drops the trailing comma, so names "A," then "B," give the title "A,B".
        intent.putExtra("title", sb.substring(0, sb.length() -1));
        returnResult(intent);
    }
    @Override
    public void onCancel() {
        datePicker.dismiss();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        remindTimeText.setText(StringUtils.emptyIfNull(startDate));
        // With no day count passed in, the field shows "21", and the cursor is moved to the end of
        // the text.
        periodInput.setText(StringUtils.defaultIfEmpty(dayCount, "21"));
        periodInput.setSelection(periodInput.getText().toString().length());

        showLoadingDialog();

        DataRequest request = new DataRequest(getAppContext());
        request.loadCategories(getUserId(),
                0L,
                "198",
                true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.remind_time:
                datePicker.show();
                break;
            default:
                super.onClick(v);
                break;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments, which must not be null here. Only the values of the incoming
        // categories are kept; they are matched to the server rows by value in bindCategories. The
        // local list below hides the field, which stays unset until categories arrive.
        String jsonString = getArguments().getString("json_string");
        if(StringUtils.isNotEmpty(jsonString)){
            period = MessageContent.fromJson(jsonString);
            List<CategoryResp.Category> categories = period.punchCategorys;
            if (categories != null) {
                for (CategoryResp.Category category : categories) {
                    selectedValues.add(category.getValue());
                }
            }
            startDate = period.getRemindTime();
            dayCount = period.getDayCount();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        periodInput = (EditText)addTextItem(R.id.clock_period, R.string.clock_period, true);
        periodInput.setHint(R.string.clock_period_hint);
        // The number class allows digits only, so no sign can be typed, which the range check in
        // onRightImageClick depends on.
        periodInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        remindTimeText = UIAction.bindClickableItem(view, R.id.remind_time, R.string.remind_time, this, Boolean.valueOf(true));
        weekRoot = (LinearLayout) findViewInRoot(R.id.week_root);
        datePicker = (DateHourPicker) findViewInRoot(R.id.date_picker);
        // Turns the day column off, so the picker chooses only a time of day, matching formatTime
        // in onConfirm.
        datePicker.setDayEnabled(false);
        datePicker.setPickerEventListener(this);
        //隐藏键盘
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        UIAction.setTitleRightImage(view, R.drawable.ic_ok, this);
        setTitle(R.string.publish_class_time);
        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        // Registers this fragment for keyboard show and hide events, which drive onKeyboardShow.
        keyboardLayout.setCallback(this);
    }
}
