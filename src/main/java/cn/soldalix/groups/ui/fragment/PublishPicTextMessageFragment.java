/*
 * Builds a picture-and-text message that may carry a start/end time window and a receiver scope,
 * and opens a preview before it is sent. onActivityCreated requests config, and dispatchResponse
 * uses the reply code to show or hide the title's "next step" button. That button calls
 * buildMessage(true), prepares the message and starts the preview; an OK result goes to
 * returnResult. The members row opens a scope selector whose callback fills the three
 * GroupSelectResult fields, which buildMessage turns into receivers. Start and end share one
 * DateHourPicker, and pickingStartTime records which one it is editing.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.publish_to_vscreen.SelectPublishToVscreenFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ConfigRequest;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelectResult;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentListFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@FragmentName("PublishPicTextMessageFragment")
public class PublishPicTextMessageFragment extends PublishMessageFragment implements PickerBase.PickerListener {

    private TextView membersValueView;
    private TextView startTimeValueView;
    private TextView endTimeValueView;
    private DateHourPicker datePicker;
    /**
     * Set by the start or end row click before the picker opens and read in onConfirm to decide
     * which date to update.
     */
    private boolean pickingStartTime;
    private Date startDate;
    private Date endDate;

    /**
     * Each scope stays null until the selector returns; buildMessage treats null or selectAll as
     * everyone.
     */
    private GroupSelectResult groupScope;
    private GroupSelectResult classScope;
    private GroupSelectResult placeScope;

    /**
     * Adds the number of selected entries, or nothing for a null or empty result. Example: scopes
     * of 2, empty and 3 give 0+2+0+3 = 5.
     */
    private int addScopeCount(GroupSelectResult selectResult, int tmp) {
        if (selectResult != null && Utility.isNotEmpty((Collection<?>) selectResult.data)) {
            return tmp + selectResult.data.size();
        }
        return tmp;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_pic_text_message;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_pic_text_message_title;
    }

    @Override
    protected int getHintResId() {
        return R.string.publish_pic_text_message_hint;
    }

    @Override
    protected boolean isInlineImageType() {
        return false;
    }

    /**
     * Left empty so this screen adds no recommend check box.
     */
    @Override
    protected void addRecommendCheckBox(View view) {
    }

    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }

        if (pickingStartTime) {
            // A start later than the current end, or earlier than now, is refused and the picker
            // stays open.
            if (endDate != null && endDate.before(date)) {
                showShortToastResAlt(R.string.meeting_start_before_end_toast);
                return;
            }

            Date now = new Date();
            if (now.after(date)) {
                showShortToastResAlt(R.string.meeting_start_before_now_toast);
                return;
            }

            datePicker.hide();
            startDate = date;
            startTimeValueView.setText(DateUtils.formatDateTime(getActivity(), startDate.getTime()));
            // Once a start exists, the end row's hint changes to show it is required.
            endTimeValueView.setHint(R.string.hint_should);
        } else {
            // An end before the start is refused; an end equal to the start passes here but is
            // refused in buildMessage.
            if (startDate != null && date.before(startDate)) {
                showShortToastResAlt(R.string.meeting_end_before_start_toast);
                return;
            }

            datePicker.hide();
            endDate = date;
            endTimeValueView.setText(DateUtils.formatDateTime(getActivity(), endDate.getTime()));
        }
    }

    @Override
    public void onPickerShow(int from) {
        super.onPickerShow(from);
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Dismisses the loading dialog. Reply code 1 shows the "next step" text button and 16
            // hides it; other codes leave the title unchanged.
            case 5635: {
                dismissLoadingDialog();
                BaseResp resp = (BaseResp) response.getData();
                if (resp == null) {
                    return;
                }
                if (resp.getCode() == 1) {
                    UIAction.setTitleRightText(getView(), R.string.next_step, this);
                } else if (resp.getCode() == 16) {
                    ViewUtil.hideViews(getView(), new int[]{R.id.title_right_btn});
                }
            }
            break;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    protected Message buildMessage(boolean uiThread) {
        // Times are checked only when a start was chosen. The end must exist and be strictly
        // later; a start of 10:00 with an end of 10:00 is refused.
        if (startDate != null) {
            if (endDate == null) {
                showShortToastResAlt(R.string.meeting_end_time_toast);
                return null;
            }

            // 验证下结束时间是否大于开始时间
            if (startDate.equals(endDate)
                    || endDate.before(startDate)) {
                showShortToastResAlt(R.string.meeting_end_before_start_toast);
                return null;
            }
        }

        ArrayList<Image> images = getImages();
        // At least one image is required.
        if (images == null || images.isEmpty()) {
            showShortToastResAlt(R.string.publish_pic_text_empty_tip);
            return null;
        }

        Message message = super.buildMessage(uiThread);
        if (message == null) {
            return null;
        }
        // Overrides whatever message type the base class set.
        message.setMsgType("1");

        MessageContent messageContent;
        String groupType = getGroupType();
        // Group types "1" and "2" have no receiver scope at all; onViewCreated also hides the
        // members row for them.
        if (!"1".equals(groupType)
                && !"2".equals(groupType)) {
            // When every scope is unset or "select all", the range text says "all" and no receiver
            // list is attached.
            if ((placeScope == null || placeScope.selectAll)
                    && (classScope == null || classScope.selectAll)
                    && (groupScope == null || groupScope.selectAll)) {
                messageContent = new MessageContent();
                String rangeText = getString(R.string.publish_vscreen_rang_all);
                rangeText = getString(R.string.publish_v_screen_rang_fmt, rangeText);
                messageContent.setText(rangeText);
                message.setMsgJson(messageContent.toJson());
            } else {
                // A narrowed scope makes the message private; receivers are added in the order
                // place, groupScope, classScope, each tagged with the type string passed here.
                message.setIsPrivate("1");
                List<MessageReceiver> toUsers = FragmentListFactory.newList();

                if (placeScope != null) {
                    List<MessageReceiver> sub = buildScopeList(placeScope.data, "place");
                    if (sub != null) {
                        toUsers.addAll(sub);
                    }
                }

                if (groupScope != null) {
                    List<MessageReceiver> sub = buildScopeList(groupScope.data, "class");
                    if (sub != null) {
                        toUsers.addAll(sub);
                    }
                }


                if (classScope != null) {
                    List<MessageReceiver> sub = buildScopeList(classScope.data, "group");
                    if (sub != null) {
                        toUsers.addAll(sub);
                    }
                }
                message.setToUsers(toUsers);

                // The range text lists the receiver names joined by "、".
                String rangeText = joinScopeNames(toUsers);
                messageContent = new MessageContent();
                rangeText = getString(R.string.publish_v_screen_rang_fmt, rangeText);
                messageContent.setText(rangeText);
                message.setMsgJson(messageContent.toJson());
            }
        }

        // endDate is non-null here because the check above returns when a start has no end.
        if (startDate != null) {
            ArrayList<MsgTime> times = new ArrayList<>();
            MsgTime time = new MsgTime();
            time.setType("start");
            time.setTime(DateUtils.formatServerTime(getActivity(), startDate));
            times.add(time);

            time = new MsgTime();
            time.setType("end");
            time.setTime(DateUtils.formatServerTime(getActivity(), endDate));
            times.add(time);

            message.setTimes(times);
        }

        return message;
    }

    private GroupSelectResult parseScope(Intent data, Gson gson, String key) {
        GroupSelectResult scope = null;
        // A missing extra leaves that scope null, which counts as "all".
        if (data.hasExtra(key)) {
            scope = gson.fromJson(data.getStringExtra(key),
                    GroupSelectResult.class);
        }
        return scope;
    }

    @NonNull
    private List<MessageReceiver> buildScopeList(List<GroupInfo> scope, String type) {
        List<MessageReceiver> toUsers = FragmentListFactory.newList();
        if (Utility.isNotEmpty((Collection<?>) scope)) {
            for (GroupBaseInfo groupInfo : scope) {
                MessageReceiver receiver = new MessageReceiver();
                toUsers.add(receiver);
                receiver.setId(groupInfo.getId());
                receiver.setName(groupInfo.getName());
                receiver.setReceiveType("cc");
                receiver.setGroupType(type);
            }
        }
        return toUsers;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        // The config reply comes back through the listener from createResponseListener.
        ConfigRequest request = new ConfigRequest(getAppContext());
        request.requestConfig(groupNumber, getCurrentUserId(),
                createResponseListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // An OK result from the preview screen is handed to returnResult.
            case REQUEST_CODE_SELECT_RECEIVER:
                returnResult(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    /**
     * Request code for the preview activity started by the "next step" button.
     */
    private static final int REQUEST_CODE_SELECT_RECEIVER = 2;

    /**
     * Returns a new array one longer than the old one, with the old filters first and the new
     * filter last. Example: 2 filters become 3; null becomes a single-entry array.
     */
    private static InputFilter[] appendInputFilter(InputFilter[] filters, InputFilter filterAppend) {
        InputFilter[] filtersNew;
        if (filters != null) {
            filtersNew = new InputFilter[filters.length + 1];
        } else {
            filtersNew = new InputFilter[1];
        }
        if (filters != null && filters.length > 0) {
            System.arraycopy(filters, 0, filtersNew, 0, filters.length);
        }
        filtersNew[filtersNew.length - 1] = filterAppend;
        return filtersNew;
    }

    private String joinScopeNames(List<MessageReceiver> toUsers) {
        StringBuilder sb = new StringBuilder();
        final String slat = "、";
        if (Utility.isNotEmpty((Collection<?>) toUsers)) {
            for (MessageReceiver receiver : toUsers) {
                sb.append(receiver.getName()).append(slat);
            }

            // Removes the trailing separator. Example: names A and B give "A、B". An empty list
            // gives "".
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            if (sb.length() == 0) {
                sb.append("");
            }
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn: {
                // A null message means validation failed and its toast is already shown.
                Message message = buildMessage(true);
                if (message == null) {
                    return;
                }
                message.setGroupId(getGroupNumber());
                Utility.prepareMessage(message);
                applyRecipientInfo(message);
                Intent intent = NormalActivity.createIntent(getActivity(), message);
                NormalActivity.setPreviewMode(intent);
                startActivityForResult(intent, REQUEST_CODE_SELECT_RECEIVER);
            }
            break;
            case R.id.members: {
                // The current selections are passed as id lists, or null when empty, so the
                // selector can show them as chosen.
                Intent intent = SelectPublishToVscreenFragment.createIntent(getActivity(),
                        messageType, getGroupNumber(),
                        groupScope == null || !Utility.isNotEmpty((Collection<?>) groupScope.data) ? null : Utility.getGroupIds(groupScope.data),
                        classScope == null || !Utility.isNotEmpty((Collection<?>) classScope.data) ? null : Utility.getGroupIds(classScope.data),
                        placeScope == null || !Utility.isNotEmpty((Collection<?>) placeScope.data) ? null : Utility.getGroupIds(placeScope.data));
                startActivityForResultWithCallback(intent, 1, new BaseResponseFragment.ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        // Each scope is re-read from the result, so a key missing from the extras
                        // clears that scope. A total of 0 shows "all"; for example 2+0+1 shows a
                        // count of 3.
                        Gson gson = JsonUtils.getGson();
                        groupScope = parseScope(data, gson, "class_is_open_anonymous");
                        classScope = parseScope(data, gson, "end_class_initiative ");
                        placeScope = parseScope(data, gson, "in_class_select_stu_push ");
                        int tmp = 0;
                        tmp = addScopeCount(groupScope, tmp);
                        tmp = addScopeCount(classScope, tmp);
                        tmp = addScopeCount(placeScope, tmp);
                        if (tmp == 0) {
                            membersValueView.setText(R.string.publish_vscreen_rang_all);
                        } else {
                            membersValueView.setText(getString(R.string.select_obj_fmt, tmp));
                        }
                    }
                });
            }
            break;
            case R.id.start_time_item: {
                pickingStartTime = true;
                datePicker.setTitleText(getString(R.string.meeting_start_time));
                // The picker opens on the existing start, or on now when none is set.
                if (startDate == null) {
                    Date now = new Date();
                    datePicker.setDate(now);
                } else {
                    datePicker.setDate(startDate);
                }
                datePicker.show();
            }
            break;
            case R.id.end_time_item: {
                pickingStartTime = false;
                // An end can be picked only after a start; the picker opens on the current end, or
                // else on the start.
                if (startDate == null) {
                    showShortToastResAlt(R.string.meeting_start_time_toast);
                    return;
                }

                Date date;
                if (endDate != null) {
                    date = endDate;
                } else {
                    date = startDate;
                }
                datePicker.setTitleText(getString(R.string.meeting_end_time));
                datePicker.setDate(date);
                datePicker.show();
            }
            break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);

        UIAction.setTitleRightText(view, R.string.next_step, this);

        // These input tools are not offered for this message type.
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);

        // The length filter is added to the existing ones rather than replacing them; because the
        // filter object is shared, setting the limit to 200 after attaching it still applies.
        final Utility.LengthFilter filterTemp = new Utility.LengthFilter(getActivity());
        getInputEdit().setFilters(appendInputFilter(getInputEdit().getFilters(), filterTemp));
        filterTemp.setMaxLength(200);

        View member = view.findViewById(R.id.members);
        UIAction.setItemTitle(member, R.string.publish_marquee_message_to);
        membersValueView = (TextView) member.findViewById(R.id.value);
        membersValueView.setText(R.string.publish_vscreen_rang_all);

        View startTime = view.findViewById(R.id.start_time_item);
        UIAction.setItemTitle(startTime, R.string.meeting_start_time);
        UIAction.setItemHint(startTime, R.string.v_screen_time_hint);
        startTimeValueView = (TextView) startTime.findViewById(R.id.value);
        startTime.setOnClickListener(this);

        View endTime = view.findViewById(R.id.end_time_item);
        UIAction.setItemTitle(endTime, R.string.meeting_end_time);
        UIAction.setItemHint(endTime, R.string.v_screen_time_hint);
        endTimeValueView = (TextView) endTime.findViewById(R.id.value);
        endTime.setOnClickListener(this);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);

        // Group types "1" and "2" have no receiver scope, matching the skip in buildMessage.
        String groupType = getGroupType();
        if ("1".equals(groupType)
                || "2".equals(groupType)) {
            view.findViewById(R.id.members).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.members).setOnClickListener(this);
        }
    }
}
