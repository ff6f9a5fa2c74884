/*
 * Publishing form for a maintenance worksheet, built on PublishMessageFragment. The user picks a
 * project on ChooseMaintenanceProjectFragment, a visit date on the inline DatePicker and a time
 * slot from an OptionPicker. The time slots come from getCategories with key "240"; its reply,
 * request id 1331, fills timeSelector and preselects the first slot. buildMessage checks that all
 * four inputs are present, packs the project code, date and slot code into a MaintenanceOrder and
 * stores its JSON as the message's msgJson. The chosen slot's code lives in timeView's tag and its
 * name in timeView's text.
 */
package cn.soldalix.architecture.maintenance_worksheet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp2;
import cn.soldalix.groups.logic.transport.data.MaintenanceOrder;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.Date;
import java.util.List;

/**
 * 发布维修工单
 *
 */
@FragmentName("PublishMaintenanceWorksheetFragment")
public class PublishMaintenanceWorksheetFragment extends PublishMessageFragment implements PickerBase.PickerListener, OptionPicker.OnOptionSelectedListener {
    /**
     * Built fresh on each successful buildMessage; only its JSON reaches the message.
     */
    private MaintenanceOrder worksheet ;
    private TextView projectView ;
    private TextView dateView ;
    private TextView timeView ;
    /**
     * Set only by onConfirm, so it holds a date that was not in the past when confirmed; null
     * until then.
     */
    private Date selectedDate ;
    private DatePicker datePicker ;
    /**
     * Created only when the time-slot reply has code 1 and a non-empty list; stays null otherwise.
     */
    private OptionPicker timeSelector ;
    /**
     * Decoded from the JSON that ChooseMaintenanceProjectFragment returns; null until a pick
     * succeeds.
     */
    private CategoryResp2.CategoryItem selectedProject;


    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_maintenance_worksheet_frag;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.project_item:
                // The picked project comes back in the callback below as JSON under the "text"
                // extra.
                startActivityForResultWithCallback(
                        ChooseMaintenanceProjectFragment.createIntent(getActivity())
                        ,24576
                        ,new BaseResponseFragment.ActivityResultCallback() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                String name = data.getStringExtra("text");
                                // An empty or missing extra leaves the previous selection and
                                // label unchanged.
                                if(StringUtils.isEmpty(name)) {
                                    return;
                                }

                                selectedProject = JsonUtils.getGson().fromJson(name,CategoryResp2.CategoryItem.class);
                                // A null decode result leaves the label as it was, although
                                // selectedProject has already been overwritten with null.
                                if(selectedProject == null) return;
                                projectView.setText(StringUtils.nullToEmpty(selectedProject.name));

                            }
                        });
                break;
            case R.id.date_item:
                // A second tap while the picker is open is ignored.
                if(datePicker.isPickerShowing()) return;
                datePicker.show();
                break;
            case R.id.time_item:
                // Tapping does nothing before the slots have loaded, because timeSelector is still
                // null then.
                if(timeSelector != null && !timeSelector.isShowing())timeSelector.show();
                break;
            default: super.onClick(v);
        }
    }

    @Override
    public void onConfirm() {
        Date pickedDate =  datePicker.getDate();
        // A date earlier than the current moment is rejected with a toast and the picker stays
        // open, so selectedDate and the label keep their previous values.
        if(pickedDate.before(new Date(System.currentTimeMillis()))){
            showShortToastResAlt(R.string.time_before_now_toast);
            return ;
        }
        selectedDate = pickedDate;
        datePicker.hide();
        dateView.setText(DateUtils.formatDisplayDate(getAppContext(), selectedDate));
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem optionItem) {
        // Tag and text are updated together. The tag carries the code that buildMessage sends as
        // dayCode, and the text is what the user sees and what the empty check tests.
        timeView.setTag(String.valueOf(optionItem.getCode()));
        timeView.setText(optionItem.getName());
    }

    @Override
    public void onPickerShow(int count) {
        super.onPickerShow(count);
        // Each time the base class reports a shown picker, the inline date picker is dismissed as
        // well. The null check covers calls that arrive before onViewCreated has set it.
        if(datePicker != null)datePicker.dismiss();
    }

    @Override
    protected void dispatchResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()){
            case 1331 :
                CategoryResp2  r = (CategoryResp2) response.getData();
                // A reply is used only when getCode() is 1. Any other code, or an empty list,
                // leaves timeSelector null.
                if(r != null && r.getCode() == 1){
                    List<CategoryResp2.ParentCategory> days = r.data;
                    if(Utility.isEmpty(days))return ;
                    timeSelector = OptionPicker.create(getActivity());
                    timeSelector.setOnOptionSelectedListener(this);

                    for(CategoryResp2.ParentCategory day : days){
                        // Each slot's code must parse as an integer for Integer.valueOf; the
                        // ParentCategory itself is attached to the option.
                        timeSelector.addOption(Integer.valueOf(day.code), day.name, day);
                    }
                    // The first slot is preselected, so the time field is filled even if the user
                    // never opens the selector.
                    timeView.setTag(String.valueOf(days.get(0).code));
                    timeView.setText(days.get(0).name);
                }
                break;
            default:super.dispatchResponse(response);
                break;
        }
    }

    @Override
    protected Message buildMessage(boolean saveDraft) {
        // The base class builds the text and media part; a null from it ends here, before any
        // worksheet check.
        Message message = super.buildMessage(saveDraft);
        if (message == null) {
            return null;
        }

        // The checks run in the order project, date, time, images. The first one that returns true
        // ends the chain through ||, so later fields are not checked and null is returned.
        if (validateNotEmpty(selectedProject, 1, R.string.publish_group_evaluate_remark_category)
                || validateNotEmpty(selectedDate, 1, R.string.up_door_date)
                || validateNotEmpty(timeView.getText().toString(), 1, R.string.up_door_time)
                || validateNotEmpty(message.getMedias(), 1, R.string.select_images_title)) {
            return null;
        }
        // The order takes the project code from selectedProject, the date formatted by
        // DateUtils.formatServerDate, dayCode from the tag set by the slot reply or
        // onOptionSelected, and status "2". It is then written out as JSON.
        worksheet = new MaintenanceOrder();
        worksheet.orderType = selectedProject.code ;
        worksheet.workDate = DateUtils.formatServerDate(getActivity(),selectedDate);
        worksheet.dayCode = (String) timeView.getTag();
        worksheet.status = "2";
        message.setMsgJson(JsonUtils.getGson().toJson(worksheet));
        return  message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the soft keyboard hidden on entry and pans the window instead of resizing it when
        // the keyboard appears.
        getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) ;

        ensureHandler();
        DataRequest request = new DataRequest(getAppContext());
        // The reply to this request arrives in dispatchResponse as id 1331 and builds the
        // time-slot selector.
        request.getCategories("240",getCurrentUserId(),createResponseListener());
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        UIAction.setTitle(this,getFormattedString(R.string.publish_week_plan_title_fmt, R.string.maintenace_worksheet_title));
        // The same false flag is passed to all three item views.
        Boolean nessesary = false ;
        projectView = UIAction.initItemView(view,R.id.project_item,R.string.publish_group_evaluate_remark_category,this,nessesary);
        dateView = UIAction.initItemView(view, R.id.date_item,R.string.up_door_date,this,nessesary);
        timeView = UIAction.initItemView(view,R.id.time_item,R.string.up_door_time,this,nessesary);

        datePicker = ((DatePicker)view.findViewById(R.id.date_picker));
        // The picker starts on the current date; onConfirm still compares the picked date against
        // the moment of confirmation.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
        // Hides the composer controls from the base layout that this form does not use.
        ViewUtil.hideViews(view, new int[]{R.id.at, R.id.tag, R.id.voice_input, R.id.record,R.id.visual_range,R.id.file});
        inputText.setHint(R.string.reply_footer_panel_hint_text);
    }
}
