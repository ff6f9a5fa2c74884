/*
 * Composes an IP broadcast from a play range, a start time, a play count and a recorded audio
 * clip, and buildMessage turns these into one Message. onCreate reads the group numbers,
 * onViewCreated binds the item views and the date picker, and onActivityCreated starts the
 * group-detail and subgroup loads. dispatchResponse fills rangeList and the first selection from
 * the range-list response. A tap on the range item opens SelectBroadcastRangeFragment with that
 * list as JSON, and onActivityResult replaces both lists with what comes back. The views must
 * exist before a response arrives, because dispatchResponse writes rangeText and rangeView.
 */
package app.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupDetailManager;
import cn.soldalix.groups.logic.SubGroupManager;
import cn.soldalix.groups.logic.transport.data.IpBroadcastData;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.RangeListResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.picker.DateMinutePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 *发布IP广播
 */
@FragmentName("PublishIpBroadcastFragment")
public class PublishIpBroadcastFragment extends PublishMessageFragment implements PickerBase.PickerListener, OptionPicker.OnOptionSelectedListener {

    private TextView rangeText;
    private TextView timeText;
    private TextView countText;
    /**
     * Bound in onViewCreated; onConfirm, onPickerShow and the play-time click use it without a
     * null check, so they need the view to exist.
     */
    private DateMinutePicker datePicker;
    private View rangeView;//播放范围Item

    /**
     * pickedDate is the last time confirmed in the picker. playTime is non-null while the play-now
     * choice stands: set each time the picker opens, kept if the same time is confirmed, cleared
     * once a different future time is confirmed. While it is non-null and pickedDate is not in the
     * future, buildMessage sends the current time.
     */
    private Date pickedDate;
    private Date playTime;//打开时间选择器时的初始时间

    /**
     * Labels for the count picker: entry i is shown for count i + 1.
     */
    private String[] playTimes = ResourceUtils.getStringArray(R.array.select_play_times);

    /**
     * Replaced by the picked option's id, which exitDeleteMode sets to index + 1.
     */
    private int playCount = 2;//播放次数
    private OptionPicker countPicker;

    /**
     * The group's own number, from the arguments; used to load the group detail and, for group
     * type 2, to find the group's own entry in the range list.
     */
    private String groupNumber3;

    /**
     * When this is empty, no subgroups are loaded and tapping the range item does nothing.
     */
    private String parentGroupNumber;
    private Context appContext;

    /**
     * The full list shown on the selection screen. Once a select-all item (id 0) is added it sits
     * at index 0.
     */
    private List<RangeListResponse.RangeItem> rangeList;
    /**
     * Holds only real places, never the id 0 item; buildMessage refuses to send while it is empty.
     */
    private List<RangeListResponse.RangeItem> selectedRanges;

