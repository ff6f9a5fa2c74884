/*
 * Lets the user name one group member and a date, add text, and publish them as message type
 * "1190". onViewCreated wires the person and date rows and presets the date to now. The person row
 * opens the member picker, whose result in onActivityResult sets selectedPerson. The date row
 * opens the shared DateHourPicker, which calls back onConfirm or onCancel. buildMessage needs both
 * choices, then stores person id, content and date in a CruxEventInfo JSON and notifies that
 * person.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CruxEventInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.PublishTemplateFragment;
import cn.soldalix.groups.ui.view.HtmlTextUtils;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Date;

/**
 * 发表要事通知
 */
@FragmentName("PublishCruxEventFragment")
public class PublishCruxEventFragment extends PublishTemplateFragment implements PickerBase.PickerListener {

    private TextView personValueView;
    private TextView dateValueView;
    private DateHourPicker datePicker;

    /**
     * Filled with the current date in onViewCreated and replaced only by a non-null picker date in
     * onConfirm.
     */
    private Date selectedDate;
    private GroupRelationInfo selectedPerson;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_crux_event;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_crux_event_title;
    }

    /**
     * 获取消息类型
     */
    @Override
    protected String getMessageType() {
        return "1190";
    }

    @Override
    protected int getHintResId() {
        return R.string.crux_content_hint;
    }

    /**
     * 是否有数据输入
     */
    @Override
    protected boolean hasContent() {
        // Any one of the chosen person, the chosen date or the base-class input counts as content.
        return selectedPerson != null || selectedDate != null || super.hasContent();
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.crux_content_empty_toast;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        // A null picker date leaves the picker open and the previous selection unchanged.
        if (date == null) {
            return;
        }
        selectedDate = date;
        datePicker.hide();
        // Shown through formatDate because the picker has hours turned off.
        dateValueView.setText(DateUtils.formatDate(getActivity(), selectedDate));
    }

    @Override
    public void onPickerShow(int from) {
        super.onPickerShow(from);
        // When another picker opens, this one is dismissed so only one shows; the null check
        // covers calls before onViewCreated assigns it.
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @Override
    protected void onMessageReady(@NonNull Message message) {
        final String msgJson = message.getMsgJson();
        // Only the text content is restored from stored JSON; person and date are not read back.
        if (StringUtils.isNotEmpty(msgJson)) {
            CruxEventInfo data = JsonUtils.getGson().fromJson(msgJson, CruxEventInfo.class);
            inputText.setText(StringUtils.nullToEmpty(data.getContent()));
        }
    }

    /**
     * 构造发布消息对象
     */
    @Override
    protected Message buildMessage(boolean uiThread) {
        int msg;
        // Person is checked before date, so with neither chosen the toast asks for the person
        // first; msg holds the row title that is put into the "please select" format.
        if (selectedPerson == null) {
            msg = R.string.crux_person_title;
        } else {
            if (selectedDate == null) {
                msg = R.string.crux_date_title;
            } else {
                Message message = super.buildMessage(uiThread);
                // A null from the base class stops here without the selection toast below.
                if (message == null) {
                    return null;
                }

                CruxEventInfo data = new CruxEventInfo();
                // parseLong throws NumberFormatException if the user id is not numeric.
                data.setPersonId(Long.parseLong(selectedPerson.getUserId()));
                data.setContent(message.getContent());
                // toDateOnly drops the time of day before formatting for the server.
                data.setDate(DateUtils.formatServerTime(getActivity(), DateUtils.toDateOnly(selectedDate)));
                // JSON is set while content still holds the typed text; the content may be
                // replaced next.
                message.setMsgJson(data.toJson());

                if (uiThread) {
                    // Only on the UI thread, the visible content becomes a mention of the chosen
                    // person.
                    message.setContent(HtmlTextUtils.buildMention(selectedPerson.getName(), selectedPerson.getUserId(), true));
                }
                ArrayList<String> notify = new ArrayList<>();
                notify.add(selectedPerson.getUserId());
                message.setNotify(notify);
                return message;
            }
        }
        showShortToast(getFormattedString(R.string.please_select_fmt_toast, msg));
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
        case REQUEST_CODE_SELECT_PERSON: {
            if (data == null) {
                return;
            }
            // The picker returns the chosen member as JSON in "text"; missing, empty or unparsable
            // data keeps the earlier choice.
            String text = data.getStringExtra("text");
            if (StringUtils.isEmpty(text)) {
                return;
            }
            GroupRelationInfo selectedInfo = GroupRelationInfo.fromJson(text);
            if (selectedInfo == null) {
                return;
            }
            selectedPerson = selectedInfo;
            //noinspection ConstantConditions
            personValueView.setText(StringUtils.nullToEmpty(selectedPerson.getName()));
        }
        break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    public void onCancel() {
        if (datePicker.isPickerShowing()) {
            datePicker.hide();
        }
    }

    /**
     * Matched in onActivityResult to recognise the member picker's result.
     */
    private static final int REQUEST_CODE_SELECT_PERSON = 306;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.person_item: {
            // The picker title reuses the person row's title.
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName,
                    false, null, null);
            GroupMembers.setSelectType(intent, 13);
            GroupMembers.setSelectCount(intent, 0);
            String name = getString(R.string.crux_person_title);
            GroupMembers.setTitle(intent, name);
            startActivityForResult(intent, REQUEST_CODE_SELECT_PERSON);
        }
        break;
        case R.id.end_time_item: {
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

        // The options area is not used for this message type.
        view.findViewById(R.id.options).setVisibility(View.GONE);

        View personItem = view.findViewById(R.id.person_item);
        personItem.setOnClickListener(this);
        UIAction.setItemTitle(personItem, R.string.crux_person_title);
        personValueView = (TextView) personItem.findViewById(R.id.value);
        UIAction.setItemHint(personItem, R.string.hint_should);

        View dateItem = view.findViewById(R.id.end_time_item);
        dateItem.setOnClickListener(this);
        UIAction.setItemTitle(dateItem, R.string.crux_date_title);
        dateValueView = (TextView) dateItem.findViewById(R.id.value);
        UIAction.setItemHint(dateItem, R.string.hint_should);

        // Presetting to now shows a date at once and opens the picker on today.
        selectedDate = new Date();
        dateValueView.setText(DateUtils.formatDate(getActivity(), selectedDate));
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setHourEnabled(false);
        datePicker.setPickerEventListener(this);
        // Future dates are allowed; hours stay off, so only the day is chosen.
        datePicker.setSelectCommingDate(false);
        datePicker.setSelectFutureEnabled(true);
        datePicker.setDate(selectedDate);
    }
}
