/*
 * Builds a to-do message on top of the shared publish form. The user picks one or more responsible
 * members through a member-picker activity, an end date through an inline DatePicker, and a
 * visibility mode through an OptionPicker. Each picker stores its choice in a field (dutyList,
 * endDate, permissionMode) and updates the matching row label. When buildMessage is called, these
 * fields are attached to the base message as executor receivers, a single end time and, for mode
 * 1, the private flag; a null return means no message was built. The rows and datePicker are set
 * up in onViewCreated, so the click and picker callbacks depend on it having run.
 */
package todo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MessageUtils;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@FragmentName("PublishTodoListFragment")
public class PublishTodoListFragment extends PublishMessageFragment implements PickerBase.PickerListener,OptionPicker.OnOptionSelectedListener {
    private TextView dutyView;
    private TextView endDateView;
    /**
     * Stays null until the user confirms in the date picker; the picker's starting value alone
     * does not set it.
     */
    private Date endDate;
    private DatePicker datePicker;
    /**
     * Members chosen as responsible; null before any choice, and replaced by each successful
     * result for request 401.
     */
    private List<GroupRelationInfo> dutyList;
    private TextView permissionView;
    /**
     * Either 0 or 1, matching the option ids added to permissionDialog; the starting value 0
     * agrees with the default label set in onViewCreated.
     */
    private int permissionMode = 0;
    /**
     * Created on the first click of the permission row and reused afterwards, so its options are
     * added only once.
     */
    private OptionPicker permissionDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_todo_list_fragment;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_todo_list;
    }

    @Override
    protected int getHintResId() {
        return R.string.input_content_please;
    }

    @Override
    public void onConfirm() {
        // If the picker returns null, endDate becomes null but the row keeps its previous label.
        endDate = datePicker.getDate();
        if (endDate != null) {
            endDateView.setText(DateUtils.formatDisplayDate(getActivity(), endDate));
        }
        datePicker.hide();
    }

    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        permissionMode=item.getId();
        permissionView.setText(item.getText());
    }

    @Override
    public void onPickerShow(int id) {
        super.onPickerShow(id);
        // Whenever a picker is shown through this callback, the inline date picker is dismissed;
        // the null check covers calls made before onViewCreated assigned it.
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @Override
    protected Message buildMessage(boolean isFromComment) {
        Message msg = super.buildMessage(isFromComment);
        // 检查值的有效性
        if (msg != null && !validateNotEmpty(dutyList, 1, R.string.todo_list_duty_item)

                && !validateNotEmpty(endDate, 1, R.string.compact_end_time_title)
                ) {
            // Each chosen member becomes a receiver of type executor, keyed by that member's id.
            MessageUtils.addReceivers(msg, dutyList, new MessageUtils.MessageExtraSetter() {
                @Override
                public void apply(MessageReceiver receiver, GroupRelationInfo r) {
                    receiver.setMemberId(r.getMemberId());
                    receiver.setType("executor");
                }
            });
            // The end date is stored as one MsgTime of type end, holding the date formatted as
            // date-time text.
            String endTime = DateUtils.formatDateTime(getActivity(), endDate);
            ArrayList<MsgTime> list = new ArrayList<MsgTime>(1);
            MsgTime msgTime = new MsgTime();
            msgTime.setType("end");
            msgTime.setTime(endTime);
            list.add(msgTime);
            msg.setTimes(list);
            // option 1: visible to managers only
            if(permissionMode==1) {
                // Mode 0 leaves the private flag as the base message had it.
                msg.setIsPrivate(String.valueOf(1));
            }
        } else {
            return null;
        }
        return msg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned after super.onActivityCreated returns, so it replaces any value the superclass
        // set there.
        messageType = "128901";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving after the fragment is detached are dropped, because the labels and
        // getString need an attached fragment.
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results go straight to the base handler.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 400: {
                // The picked members arrive as a JSON array in the text extra and are parsed with
                // Gson; a parse error is logged and treated as no selection.
                String json = data.getStringExtra("text");
                Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                }.getType();
                List<GroupRelationInfo> list;
                try {
                    list = (List<GroupRelationInfo>) JsonUtils.getGson().fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    list = null;
                }

                // One member shows that member's name and several show a count; for example, three
                // members fill the count format with 3, and an empty result clears the label. Only
                // the label changes, because no field keeps this list.
                if (Utility.isNotEmpty((Collection<?>) list)) {
                    if (list.size() == 1) {
                        permissionView.setText(StringUtils.emptyIfNull(list.get(0).getName()));
                    } else {
                        permissionView.setText(getString(R.string.group_person_count_fmt, list.size()));
                    }
                } else {
                    permissionView.setText("");
                }

            }
            // Returns without calling the base handler, while request 401 falls through to it.
            return;
            case 401: {
                String json = data.getStringExtra("text");
                Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                }.getType();
                try {
                    // On a parse error, dutyList keeps its previous value, and the label below is
                    // recomputed from that value.
                    dutyList = (List<GroupRelationInfo>) JsonUtils.getGson().fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Utility.isNotEmpty((Collection<?>) dutyList)) {
                    if (dutyList.size() == 1) {
                        dutyView.setText(StringUtils.emptyIfNull(dutyList.get(0).getName()));
                    } else {
                        dutyView.setText(getString(R.string.group_person_count_fmt, dutyList.size()));
                    }
                } else {
                    dutyView.setText("");
                }
                break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.duty_item: {
                // User ids already chosen are passed as a list of ids to ignore, without
                // duplicates. For example, members with user ids a, a and b give [a, b], and with
                // no members the list stays null.
                List<GroupRelationInfo> members = dutyList;
                ArrayList<String> ignoreList = null;
                if (Utility.isNotEmpty((Collection<?>) members)) {
                    ignoreList = new ArrayList<String>();
                    for (GroupRelationInfo m : members) {
                        String userId = m.getUserId();
                        if (!ignoreList.contains(userId)) {
                            ignoreList.add(userId);
                        }
                    }
                }
                Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, true, ignoreList, null);
                // Opens in multi-select mode with select-all turned off; the result comes back to
                // onActivityResult under request code 401.
                GroupMembers.setSelectAllEnabled(intent, false);
                GroupMembers.setMultiSelect(intent, true);
                startActivityForResult(intent, 401);
            }break;
            case R.id.end_date_item:
                datePicker.show();
                break;
            case R.id.check_permission_item:{

                if(permissionDialog == null){
                    permissionDialog = OptionPicker.create(getActivity());
                    permissionDialog.addOption(0, ResourceUtils.getString(R.string.view_task_all));
                    permissionDialog.addOption(1, ResourceUtils.getString(R.string.manager_visual));
                    permissionDialog.setOnOptionSelectedListener(PublishTodoListFragment.this);
                }
                permissionDialog.show();
                break;

            }

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dutyView = UIAction.initItemView(view, R.id.duty_item, R.string.todo_list_duty_item, this, false);
        endDateView = UIAction.initItemView(view, R.id.end_date_item, R.string.compact_end_time_title, this, false);
        permissionView= UIAction.initItemView(view, R.id.check_permission_item, R.string.check_permission, this, false);
        // The default label matches permissionMode 0.
        permissionView.setText(R.string.view_task_all);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        // The picker starts at the current time, but endDate stays null until onConfirm reads it.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
        // Hides the base form's visual range row on this screen.
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
    }
}
