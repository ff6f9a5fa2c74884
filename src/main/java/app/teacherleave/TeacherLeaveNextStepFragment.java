/*
 * Second step of publishing a leave: it shows the leave's period, lets the user pick one approver
 * from the group's members, and sends the prepared message with that approver as its "to"
 * receiver. onCreate copies the intent arguments into fields. onViewCreated shows the period and
 * the approver row. onClick opens the member picker, and onActivityResult stores the pick in
 * approver. The submit button runs submit, and handleResponse matches the reply by request id
 * 1026, returning an empty result Intent on success. Submit does nothing until an approver has
 * been picked.
 */
package app.teacherleave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.LeaveMessageData;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The next step of a leave whose approver is not chosen on the first screen (leave kind "1" of
 * PublishTeacherLeaveFragment): the leave's period ("start_date" to "end_date"), the approver picked
 * from the members of the group ("group_id" / "group_number" / "group_name"), then the prepared
 * message (JSON under "message") is sent with the approver as its "to" receiver (request 1026). On
 * success the screen ends with RESULT_OK.
 */
@FragmentName("TeacherLeaveNextStepFragment")
public class TeacherLeaveNextStepFragment extends BaseFragment {

    /**
     * Request code for the member picker; onActivityResult only accepts results that carry it.
     */
    private static final int REQUEST_APPROVER = 1;

    private String startDate;
    private String endDate;
    private String groupNumber;
    private String groupId;
    private String groupName;
    private String messageJson;
    /**
     * Null until a pick comes back; submit refuses to send while it is null.
     */
    private GroupRelationInfo approver;
    private TextView approverView;

    /**
     * The extra keys here are the same ones onCreate reads, so both must change together.
     */
    public static Intent newIntent(Context context, String startDate, String endDate, String groupNumber,
                                   String groupId, String groupName, String message) {
        Intent intent = NormalActivity.createIntent(context, TeacherLeaveNextStepFragment.class);
        intent.putExtra("start_date", startDate);
        intent.putExtra("end_date", endDate);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message", message);
        return intent;
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.teacher_leave_next_step;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty Bundle turns missing arguments into null fields instead of a crash.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        startDate = args.getString("start_date");
        endDate = args.getString("end_date");
        groupNumber = args.getString("group_number");
        groupId = args.getString("group_id");
        groupName = args.getString("group_name");
        messageJson = args.getString("message");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.publish_teacher_leave_title);
        UIAction.setTitleRightButton(view, R.string.submit, this);
        TextView period = (TextView) view.findViewById(R.id.leave_period);
        // emptyIfNull keeps a missing date from showing as "null" in the formatted period.
        period.setText(getString(R.string.leave_period_fmt, StringUtils.emptyIfNull(startDate),
                StringUtils.emptyIfNull(endDate)));
        approverView = UIAction.setupItem(view, R.id.approval_person_view, R.string.publish_approval_person, this, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.approval_person_view) {
            // Passes the current approver as already selected, so reopening the picker shows the
            // earlier choice.
            ArrayList<String> selected = new ArrayList<>();
            if (approver != null) {
                selected.add(approver.getUserId());
            }
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null, selected);
            GroupMembers.setSelectMode(intent, 1);
            GroupMembers.setTitle(intent, getString(R.string.publish_approval_person));
            // The picked member comes back as JSON under "text" and is parsed in onActivityResult.
            startActivityForResult(intent, REQUEST_APPROVER);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        submit();
    }

    private void submit() {
        if (approver == null) {
            showShortToastResAlt(R.string.please_selected_approval_person);
            return;
        }
        // An empty or missing message JSON yields null, and submit then stops without a toast.
        LeaveMessageData message = StringUtils.isEmpty(messageJson) ? null
                : JsonUtils.getGson().fromJson(messageJson, LeaveMessageData.class);
        if (message == null) {
            return;
        }
        // Copies every receiver except those of type "to", so the approver replaces any earlier
        // "to" receiver; for example, [A of type "cc", B of type "to"] becomes [A, approver].
        List<MessageReceiver> receivers = new ArrayList<>();
        if (message.getReceivers() != null) {
            for (MessageReceiver r : message.getReceivers()) {
                if (!"to".equals(r.getType())) {
                    receivers.add(r);
                }
            }
        }
        MessageReceiver receiver = new MessageReceiver();
        receiver.setUserId(approver.getUserId());
        receiver.setName(approver.getName());
        receiver.setAvatar(approver.getAvatar());
        receiver.setType("to");
        receiver.setRelationId(approver.getRelationId());
        // The approver is always appended last, after the kept receivers.
        receivers.add(receiver);
        message.setReceivers(receivers);

        // ensureHandler runs before the send so that the reply can be delivered to handleResponse.
        ensureHandler();
        showLoadingDialog();
        MessageService.getInstance(getActivity().getApplicationContext()).sendMessage(message, getCurrentUserId(),
                true, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies with other request ids are left to the base class.
        if (response.getRequestInfo().getRequestId() == 1026) {
            dismissLoadingDialog();
            BaseResp resp = (BaseResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                returnResult(new Intent());
            } else {
                showResponseError(response);
            }
            return;
        }
        super.handleResponse(response);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are ignored, because approverView may
        // no longer belong to a shown view.
        if (!isAdded()) {
            return;
        }
        if (requestCode == REQUEST_APPROVER && resultCode == Activity.RESULT_OK && data != null) {
            String text = data.getStringExtra("text");
            // A missing or empty "text" gives no pick.
            GroupRelationInfo picked = StringUtils.isEmpty(text) ? null : GroupRelationInfo.fromJson(text);
            // A null pick keeps the earlier approver and its label unchanged.
            if (picked != null) {
                approver = picked;
                approverView.setText(StringUtils.emptyIfNull(approver.getName()));
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
