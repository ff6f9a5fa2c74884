/*
 * Builds the screen for publishing or editing a school notice, with a title, a choice of
 * recipients, a comment switch and optional start and end times. onViewCreated finds the views,
 * and onActivityCreated loads the saved comment flag and a status record that decides whether the
 * time rows are shown. onMessageReady fills the form from an existing message, and onClick and
 * onConfirm update the recipient choice and times. buildMessage checks the input and turns the
 * fields into a Message, keeping only times whose rows are visible. Three GroupSelectResult
 * fields, one each for places, classes and groups, hold the recipient choice.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.publish_to_vscreen.SelectPublishToVscreenFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupHelper;
import cn.soldalix.groups.logic.GroupStatusManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelectResult;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.StatusData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.PublishTemplateFragment;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MediaUtils;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentListFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MessageContentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 *
 * 发布公告
 */
@FragmentName("PublishSchoolNoticeFragment")
public class PublishSchoolNoticeFragment
extends PublishTemplateFragment
implements CompoundButton.OnCheckedChangeListener, PickerBase.PickerListener {/**
 * 标题
 */
private EditText titleEdit;

    /**
     * Calculate the Target count
     *
     * @param selectResult
     *            Selected targets
     * @param total
     *            The number of objects counted so far
     * @return The number of objects counted so far plus the selected targets
     */
    private int countTargets(GroupSelectResult selectResult, int total) {
        // A null result or one with empty data adds nothing, so totals of 0 and 2 with a 3-item
        // selection give 0+3=3 and 2+3=5.
        return selectResult != null && Utility.isNotEmpty((Collection<?>) selectResult.data) ? total + selectResult.data.size() : total;
    }

    /**
     * 范围
     */
    private TextView rangeText;

    /**
     * 是否允许评论
     */
    private CheckBox commentCheck;

    /**
     * 是否允许评论
     */
    private boolean commentEnabled;

    /**
     * 开始时间
     */
    private TextView startTimeView;
    /**
     * 结束时间
     */
    private TextView endTimeView;
    /**
     * 设置时间按钮选择
     */
    private DateHourPicker datePicker;
    /**
     * 是否点击的是开始时间
     */
    private boolean pickingStart;
    /**
     * 开始时间
     */
    private Date startTime;
    /**
     * 结束时间
     */
    private Date endTime;

    /**
     * 接收对象选择的场景
     */
    private GroupSelectResult placeSelection;
    /**
     * 接收对象集
     */
    private GroupSelectResult groupSelection;
    /**
     * 接收对象集
     */
    private GroupSelectResult classSelection;
    /**
     * 开始时间布局
     */
    private View startItem;
    /**
     * 结束时间布局
     */
    private View endItem;

    /**
     * 默认允许评论
     */
    public PublishSchoolNoticeFragment() {
        // The checkbox state is applied from this field in onViewCreated, and a saved channel
        // record can change it later in onActivityCreated.
        commentEnabled = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_school_notice;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_school_notice_title;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.publish_school_notice_empty;
    }

    @Override
    protected int getHintResId() {
        return R.string.publish_school_notice_hint;
    }

    /**
     * 解析接收对象返回
     */
    private GroupSelectResult parseSelection(Intent data, Gson gson, String key) {
        // Returns null when the key is absent, and buildMessage then treats that category as
        // covering everyone.
        GroupSelectResult selectResult = null;
        if (data.hasExtra(key)) {
            selectResult = gson.fromJson(data.getStringExtra(key), GroupSelectResult.class);
        }
        return selectResult;
    }

    @Override
    public void onConfirm() {

        // pickingStart was set by onClick before the picker was shown, and it decides which time
        // this confirmation updates. A null date changes nothing and leaves the picker open.
        Date date = datePicker.getDate();
        if (date != null) {
            TextView view = null;
            FragmentActivity activity = getActivity();
            Date time = null;
            if (pickingStart) {
                // A start later than the chosen end is rejected, but a start equal to the end
                // passes this check. Each rejection returns before hide(), so the picker stays
                // open for another try.
                if (endTime != null && endTime.before(date)) {
                    showShortToastResAlt(R.string.meeting_start_before_end_toast);
                    return;
                }
                // The start must not be in the past, so a start picked a minute ago is refused
                // even when no end is set.
                if (date.before(new Date())) {
                    showShortToastResAlt(R.string.meeting_start_before_now_toast);
                    return;
                }
                view = startTimeView;
                datePicker.hide();
                startTime = date;
                time = startTime;
            } else {
                // The end must be strictly after the start: with a start of 10:00, an end of 10:00
                // or 09:00 is refused and 11:00 is accepted.
                if (startTime != null && (date.before(startTime)
                        || date.getTime() == startTime.getTime())) {
                    showShortToastResAlt(R.string.meeting_end_before_start_toast);
                    return;
                }
                view = endTimeView;
                datePicker.hide();
                endTime = date;
                time = endTime;
            }
            // Only an accepted date reaches this line, and view and time refer to the same side as
            // the branch taken above.
            view.setText(DateUtils.formatDisplayTime(activity, time.getTime()));
        }
    }

    @Override
    public void onSendStart(Message message, int action) {
        // When the message has media and text, its content is rebuilt from the leading text plus
        // one media tag per media file id, in list order.
        pendingMessage = message;
        List<Media> medias = pendingMessage.getMedias();
        String content = pendingMessage.getContent();
        if (Utility.isNotEmpty((Collection<?>) medias) && StringUtils.isNotEmpty(content)) {
            // The leading text ends one character before the first '{': for "Hi {x}", i is 3 and t
            // is "Hi". When '{' is absent or sits at index 0 or 1, t stays empty.
            int i = content.indexOf("{");
            String t = "";
            if (i > 1) {
                t = content.substring(0, i - 1);
            }

            MessageContentUtils.MessageContentBuilder messageContentBuilder = MessageContentUtils.newBuilder();
            messageContentBuilder.append(t);
            for (Media media : medias) {
                messageContentBuilder.append(MediaUtils.buildMediaTag(media.getFileIdValue()));
            }

            pendingMessage.setContent(messageContentBuilder.build());
        }
        // The action is kept in selectedPosition before sendMessage is called.
        selectedPosition = action;

        sendMessage();
    }

    @Override
    public void onPickerShow(int action) {
        super.onPickerShow(action);
        // Showing another picker closes the date picker, so only one picker is open at a time.
        datePicker.dismiss();
    }

    @Override
    protected void dispatchResponse(Response r) {
        // Responses that arrive after the fragment is detached are dropped, since the views they
        // would update may be gone.
        if (!isAdded()) {
            return;
        }
        Response response = r;

        int requestId = response.getRequestInfo().getRequestId();
        // A response with request id 5634 carries StatusData and only toggles the time rows. Every
        // other id goes to the superclass.
        if (requestId != 5634) {
            super.dispatchResponse(r);
        } else {
            Object data = response.getData();
            updateCountVisibility((StatusData) data);
        }
    }

    /**
     * 更新开始时间和结束时间状态
     *
     * @param statusData 状态数据
     */
    private void updateCountVisibility(StatusData statusData) {
        // A null record or one whose code is not 1 leaves the rows as they are.
        if (statusData != null) {
            if (statusData.getCode() == 1) {
                boolean visible = false;
                Integer i = statusData.getCount();
                // With code 1, a count above zero shows both time rows, and a null or zero count
                // hides both. buildMessage later skips the times of hidden rows.
                if (i != null && i > 0) {
                    visible = true;
                }
                startItem.setVisibility(visible ? View.VISIBLE : View.GONE);
                endItem.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 消息初始化
     */
    @Override
    protected void onMessageReady(@NonNull Message message) {

        //标题
        String title = message.getTitle();
        // A null title becomes an empty field instead of an error.
        titleEdit.setText(StringUtils.nullToEmpty(title));

        // Only the string "1" enables comments, so a null or any other value turns them off.
        commentEnabled = "1".equals(message.getIsComment());
        commentCheck.setChecked(commentEnabled);

        List<MessageReceiver> toUsers = message.getToUsers();

        // Fresh, empty selections replace any earlier choice, so opening a message never mixes its
        // recipients with ones already on screen.
        placeSelection = new GroupSelectResult();
        groupSelection = new GroupSelectResult();
        classSelection = new GroupSelectResult();
        // A notice sent to no one in particular went to all, and stays so.
        placeSelection.selectAll = groupSelection.selectAll = classSelection.selectAll = Utility.isEmpty(toUsers);

        if (Utility.isNotEmpty((Collection<?>) toUsers)) {
            // rebuilt here, before they are counted below
            io.reactivex.Observable.fromIterable(toUsers)
                    .subscribe(new io.reactivex.functions.Consumer<MessageReceiver>() {
                        @Override
                        public void accept(MessageReceiver receiver) {
                            GroupSelectResult selectResult;
                            String p = receiver.getGroupType();
                            // Receivers of type "place" and "class" go to their own selections,
                            // and every other type, "group" included, goes to groupSelection.
                            switch (p) {
                                case "place":
                                    selectResult = placeSelection;
                                    break;
                                case "class":
                                    selectResult = classSelection;
                                    break;
                                default:
                                    selectResult = groupSelection;
                                    break;
                            }
                            selectResult.add(GroupInfo.fromEntity(receiver));
                        }
                    });
        }

        // The three counts are added up, so 2 classes and 1 place show a count of 3. A total of
        // zero shows the "all" label instead.
        int size = 0;
        size = countTargets(classSelection, size);
        size = countTargets(groupSelection, size);
        size = countTargets(placeSelection, size);
        if (size == 0) {
            rangeText.setText(R.string.publish_vscreen_rang_all);
        } else {
            rangeText.setText(getString(R.string.select_obj_fmt, size));
        }

        // Only "start" and "end" entries are read, and each sets both the stored Date and its
        // display text. Entries of any other type are ignored.
        List<MsgTime> times = message.getTimes();
        if (Utility.isNotEmpty((Collection<?>) times)) {
            for (MsgTime time : times) {
                String type = time.getType();
                switch (type) {
                    case "start":
                        startTime = DateUtils.parseDate(getActivity(), time.getSetTime());
                        startTimeView.setText(DateUtils.formatDisplayTime(getActivity(), startTime.getTime()));
                        break;
                    case "end":
                        endTime = DateUtils.parseDate(getActivity(), time.getSetTime());
                        endTimeView.setText(DateUtils.formatDisplayTime(getActivity(), endTime.getTime()));
                        break;
                    default:
                }
            }
        }
    }

    @Override
    protected Message buildMessage(boolean saveDraft) {
        FragmentActivity activity = getActivity();
        // resId stays -1 unless a check fails, and only the first failing check is reported.
        int resId = -1;
        //标题
        String title = this.titleEdit.getText().toString().trim();
        // A blank or whitespace-only title is rejected first. After that, a start without an end,
        // or an end without a start, is rejected, so times must be set in pairs or not at all.
        if (StringUtils.isEmpty(title)) {
            resId = R.string.publish_school_notice_err_empty_title;
        } else if (startTime != null && endTime == null) {
            resId = R.string.meeting_end_time_toast;
        } else if (endTime != null && startTime == null) {
            resId = R.string.meeting_start_time_toast;
        }

        // Returning null tells the caller that no message was built, after a toast shows the
        // reason.
        if (resId != -1) {
            showShortToastResAlt(resId);
            return null;
        }

        // The superclass may return null as well, and that result is passed through without
        // setting any fields.
        Message message = super.buildMessage(saveDraft);
        if (message == null) {
            return null;
        }
        //标题
        message.setTitle(title);
        message.setIsComment(commentEnabled ? "1" : "0");
        String msgJson;
        // A selection counts as "everyone" when it is null or has selectAll set. Only when all
        // three do is the range text set to the "all" label with no receiver list.
        if ((placeSelection == null || placeSelection.selectAll) &&
                (groupSelection == null || groupSelection.selectAll) &&
                (classSelection == null || classSelection.selectAll)) {
            msgJson = new MessageContent()
                    .setRangeText(getString(R.string.publish_v_screen_rang_fmt, getString(R.string.publish_vscreen_rang_all))).toJson();
        } else {
            // Receivers are added in the order place, class, group, and this order also decides
            // the order of names in the range text.
            List<MessageReceiver> receivers = FragmentListFactory.newList();
            if (placeSelection != null) {
                receivers.addAll(buildReceivers(placeSelection.data, "place"));
            }
            if (classSelection != null) {
                receivers.addAll(buildReceivers(classSelection.data, "class"));
            }
            if (groupSelection != null) {
                receivers.addAll(buildReceivers(groupSelection.data, "group"));
            }
            message.setToUsers(receivers);
            String names = joinReceiverNames(receivers);
            msgJson = new MessageContent()
                    .setRangeText(getString(R.string.publish_v_screen_rang_fmt, names)).toJson();
        }

        message.setMsgJson(msgJson);

        // The start is written only when its row is visible, so a time kept from editing is
        // dropped when the status record has hidden the rows.
        if (startTime != null && startItem.getVisibility() == View.VISIBLE) {
            List<MsgTime> times = new ArrayList<>();
            message.setTimes(times);
            MsgTime msgTime = new MsgTime();
            msgTime.setType("start");
            msgTime.setSetTime(DateUtils.formatDate(activity, startTime));
            times.add(msgTime);
        }

        // The end entry joins the list created for the start, or a new list when no start entry
        // was written.
        if (endTime != null && endItem.getVisibility() == View.VISIBLE) {
            List<MsgTime> times = message.getTimes();
            if (times == null) {
                times = new ArrayList<>();
                message.setTimes(times);
            }
            message.setTimes(times);
            MsgTime msgTime = new MsgTime();
            msgTime.setType("end");
            msgTime.setSetTime(DateUtils.formatDate(activity, endTime));
            times.add(msgTime);
        }
        return message;
    }

    private String joinReceiverNames(List<MessageReceiver> receivers) {
        // Names are joined with "、" and the last separator is removed, so receivers A and B give
        // "A、B". An empty list gives an empty string.
        StringBuilder builder = new StringBuilder();
        if (Utility.isNotEmpty((Collection<?>) receivers)) {
            for (MessageReceiver receiver : receivers) {
                builder.append(receiver.getName()).append("、");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            if (builder.length() == 0) {
                builder.append("");
            }
        }
        return builder.toString();
    }

    @NonNull
    private List<MessageReceiver> buildReceivers(List<GroupInfo> groups, String type) {
        // Every GroupInfo becomes one receiver marked "cc" with the given group type. Null or
        // empty input gives an empty list, never null.
        List<MessageReceiver> receivers = FragmentListFactory.newList();
        if (Utility.isNotEmpty((Collection<?>) groups)) {
            for (GroupInfo groupInfo : groups) {
                MessageReceiver receiver = new MessageReceiver();
                receivers.add(receiver);
                receiver.setId(groupInfo.getId());
                receiver.setName(groupInfo.getName());
                receiver.setReceiveType("cc");
                receiver.setGroupType(type);
            }
        }
        return receivers;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The group id is resolved through GroupHelper before the channel record lookup, but is
        // passed unchanged to the cache key and the status query.
        String groupId = getGroupId();
        String userId = getCurrentUserId();

        ContentHelper.ChannelRecord channelRecord = ContentHelper.ChannelRecord.query(getActivity(),
                GroupHelper.resolveGroupId(groupId), getMessageType(), userId);
        if (channelRecord != null) {
            // A saved channel record overrides the default comment setting, and any flag other
            // than "0" enables comments.
            commentEnabled = !"0".equals(channelRecord.getCommentFlag());
            commentCheck.setChecked(commentEnabled);
        }

        ensureHandler();
        // The cached status is applied at once, then a live status query is started with a
        // listener that holds this fragment by weak reference. The views used here were set up in
        // onViewCreated, which runs before onActivityCreated.
        updateCountVisibility(Utility.loadCachedResponse(getActivity(), userId, GroupStatusManager.getCacheKey(groupId), StatusData.class));
        new GroupStatusManager(getActivity().getApplicationContext())
                .queryStatus(groupId, userId, new WeakRefResponseListener(this));

    }

    @Override
    public void onCancel() {
        // The picker can be null if this is called before onViewCreated has run.
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the field changes here, and buildMessage reads it as "1" or "0".
        commentEnabled = isChecked;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The current ids of each category are passed to the selection screen so it can open with
        // them marked, and an empty category is passed as null.
        if (id == R.id.range) {
            Intent intent = SelectPublishToVscreenFragment.createIntent(getActivity(),
                    getMessageType(), getGroupNumber(), this.classSelection != null && Utility.isNotEmpty((Collection<?>) this.classSelection.data) ? Utility.getGroupIds(this.classSelection.data) : null,
                    this.groupSelection != null && Utility.isNotEmpty((Collection<?>) this.groupSelection.data) ? Utility.getGroupIds(this.groupSelection.data) : null,
                    this.placeSelection != null && Utility.isNotEmpty((Collection<?>) this.placeSelection.data) ? Utility.getGroupIds(this.placeSelection.data) : null);
            startActivityForResultWithCallback(intent, 1, new BaseResponseFragment.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    Gson gson = JsonUtils.getGson();
                    // Each category is replaced by what the result holds under its key, and a
                    // missing key sets it to null, which counts as "everyone".
                    classSelection = parseSelection(data, gson, "class_is_open_anonymous");
                    groupSelection = parseSelection(data, gson, "end_class_initiative ");
                    placeSelection = parseSelection(data, gson, "in_class_select_stu_push ");

                    // The range label is rebuilt by the same counting used in onMessageReady.
                    int size = 0;
                    size = countTargets(classSelection, size);
                    size = countTargets(groupSelection, size);
                    size = countTargets(placeSelection, size);
                    if (size == 0) {
                        rangeText.setText(R.string.publish_vscreen_rang_all);
                    } else {
                        rangeText.setText(getString(R.string.select_obj_fmt, size));
                    }
                }
            });
        } else if (id == R.id.start_time) {
            pickingStart = true;
            // With no start chosen, the picker opens at the current time.
            Date date = startTime == null ? new Date() : startTime;
            datePicker.setTitleText(getString(R.string.publish_school_notice_start_time));
            datePicker.setDate(date);
            datePicker.show();
        } else if (id == R.id.end_time) {
            pickingStart = false;
            // With no end chosen, the picker opens at the chosen start.
            Date date = endTime == null ? startTime : endTime;
            datePicker.setTitleText(getString(R.string.publish_school_notice_end_time));
            datePicker.setDate(date);
            datePicker.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //去除表情功能
        view.findViewById(R.id.face).setVisibility(View.GONE);
        //去除at功能
        view.findViewById(R.id.at).setVisibility(View.GONE);

        //语音button
        View rec = view.findViewById(R.id.record);

        // The face, at and voice controls of the shared layout are hidden because a notice uses
        // none of them.
        rec.setVisibility(View.GONE);
        //范围
        View range = view.findViewById(R.id.range);
        range.setOnClickListener(this);

        //标题
        titleEdit = (EditText) view.findViewById(R.id.title);
        titleEdit.setHint(R.string.publish_school_notice_hint_title);
        UIAction.setItemTitle(range, R.string.publish_school_notice_members);
        rangeText = (TextView) range.findViewById(R.id.value);
        // The range label starts as "all" until a message or a selection result replaces it.
        rangeText.setText(R.string.all);

        //是否允许评论
        commentCheck = (CheckBox) view.findViewById(R.id.chk_is_comment_on);
        // The listener is attached after the checkbox state is set, so setting the initial state
        // does not call onCheckedChanged.
        commentCheck.setChecked(commentEnabled);
        commentCheck.setOnCheckedChangeListener(this);

        //开始时间
        startTimeView = UIAction.setupItem(view, R.id.start_time,
                R.string.publish_school_notice_start_time, this, R.string.v_screen_time_hint);
        //结束时间
        endTimeView = UIAction.setupItem(view, R.id.end_time,
                R.string.publish_school_notice_end_time, this, R.string.v_screen_time_hint);

        // The parent views with id item hold each time row, and updateCountVisibility shows or
        // hides them as a whole.
        startItem = UIAction.findParentById(startTimeView, R.id.item);
        endItem = UIAction.findParentById(endTimeView, R.id.item);

        //时间控件
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // Hours can be picked as well as dates, so times can be set to the hour.
        datePicker.setHourEnabled(true);

        addSignatureItem((LinearLayout) view.findViewById(R.id.content), 1);
    }
}