    /**
     * onCreate reads group_number and parent_group_number back from the arguments.
     */
    public static Intent newIntent(Context context, String groupId, String groupType,
                                   String groupNumber, String parentGroupNumber) {

        return NormalActivity.createIntent(context, PublishIpBroadcastFragment.class)
               .putExtra("group_id", groupId)
               .putExtra("group_type", groupType)
               .putExtra("group_number", groupNumber)
               .putExtra("parent_group_number", parentGroupNumber);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_ip_broadcast_frag;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.reply_footer_panel_hint_text;
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    protected boolean hasContent() {
        // Any base content or any non-empty item label counts; onViewCreated fills the time and
        // count labels at start.
        if (super.hasContent()) {
            return true;
        }

        if (StringUtils.isNotEmpty(rangeText.getText().toString())) {
            return true;
        }

        if (StringUtils.isNotEmpty(timeText.getText().toString())) {
            return true;
        }

        if (StringUtils.isNotEmpty(countText.getText().toString())) {
            return true;
        }

        return false;
    }

    @Override
    protected boolean isBlankContentAllowed() {
        // Blank text is accepted because buildMessage requires an audio clip instead.
        return true;
    }

    @Override
    protected int getHintResId() {
        return R.string.reply_footer_panel_hint_text;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected void addRecommendCheckBox(View recommendLayout) {
        //不需要
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    @Override
    public void onConfirm() {
        /*点击选择定时播放确定按钮 */
        datePicker.hide();
        // Stored before the checks below, so a rejected past time is still kept as pickedDate.
        pickedDate = datePicker.getDate();
        // If the picker was shown other than through the play-time click, playTime can be null,
        // and then only pickedDate changes.
        if (pickedDate != null && playTime != null) {
            if (pickedDate.equals(playTime)) {
                /*选择的时间和开始选择时间一致，如立即播放*/
                timeText.setText(R.string.play_broadcast_right_now);
            } else {
                Date date = new Date();
                // A past time is refused with a toast and the label and playTime are left as they
                // were. buildMessage then still sends the current time while playTime is set.
                if (pickedDate.before(date)) {//选择的时间早于当前时间 小于当前时间 不合法
                    showShortToastResAlt(R.string.select_time_error_hint);
                    return;
                }
                playTime = null;//只要重新选择时间 就把这个置为空
                // A time today shows only the clock time; any other day shows date and time.
                String hint = DateUtils.isToday(pickedDate) ?
                        DateUtils.formatTime(getActivity(), pickedDate.getTime()) : DateUtils.formatDateTime(getActivity(), pickedDate);
                timeText.setText(hint);
            }
        }
    }

    @Override
    public void onOptionSelected(OptionPicker optionPicker, OptionPicker.OptionItem optionItem) {
        /*点击选择播放次数item之后设置播放次数*/
        playCount = optionItem.getId();
        countText.setText(optionItem.getText());
    }

    @Override
    public void onPickerShow(int height) {
        super.onPickerShow(height);
        // Showing another picker dismisses the date picker so the two are not open together.
        datePicker.dismiss();
    }

    @Override
    protected void dispatchResponse(Response response) {

        // Skipped once the fragment is detached, because the branches below write to views.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Only the range-list reply is handled here; every other reply goes to the base class.
        if (requestId == 10760) {
            RangeListResponse r = (RangeListResponse) response.getData();
            // A code other than 1, or no data, is passed to the shared error handler.
            if (r != null && r.getCode() == 1) {
                this.rangeList = r.getItems();//保存返回的list

                if (Utility.isNotEmpty((Collection<?>) rangeList)) {
                    /*判断是否有数据*/
                    boolean find = false;
                    /*如果当前状态是2*/
                    if (StringUtils.isNotEmpty(groupType) && "2".equals(groupType)) {
                        for (RangeListResponse.RangeItem mRangeList : rangeList) {
                            if (groupNumber3 != null && groupNumber3.equals(mRangeList.getGroupNumber())) {
                                /*开始收集*/
                                find = true;
                                selectedRanges = new ArrayList<>();
                                selectedRanges.add(mRangeList);
                                rangeView.setEnabled(false);
                                rangeText.setText(StringUtils.nullToEmpty(mRangeList.getName()));
                                break;
                            }
                        }
                        if (!find) {
                            // No match: an unchecked select-all item is put in front and nothing
                            // is selected, so the user must pick.
                            rangeList.add(0, new RangeListResponse.RangeItem(0, getString(R.string.select_all)));
                        } else {//已找到当前群 直接返回
                            return;
                        }
                    } else {
                        /*把所有节点添加到selectedRanges并全部选中*/
                        selectedRanges = new ArrayList<>(rangeList);
                        for (RangeListResponse.RangeItem item : selectedRanges) {
                            item.isChecked = true;
                        }
                        rangeText.setText(getString(R.string.select_whole_school));/*头部显示*/
                        rangeList.add(0, new RangeListResponse.RangeItem(0,
                                getString(R.string.un_select_all), true));
                    }

                } else {
                    // An empty list leaves selectedRanges unset, so sending is refused with the
                    // range hint.
                    rangeText.setText(getString(R.string.select_place_count_is_empty_hint));
                }
                return;
            }
            UIAction.handleErrorResponse(this, getActivity(), response, 0);
            return;
        }
        super.dispatchResponse(response);
    }

    @Override
    protected Message buildMessage(boolean group) {
        /*点击发送时调用*/
        /*首先判断能否发送*/
        String hintMsg = null;
        // The checks run in order: a range is needed first, then a missing time falls back to now,
        // then the count must be at least 1.
        if (Utility.isEmpty(selectedRanges)) {
            hintMsg = getString(R.string.select_range_hint);
        } else {
            if (pickedDate == null) {
                pickedDate = new Date();
            }
            if (playCount < 1) {
                hintMsg = getString(R.string.select_count_hint);
            }
        }

        if (hintMsg != null) {
            showShortToast(hintMsg);
            return null;
        }

        // The base is always called with true, whatever group was passed in; its null result stops
        // the send.
        Message msg = super.buildMessage(true);
        if (msg == null) {
            return null;
        }

        /*有没有录音*/
        boolean hasAudio = false;
        // Sending needs at least one media item of type "audio"; text alone is refused.
        if (!Utility.isEmpty(msg.getMedias())) {
            for (Media m : msg.getMedias()) {
                if ("audio".equals(m.getType())) {
                    hasAudio = true;
                    break;
                }
            }
        }

        if (!hasAudio) {
            showShortToast(getString(R.string.input_audio_hint));
            return null;
        }

        Date startTime;
        // In play-now state the start is taken at send time, not at the time the picker opened. A
        // confirmed future time stands when the picker is only reopened and closed again.
        if (playTime != null && !pickedDate.after(new Date())) {
            startTime = new Date();
        } else {
            startTime = pickedDate;
        }

        // One formatted string is used for both the start MsgTime and the JSON payload, so the two
        // always agree.
        final String startTimeString = DateUtils.formatServerTime(getActivity(), startTime);
        msg.setType("1228");
        msg.setGroupId(groupId);

        List<MsgTime> times = new ArrayList<>();
        MsgTime msgTime = new MsgTime();
        msgTime.setType("start");
        msgTime.setSetTime(startTimeString);
        times.add(msgTime);

        msg.setTimes(times);

        IpBroadcastData extraMsgData = new IpBroadcastData(startTimeString, playCount, selectedRanges);

        // With select-all plus 5 places and all 5 selected, 5 == 6 - 1 and index 0 has id 0, so
        // the message is marked as a whole-school broadcast.
        if (selectedRanges != null && rangeList != null) {
            /*判断是不是选择了全校广播*/
            // Without the select-all item (id 0) at its head the list is the group's own place alone.
            if (selectedRanges.size() == rangeList.size() - 1 && rangeList.get(0).getId() == 0) {
                msg.setMsgType("1");
            }
        }
        // Every broadcast is sent with status "1" and not pinned; msgJson carries the start time,
        // the count and the selected places.
        msg.setStatus("1");
        msg.setIsTop(0);
        msg.setMsgJson(JsonUtils.getGson().toJson(extraMsgData));
        return msg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideKeyboard();
        // The managers get the application context rather than the activity; their replies come
        // back through dispatchResponse.
        appContext = getActivity().getApplicationContext();
        ensureHandler();
        // groupNumber3 was read in onCreate, which runs before this.
        new GroupDetailManager(appContext).loadGroupDetail(groupNumber3, new WeakRefResponseListener(this));
        if (StringUtils.isNotEmpty(parentGroupNumber)) {
            new SubGroupManager(appContext).loadSubGroups(parentGroupNumber, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (!isAdded()) {
            return;
        }

        // Only an OK result that carries data is looked at; anything else goes to the base class.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1: {
                    String result = data.getStringExtra("json");
                    if (StringUtils.isEmpty(result)) {
                        return;
                    }
                    // The returned list replaces rangeList, select-all item included, before it is
                    // checked for being empty.
                    rangeList = Utility.parseList(result, RangeListResponse.RangeItem.class);
                    if (Utility.isEmpty(rangeList)) {
                        return;
                    }

                    // Rebuilt from the checked items, skipping the id 0 item so only real places
                    // are kept.
                    selectedRanges = new ArrayList<>();
                    for (RangeListResponse.RangeItem item : rangeList) {
                        if (item.getId() == 0) {
                            continue;
                        }
                        if (item.isChecked) {
                            selectedRanges.add(item);
                        }
                    }

                    // This assumes exactly one id 0 item. For example, select-all plus 3 places
                    // with 3 checked gives 3 == 4 - 1 and the whole-school label; with 2 checked
                    // the label is the count hint with 2.
                    if (selectedRanges.size() == rangeList.size() - 1) {
                        rangeText.setText(getString(R.string.select_whole_school));
                    } else {
                        rangeText.setText(getString(R.string.select_place_count_hint, selectedRanges.size()));
                    }
                    return;
                }

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        /*picker 点击取消回调*/
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    /**
     * Builds the count picker once, with ids 1 to playTimes.length, and does not show it again
     * while it is already showing.
     */
    private void exitDeleteMode() {
        /*播放次数*/
        if (countPicker == null) {
            countPicker = new OptionPicker(getActivity());
            for (int i = 0; i < playTimes.length; i++) {
                countPicker.addItem(i + 1, playTimes[i]);
            }
            countPicker.setOnOptionSelectedListener(this);
        }

        if (countPicker.isShowing()) {
            return;
        }
        countPicker.show();
    }

    @Override
    public void onClick(View v) {

        // Any tap on the screen first closes an open date picker.
        if (datePicker != null && datePicker.isPickerShowing()) {
            datePicker.hide();
        }
        switch (v.getId()) {
            case R.id.item_play_range:
                /*跳转到选择范围页面*/
                if (StringUtils.isNotEmpty(parentGroupNumber)) {
                    String jsonRangeList = null;
                    // The current list, check states included, is passed on so the selection
                    // screen opens as it was left; it is null when the list is empty.
                    if (Utility.isNotEmpty(rangeList)) {
                        jsonRangeList = JsonUtils.getGson().toJson(rangeList);
                    }

                    Intent intent = SelectBroadcastRangeFragment.newIntent(getActivity(), parentGroupNumber, jsonRangeList);
                    // Request code 1 is the case onActivityResult reads.
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.item_play_time:
                hideFooterPanel();
                // Opening the picker starts at the current time. playTime is then read back from the
                // picker, so onConfirm compares against exactly what the picker holds; a future time
                // confirmed before still stands until another time is confirmed.
                playTime = new Date();
                datePicker.setDate(playTime);
                datePicker.show();
                playTime = datePicker.getDate();
                break;
            case R.id.item_play_count:
                exitDeleteMode();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read here so onActivityCreated can use it for the group-detail load.
            groupNumber3 = bundle.getString("group_number");
            parentGroupNumber = bundle.getString("parent_group_number");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        /*view 创建完成后调用*/
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, getString(R.string.new_ip_broadcast_title));
        // Clicks the inherited record button as soon as the view exists, since a clip is required
        // to send.
        recordButton.performClick();

        final int hintRes = R.string.select_broadcast_range;
        /*播放范围*/
        rangeView = view.findViewById(R.id.item_play_range);
        // rangeView is the same item as rangeText; dispatchResponse disables it when the range is
        // fixed to the group's own place.
        rangeText = UIAction.initItem(view, R.id.item_play_range, hintRes, this, false);

        //播放时间
        timeText = UIAction.initItem(view, R.id.item_play_time, R.string.select_play_time, this, false);
        // Matches the start state, where pickedDate is null and buildMessage sends the current
        // time.
        timeText.setText(R.string.play_broadcast_right_now);

        //播放次数
        countText = UIAction.initItem(view, R.id.item_play_count, R.string.select_play_count, this, false);

        datePicker = (DateMinutePicker) view.findViewById(R.id.picker);
        datePicker.setSelectFutureEnabled(true);/*允许选择未来的时间*/
        datePicker.setPickerEventListener(this);
        datePicker.setTitleText(getString(R.string.select_play_time));

        // The default count of 2 shows playTimes[1].
        countText.setText(playTimes[playCount - 1]);
    }
}
