/*
 * Lets the user pick a new date and time for a message's deadline and sends it to the server as a
 * state update. onCreate reads the message id and group number from the arguments, and
 * onViewCreated sets up the title bar and the two pickers. The right button formats the picked
 * moment into deadline and sends it. On a successful reply to that request, dispatchResponse hands
 * back the same string, so deadline has to be set before the request goes out.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.Locale;

/**
 * Changes the deadline of a message (a task or homework of type "type"): the day and time picked
 * go to the server as the message's state "6" (request 1037); once accepted the screen returns
 * the new deadline ("yyyy-MM-dd HH:mm") under "text". "url" is the message's own page (types 1042
 * and 1007), kept with the arguments.
 */
@FragmentName("ModifyDeadlineFragment")
public class ModifyDeadlineFragment extends BaseFragment {

    /**
     * Read in onCreate from "msg_id"; together with groupNumber it names the message whose state
     * is updated.
     */
    private String msgId;
    private String groupNumber;
    /**
     * The formatted deadline most recently sent. It is set just before the request so that the
     * success branch of dispatchResponse can return it unchanged.
     */
    private String deadline;
    private DatePicker datePicker;
    private TimePicker timePicker;

    /**
     * "msg_id" and "group_number" are the keys onCreate reads back from the arguments.
     */
    public static Intent createIntent(Context context, String msgId, String type, String groupNumber, String url) {
        return IntentUtils.newIntent(context, ModifyDeadlineFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("message_type", type)
                .putExtra("group_number", groupNumber)
                .putExtra("url", url);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.modify_deadline;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            msgId = args.getString("msg_id");
            groupNumber = args.getString("group_number");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.question_modify_deadline);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightTextButton(view, R.string.ok, this);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        // The 24-hour view keeps the hour in 0–23, the range the HH field of the deadline uses.
        timePicker.setIs24HourView(true);
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        super.onRightButtonClick(v, id);
        // DatePicker months count from 0, which is why 1 is added: month index 2 is written "03",
        // and hour 9 with minute 7 becomes "09:07". Locale.ROOT keeps the digits ASCII whatever
        // the device language.
        deadline = String.format(Locale.ROOT, "%04d-%02d-%02d %02d:%02d", datePicker.getYear(),
                datePicker.getMonth() + 1, datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        // Sends state "6" with the deadline string as its value. The reply comes back to
        // dispatchResponse as request 1037.
        MessageService.getInstance(getActivity().getApplicationContext()).updateMessageState(groupNumber, msgId,
                getCurrentUserId(), "6", deadline, 0, new WeakRefResponseListener(this),
                MessageService.getMessageUri(groupNumber));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // A reply can arrive after the fragment is detached. It is dropped then, so nothing
        // touches a missing activity.
        if (!isAdded()) {
            return;
        }
        // Only the state update is handled here; every other request goes to the base class.
        if (response.getRequestInfo().getRequestId() != 1037) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        // No body, or a code other than 1, counts as an error. The error is shown and the screen
        // stays open, so the user can try again.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        // On success the screen closes with the deadline exactly as it was sent, in "yyyy-MM-dd
        // HH:mm" form.
        returnText(deadline);
    }
}
