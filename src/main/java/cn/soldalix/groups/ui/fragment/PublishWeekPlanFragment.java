/*
 * Lets the user write a weekly plan message for a week they pick, and sends it with that week's
 * start and end times. onViewCreated sets up a hidden week picker that defaults to the current
 * week. Tapping the week row shows the picker. onConfirm sends the chosen TimeInfo to the server.
 * The request-1047 reply either stores it in timeInfo and shows its text, or clears both. submit
 * does nothing useful until timeInfo is set. It then uploads media through pendingMessage, or
 * sends the message directly, and the request-1026 reply closes the screen on success. planInfo,
 * loaded in onCreate, supplies an optional name for the title and prompts.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.TimeInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.picker.DayWeekMonthPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 周计划
 */
@FragmentName("PublishWeekPlanFragment")
public class PublishWeekPlanFragment extends PublishMessageFragment implements PickerBase.PickerListener {

    /**
     * Bound in onViewCreated. onConfirm, onCancel and onClick check it for null before use.
     */
    private DayWeekMonthPicker datePicker;
    private TextView weekText;
    /**
     * Week range the server has accepted. It stays null until a 1047 reply with code 1, and is
     * reset to null by a failed one. submit will not build a message without it.
     */
    private TimeInfo timeInfo;
    /**
     * Loaded once in onCreate and may be null or have an empty name. Every use falls back to the
     * unnamed string in that case.
     */
    private ContentHelper.PlanInfo planInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_week_plan;
    }

    @Override
    protected String getTitle() {
        // Uses the plain title when there is no plan name, otherwise formats the name into it.
        if (planInfo == null || StringUtils.isEmpty(planInfo.getName())) {
            return getString(R.string.publish_week_plan_title);
        }
        return getString(R.string.publish_week_plan_title_fmt, planInfo.getName());
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected void submit() {
        String name = planInfo == null ? "" : planInfo.getName();
        // No accepted week yet. The prompt names the plan when a name exists, for example "X"
        // fills the formatted string.
        if (timeInfo == null) {
            if (StringUtils.isEmpty(name)) {
                showShortToastResAlt(R.string.please_select_plan_time);
            } else {
                showShortToast(getString(R.string.please_select_plan_time_fmt, name));
            }
            return;
        }
        // A null result from the parent's buildMessage ends submit here with no further toast.
        Message m = buildMessage(true);
        if (m == null) {
            return;
        }
        if (StringUtils.isEmpty(m.getContent())) {
            showShortToastResAlt(getEmptyErrorResId());
            return;
        }
        hideKeyboard();
        // The title is built from the server-accepted week text, prefixed by the plan name when
        // there is one.
        m.setTitle(StringUtils.isEmpty(name) ? getString(R.string.week_plan_title_fmt, timeInfo.getText())
                : getString(R.string.week_plan_title_app_fmt, name, timeInfo.getText()));
        // Each submit gets a fresh reference id.
        m.setRefId(MessageService.newRefId());
        m.setGroupNumber(getGroupNumber());
        Utility.prepareMessage(m);
        applyRecipientInfo(m);

        // The message carries exactly two MsgTime entries, "start" then "end", both formatted from
        // timeInfo with the activity context.
        List<MsgTime> sobtObj = new ArrayList<>();
        MsgTime msgTime = new MsgTime();
        msgTime.setType("start");
        msgTime.setTime(DateUtils.formatDateTime(getActivity(), timeInfo.getStartTime()));
        sobtObj.add(msgTime);

        MsgTime endMsgTime = new MsgTime();
        endMsgTime.setType("end");
        endMsgTime.setTime(DateUtils.formatDateTime(getActivity(), timeInfo.getEndTime()));
        sobtObj.add(endMsgTime);
        m.setMsgTimes(sobtObj);
        // ensureHandler is called before every request this fragment issues, as in onConfirm.
        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        List<Media> mediaList = m.getMedias();
        // With attachments, the message waits in pendingMessage while uploadMedia runs. Without
        // them, it is sent at once and the reply comes back as request 1026.
        if (mediaList != null && !mediaList.isEmpty()) {
            pendingMessage = m;
            uploadMedia();
        } else {
            MessageService messageService = MessageService.getInstance(getActivity().getApplicationContext());
            messageService.sendMessage(m, getCurrentUserId(), new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onConfirm() {
        // The picked range is not stored here. timeInfo changes only when the server's 1047 reply
        // arrives, which keeps unvalidated weeks out of submit.
        PickerBase picker = datePicker;
        if (picker == null) {
            return;
        }
        picker.hide();
        TimeInfo t = datePicker.getTimeInfo();
        if (t == null) {
            return;
        }
        ensureHandler();
        MessageService messageService = MessageService.getInstance(getActivity().getApplicationContext());
        messageService.requestTimeInfo(getGroupNumber(), getCurrentUserId(), t, new WeakRefResponseListener(this));
    }

    @Override
    public void onPickerShow(int type) {
        super.onPickerShow(type);
        // Closes the week picker whenever the parent reports a picker being shown.
        datePicker.dismiss();
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, so the views below are
        // never touched then.
        if (!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {

            case 1047:
                BaseResp timeInfoResp = (BaseResp) response.getData();
                // A null reply or any code other than 1 counts as failure. The shared handler
                // reports it and the old selection is cleared, so submit will prompt again.
                if (timeInfoResp == null || timeInfoResp.getCode() != 1) {
                    UIAction.handleResponse(this, getActivity(), response, 0);
                    timeInfo = null;
                    weekText.setText("");
                    break;
                }
                // The accepted range is read back from the request's own data, which is the
                // TimeInfo passed to requestTimeInfo in onConfirm.
                TimeInfo t = (TimeInfo) request.getData();
                if (t != null) {
                    timeInfo = t;
                    weekText.setText(StringUtils.nullToEmpty(timeInfo.getText()));
                }
                break;
            case 1026:
                // The loading dialog shown by submit is closed before either outcome.
                dismissLoadingDialog();
                BaseResp resp = (MessageListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.handleResponse(this, getActivity(), response, 0);
                    lastSendTime = System.currentTimeMillis();
                } else {
                    // On success the screen closes with an empty result Intent.
                    returnResult(new Intent());
                }
                break;
            default:
                // Any other request id is left to the parent.
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.week_item) {
            if (datePicker != null) {
                datePicker.show();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up by current user and message type, and may come back null.
        planInfo = ContentHelper.PlanInfo.query(getActivity(), getCurrentUserId(), getMessageType());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        datePicker = (DayWeekMonthPicker) view.findViewById(R.id.date_picker);
        datePicker.initialize();
        datePicker.setPickerEventListener(this);
        datePicker.setTypes(new int[1]);
        datePicker.setDate(new Date());
        // The default range spans the current week's start to end with type 1. It only seeds the
        // picker, so timeInfo stays null until the user confirms and the server accepts.
        TimeInfo t = new TimeInfo();
        t.setStartTime(DateUtils.getWeekStart(new Date()));
        t.setEndTime(DateUtils.getWeekEnd(new Date()));
        t.setType(1);
        datePicker.setTimeInfo(t);
        // Kept hidden until the week row is tapped.
        datePicker.hide();

        View weekItem = view.findViewById(R.id.week_item);
        weekItem.setOnClickListener(this);
        UIAction.setLabel(weekItem, R.string.week);
        // Value label inside the week row, filled only from 1047 replies.
        weekText = (TextView) weekItem.findViewById(R.id.value);
        UIAction.setHint(weekItem, R.string.hint_should);
    }

    @Override
    protected int getHintResId() {
        return R.string.week_plan;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.please_week_plan;
    }
}
