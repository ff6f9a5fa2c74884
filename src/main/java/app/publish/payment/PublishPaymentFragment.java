/*
 * Builds a payment notice for publishing from a title, an amount, an end time and a set of
 * targets. How targets are chosen depends on groupType. Member and personal groups pick individual
 * relations through a select screen whose result comes to a callback. Other groups pick classes
 * through a screen with request code 1000, whose result is handled in onActivityResult. The end
 * time comes from a DateHourPicker that refuses past dates. buildMessage checks every field, lets
 * the parent build the base message, and then adds the title, receivers, amount, a single "end"
 * time and version "1".
 */
package app.publish.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.architecture.publish_to_vscreen.SelectPublishClassFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelectResult;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GroupSelectIntents;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 缴费
 *
 */
@FragmentName("PublishPaymentFragment")
@SuppressWarnings("unused")
public class PublishPaymentFragment extends PublishMessageFragment implements PickerBase.PickerListener {

    private EditText titleInput;
    private TextView targetText;
    private EditText moneyInput;
    private TextView endTimeText;

    private DateHourPicker datePicker;

    /**
     * Targets for groups that are neither member nor personal groups; filled from the request-1000
     * result.
     */
    private List<GroupInfo> selectedGroups;
    /**
     * Targets for member and personal groups; filled by the focusAndShowInput callback.
     */
    private List<GroupRelationInfo> selectedRelations;
    /**
     * Recorded from the select result; here it only changes the displayed text.
     */
    private boolean selectAll;
    /**
     * Null until a future date is confirmed in the picker; buildMessage requires it.
     */
    private Date endTime;

    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName, String sendType) {
        // The plain entry point is the search variant with the search flag set to false.
        return createSearchIntent(context, groupId, groupNumber, groupName, sendType, false);
    }
    public static Intent createSearchIntent(Context context, String groupId, String groupNumber, String groupName, String sendType, boolean isFromSearch) {
        Intent intent = NormalActivity.createIntent(context, PublishPaymentFragment.class);
        NormalActivity.putGroupExtras(intent, groupId, groupNumber, groupName, sendType);
        intent.putExtra("is_from_search", isFromSearch);
        return intent;
    }

    /**
     * Checks whichever target list matches the group type; buildMessage treats a true result as a
     * failed check and stops.
     */
    private boolean exitDeleteMode() {
        boolean isLegalUser = !CardTypeUtil.isMemberGroup(groupType) && !CardTypeUtil.isPersonalGroup(groupType);
        List selectedObjs = isLegalUser ? selectedGroups : selectedRelations;
        return validateNotEmpty(selectedObjs, 1, R.string.payment_target);
    }

    private void focusAndShowInput() {
        List<GroupRelationInfo> relationInfos = selectedRelations;
        // The current relations go to the select screen as an ArrayList copy, or null when none
        // are chosen.
        ArrayList disabledRelations = Utility.isNotEmpty((Collection) relationInfos)
                ? Utility.toArrayList(relationInfos)
                : null;
        Intent intent = GroupSelectIntents.createIntent(getActivity(), groupId, groupNumber, groupName, true, true, 0, disabledRelations, null);
        startActivityForResultWithCallback(intent, 1001, new BaseResponseFragment.ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                // An empty reply or an empty parsed list clears the target text, and the selection
                // is set to what was parsed.
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    targetText.setText("");
                    return;
                }
                // Replaces the whole earlier selection instead of merging with it.
                selectedRelations = Utility.parseList(json, GroupRelationInfo.class);
                if (Utility.isEmpty((Collection) selectedRelations)) {
                    targetText.setText("");
                    return;
                }
                int msgFormatId = R.string.group_info_count_fmt;
                // Shows the number of chosen relations through the count format string.
                Utility.showGroupCount(getActivity(), targetText, selectedRelations, msgFormatId);
            }
        });

   }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_payment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.new_payment_title);
    }

    @Override
    protected String getMessageType() {
        return "1265";
    }

    @Override
    public void onConfirm() {
        // A null date is ignored and the picker stays open.
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        // Compared with the current time at confirm; a past time shows a toast and leaves the
        // picker open for another choice.
        if (date.before(new Date())) {
            showShortToastResAlt(R.string.publish_task_start_before_now_toast);
            return;
        }
        datePicker.hide();
        endTime = date;
        endTimeText.setText(DateUtils.formatDisplayTime(getActivity(), date));
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleInput = (EditText) UIAction.initEditItem(view, R.id.publish_payment_title, R.string.payment_title, false);
        moneyInput = (EditText) UIAction.initEditItem(view, R.id.publish_payment_money, R.string.payment_money, false);
        // Offers a keyboard for digits and a decimal point; buildMessage still parses the text and
        // rejects bad values.
        moneyInput.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_FLAG_DECIMAL);
        targetText = UIAction.initClickItem(view, R.id.publish_payment_target, R.string.payment_target, this, false);
        endTimeText = UIAction.initClickItem(view, R.id.end_time_item, R.string.publish_task_time, this, false);


        datePicker = (DateHourPicker) view.findViewById(R.id.picker);
        // The picker starts at the current time and stays hidden until the end-time row is tapped.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
        datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.publish_payment_target) {
            // Member and personal groups pick individual relations; all other group types pick
            // classes.
            if (CardTypeUtil.isMemberGroup(groupType) || CardTypeUtil.isPersonalGroup(groupType)) {
                focusAndShowInput();
            } else {
                ArrayList<String> selectedIds = null;
                if (selectedGroups != null) {
                    selectedIds = new ArrayList<String>();
                    // Earlier picks are sent as string ids without duplicates, so ids 5, 5, 7
                    // become ["5", "7"]. The list stays null if nothing was picked yet.
                    for (GroupInfo group : selectedGroups) {
                        Long selectedId = group.getId();
                        if (selectedIds.contains(String.valueOf(selectedId))) {
                            continue;
                        }
                        selectedIds.add(String.valueOf(selectedId));
                    }
                }
                Intent intent = SelectPublishClassFragment.createIntent(getActivity(), selectedIds, messageType, groupNumber, false, true);
                // The result is handled in onActivityResult under request code 1000.
                startActivityForResult(intent, 1000);
            }

        } else if (id == R.id.end_time_item ) {
            // A tap while the picker is already shown does nothing.
            boolean showing = datePicker.isShowing();
            if (showing) {
                return;
            }
            datePicker.show();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Left empty so this screen adds no recommend check box.
     */
    @Override
    protected void addRecommendCheckBox(View contentView) {
    }

    @Override
    protected Message buildMessage(boolean draft) {
        String content = titleInput.getText().toString();
        String money = moneyInput.getText().toString();
        // Checks run in order (title, amount, end time, targets) and stop at the first failure,
        // returning null so nothing is published.
        boolean alert = validateNotEmpty(content, 0, R.string.payment_title);
        if (alert) {
            return null;
        }

        alert = validateNotEmpty(money, 0, R.string.payment_money);
        if (alert) {
            return null;
        }

        alert = validateNotEmpty(endTime, 1, R.string.publish_task_time);
        if (alert) {
            return null;
        }

        alert = exitDeleteMode();
        if (alert) {
            return null;
        }

        Double moneyD;
        try {
            // Text that is not a number becomes null and gets the same toast as zero.
            moneyD = Double.valueOf(money);
        } catch (NumberFormatException e) {
            moneyD = null;
        }
        // Zero or negative values are rejected first. Then, for example, 0.005 passes this check
        // but fails the 0.01 minimum below with a different message.
        if (moneyD == null || moneyD<=0) {
            showShortToastResAlt(R.string.money_not_zero_and_empty);
            return null;
        }

        if (moneyD < 0.01){
            showShortToastResAlt(R.string.error_money);
            return null;
        }


        // The parent builds the common part; null from it means the parent's own checks failed.
        Message m = super.buildMessage(draft);
        if (m == null) {
            return null;
        }

        m.setTitle(content);

        // Same split as in exitDeleteMode, so the receivers come from the list that was validated.
        boolean isLegalUser = !CardTypeUtil.isMemberGroup(groupType) && !CardTypeUtil.isPersonalGroup(groupType);
        if (isLegalUser) {
            m.setToUsers(GroupInfo.toEntities(selectedGroups));
        } else {
            Utility.addReceivers(m, selectedRelations, "cc");
        }
        List<MessageReceiver> praises = m.getPraises();
        if (Utility.isNotEmpty((Collection<?>) praises)) {
            for (MessageReceiver praise : praises) {
                // Each existing praise entry gets the state "1" before sending.
                praise.setState("1");
            }
        }

        // The amount goes out as the double's string form, so input "12.50" is sent as "12.5".
        m.setMsgJson(String.valueOf(moneyD));


        // Exactly one time entry, of type "end", holding the end time in server format.
        List<MsgTime> times = new ArrayList<>();
        MsgTime msgTime = new MsgTime();
        times.add(msgTime);
        msgTime.setType("end");
        msgTime.setSetTime(DateUtils.formatServerTime(getActivity(), endTime));
        m.setTimes(times);

        m.version = "1";
        return m;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Results that are not OK, whatever their request code, go to the parent.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }else{
            switch (requestCode){
                case 1000: {
                    String json = data.getStringExtra("text");
                    // An empty reply or one that cannot be parsed returns early and keeps the
                    // earlier selection and text.
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    GroupSelectResult info = JsonUtils.getGson().fromJson(json, GroupSelectResult.class);
                    if (info == null) {
                        return;
                    }

                    List<GroupInfo> groups = info.data;
                    if (Utility.isEmpty((Collection<?>) groups)) {
                        // An empty pick shows the hint, and the earlier selectedGroups stays as it
                        // was.
                        targetText.setText(R.string.hint_should);
                        return;
                    }

                    selectedGroups = groups;
                    if (Utility.isEmpty((Collection<?>) selectedGroups)) {
                        targetText.setText(R.string.all);
                        return;
                    }
                    selectAll = info.selectAll;
                    // With select-all the full list is kept and not filtered by type.
                    if (selectAll) {
                        targetText.setText(R.string.all);
                        return;
                    }
                    Iterator<GroupInfo> iterator = selectedGroups.iterator();
                    int count = 0;
                    while (iterator.hasNext()) {
                        GroupInfo group = iterator.next();
                        // Groups of type "3" or "4" are removed from the selected list itself, and
                        // the rest are counted. For example, types 1, 3, 2 leave two groups and
                        // show a count of 2.
                        if ("3".equals(group.getType()) || "4".equals(group.getType())) {
                            iterator.remove();
                        } else {
                            ++count;
                        }
                    }
                    if (count > 0) {
                        targetText.setText(getString(R.string.publish_school_notice_class_members_fmt, count));
                    } else {
                        // Every group was filtered out, so the hint is shown again.
                        targetText.setText(R.string.hint_should);
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }

    }

    @Override
    protected int getHintResId() {
        return R.string.payment_explain;
    }

}
