/*
 * Builds the compose screen for an event on top of PublishMessageFragment, adding a title field
 * and a date-only picker and hiding the composer buttons an event does not use. The picker reports
 * back through the PickerListener callbacks, and onConfirm is the only place that fills
 * selectedDate. hasContent and buildMessage both read selectedDate and titleEdit, so onViewCreated
 * must have run before either is called. buildMessage lets the parent build the message, checks
 * it, and then adds the title and a single "start" time.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布事件
 */
@FragmentName("PublishEventFragment")
public class PublishEventFragment extends PublishMessageFragment implements PickerBase.PickerListener {

    /**
     * Bound in onViewCreated; hasContent and buildMessage read its trimmed text, so
     * whitespace-only input counts as no title.
     */
    private EditText titleEdit;
    private TextView startTimeValue;
    private DateHourPicker datePicker;
    /**
     * Stays null until the user confirms in the picker. The picker is preset to today in
     * onViewCreated, but that alone does not set this field, so an untouched screen still fails
     * the date check in buildMessage.
     */
    private Date selectedDate;

    /**
     * 获取主题布局
     *
     * @return 主题布局 id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.publish_event;
    }

    /**
     * 获取主题资源 ID
     *
     * @return 主题资源 ID
     */
    @Override
    protected int getTitleResId() {
        return R.string.publish_event_title;
    }

    /**
     * 获取内容为空提示文本资源 ID
     *
     * @return 文本资源 ID
     */
    @Override
    protected int getEmptyErrorResId() {
        return R.string.publish_event_content_toast;
    }

    @Override
    protected boolean isBlankContentAllowed() {
        return false;
    }

    /**
     * 获取消息类型
     *
     * @return 消息类型
     */
    @Override
    protected String getMessageType() {
        return "1157";
    }

    /**
     * 获取提示的内容文本资源 ID
     *
     * @return 文本资源 ID
     */
    @Override
    protected int getHintResId() {
        return R.string.publish_event_content_hint;
    }

    /**
     * 获取最大的图片数
     *
     * @return 最大的图片数
     */
    @Override
    protected int getMaxImageCount() {
        return 1;
    }

    @Override
    protected boolean hasContent() {
        // A non-blank title or a confirmed date is enough for the screen to count as having
        // content, before the parent's own check is asked. For example, a title of "   " trims to
        // empty and adds nothing.
        return !StringUtils.isEmpty(titleEdit.getText().toString().trim())
                || selectedDate != null
                || super.hasContent();
    }

    /**
     * 是否含有章节信息
     * @return 如果含有, 返回true
     */
    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    /**
     * 做一些初始化工作
     *
     * @param savedInstanceState {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleEdit = (EditText) view.findViewById(R.id.event_title);
        // Sets one length filter of 400 on the body input, in place of any filters it already had.
        getInputEdit().setFilters(new InputFilter[]{new Utility.LengthFilter(getActivity(), 400)});

        // Taps on the start time row go to onClick below, which opens the picker.
        view.findViewById(R.id.start_time_item).setOnClickListener(this);
        startTimeValue = (TextView) view.findViewById(R.id.start_time_value);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // The picker shows dates only and allows future dates. It starts on the current date, but
        // selectedDate is only set when the user confirms.
        datePicker.setHourEnabled(false);  // 不显示小时
        datePicker.setSelectCommingDate(false);
        datePicker.setSelectFutureEnabled(true); // 可以选择未来时间
        datePicker.setDate(new Date());

        // 不显示 at, 标签, 表情, 录音, 文件, 可见范围
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
    }

    /**
     * 选择事件发生的日期的时间回调
     */
    @Override
    public void onConfirm() {
        // 选择事件发生的日期
        final PickerBase picker = datePicker;
        // The callback can arrive before onViewCreated has bound the picker, so it returns without
        // storing anything.
        if (picker == null) {
            return;
        }
        picker.hide();
        // Stores the confirmed date and shows it in display format in the row; buildMessage later
        // formats the same date for the server.
        selectedDate = datePicker.getDate();
        startTimeValue.setText(DateUtils.formatDisplayDate(getActivity(), selectedDate));
    }

    @Override
    public void onCancel() {
        // Cancelling only dismisses the picker, so a date confirmed earlier is kept.
        final PickerBase picker = datePicker;
        if (picker != null) {
            picker.dismiss();
        }
    }

    /**
     * 交给父类处理后关闭日期选择器
     *
     * @param visibility 可见状态
     */
    @Override
    public void onPickerShow(int visibility) {
        // After the parent handles the event, the date picker is dismissed.
        super.onPickerShow(visibility);
        final PickerBase picker = datePicker;
        if (picker != null) {
            picker.dismiss();
        }
    }

    /**
     * 视图点击事件处理回调
     *
     * @param v 被点击的视图
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_time_item) {
            final PickerBase picker = datePicker;
            // Opens the picker only when it is not already showing, so repeated taps do not reopen
            // it.
            if (picker != null && !picker.isPickerShowing()) {
                datePicker.show();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * 创建消息
     *
     * @return 创建的消息
     */
    @Override
    protected Message buildMessage(boolean sendWaitTaskInfo) {
        // The checks run in a fixed order and stop at the first failure, showing a toast and
        // returning null: title, then date, then the parent build, then body text, then a photo
        // attachment.
        String subject = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(subject)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.publish_event_title));
            return null;
        }

        if (selectedDate == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_event_date));
            return null;
        }

        // The parent may reject the input itself; its null is passed straight through.
        Message message = super.buildMessage(sendWaitTaskInfo);
        if (message == null) {
            return null;
        }

        // Blank content is rejected here as well, with the same toast that getEmptyErrorResId
        // supplies.
        if (StringUtils.isEmpty(message.getContent())) {
            showShortToastResAlt(getEmptyErrorResId());
            return null;
        }

        List<Media> medias = message.getMedias();
        if (medias == null || medias.isEmpty()) {
            showShortToastResAlt(R.string.publish_medias_empty_toast);
            return null;
        } else {
            boolean found = false;
            for (Media media : medias) {
                // Any one media item of type "photo" is enough. A list that holds only other types
                // fails with the same toast as an empty list.
                if ("photo".equals(media.getType())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                showShortToastResAlt(R.string.publish_medias_empty_toast);
                return null;
            }
        }

        message.setTitle(subject);
        // The event time goes out as a list holding one MsgTime of type "start", with the selected
        // date formatted by DateUtils.formatServerTime.
        List<MsgTime> times = new ArrayList<MsgTime>();
        MsgTime time = new MsgTime();
        time.setType("start");
        time.setSetTime(DateUtils.formatServerTime(getActivity(), selectedDate));
        times.add(time);
        message.setTimes(times);
        return message;
    }

}
