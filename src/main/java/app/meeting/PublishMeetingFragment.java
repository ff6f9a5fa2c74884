/*
 * A fragment for composing a new group meeting or editing an existing one, built on the shared
 * publish-and-edit base class. Taps on the form rows open the date picker or other screens through
 * startActivityForResult, and onActivityResult and onConfirm write the chosen values into this
 * fragment's fields. buildMessage checks those fields and turns them into a Message with
 * receivers, one meeting time entry and, when scan sign-in is on, a JSON extension. onMessageReady
 * fills the same fields from a stored message for editing, and dispatchResponse handles the
 * category load and the send reply.
 */
package app.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.Location;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.MeetingAddressInfo;
import cn.soldalix.groups.logic.transport.data.MeetingTimeInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BasePublishAndEditMessageFragment;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.LogUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 发布会议
 *
 */
@FragmentName("PublishMeetingFragment")
public class PublishMeetingFragment extends BasePublishAndEditMessageFragment implements PickerBase.PickerListener {

    /**
     * Request codes for the screens opened from onClick; onActivityResult tells the results apart
     * by these values, so they must stay distinct from each other.
     */
    private static final int REQUEST_CODE_ADDRESS = 305;  // 选择会议地点
    private static final int REQUEST_CODE_PERSON = 306;
    private static final int REQUEST_CODE_MEMBER = 307;
    /**
     * Used for the meeting settings screen, whose result carries the sign-in items, location,
     * range and scan sign-in flag.
     */
    private static final int REQUEST_CODE_METTING_EDIT = 308;  // 会议设置

    /** 标题 */
    private EditText titleEdit;
    /** 日期选择器 */
    private DateHourPicker datePicker;
    /** 开始日期 */
    private Date startDate;
    /** 结束日期 */
    private Date endDate;
    /**
     * true: 设置开始时间;
     * false: 设置结束时间。
     */
    private boolean isSettingStart;
    /** 开始时间 */
    private TextView startTimeValue;
    /** 结束时间 */
    private TextView endTimeValue;
    /** 会议地点 */
    private TextView addressValue;
    /**
     * The chosen meeting place, parsed from the JSON returned by the address screen or rebuilt
     * from stored content; buildMessage requires it when validating.
     */
    private MeetingAddressInfo.Address address;
    private TextView personValue;
    private List<GroupRelationInfo> selectedPersons;
    /**
     * Both select-all flags start true and go back to true whenever a selection is cleared, so the
     * member picker reopens in select-all mode.
     */
    private boolean selectAllPersons = true;
    private TextView memberValue;
    private List<GroupRelationInfo> selectedMembers;
    private boolean selectAllMembers = true;

    /**
     * Receivers of the message being edited; buildMessage uses them to give a reselected user the
     * receiver id they already had.
     */
    private List<MessageReceiver> originalMembers;

    private TextView settingValue;
    /**
     * Whether scan sign-in is on; it is changed only through setSendTimeEnabled or the settings
     * result, and it decides whether buildMessage writes the extension and the sign status.
     */
    private boolean scanSign = false;
    private String effectiveRange;
    /**
     * Defaults sent with the sign-in extension: allowNonuser starts as "0", and a null
     * checkInEarly is sent as 0.5 by buildMessage.
     */
    private String allowNonuser = "0";
    private Location location;
    private Double checkInEarly;

    /**
     * 构造
     *
     * @param context     上下文
     * @param groupNumber 群号
     * @param groupId 群组id
     * @param groupName   群名称
     * @param type 群类型
     * @param messageId 消息id，可为空
     *
     * @return 发布会议的intent
     */
    public static Intent newIntent(Context context, String groupNumber, String groupId, String groupName, String type, String messageId) {
        // Each group value is stored as an extra on an intent that opens this fragment inside
        // NormalActivity.
        Intent intent = NormalActivity.createIntent(context, PublishMeetingFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", type);
        // The message id is added only when it is non-empty, so a new meeting's intent carries no
        // message_id key.
        if (StringUtils.isNotEmpty(messageId)) {
            intent.putExtra("message_id", messageId);
        }
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_meeting;
    }

    @Override
    protected int getTitleResId() {
        return R.string.meeting_new_title;
    }

    @Override
    protected int getHintResId() {
        return R.string.meeting_content_hint;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.meeting_content_empty_toast;
    }

    @Override
    protected boolean hasContent() {
        // True as soon as any one of the title, either time, the address or a person selection is
        // set, otherwise it falls back to the base class check of the shared content fields.
        return !StringUtils.isEmpty(titleEdit.getText().toString())
                || startDate != null
                || endDate != null
                || address != null
                || selectedPersons != null
                || super.hasContent();
    }

    @Override
    protected int getMaxImageCount() {
        // Caps attached images for a meeting at 8.
        return 8;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    /**
     * 选择器确认：校验并设置开始或结束时间
     */
    @Override
    public void onConfirm() {
        // Runs when the picker is confirmed; isSettingStart, set in onClick, decides whether the
        // picked date becomes the start or the end.
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        if (isSettingStart) {
            // A start later than the current end is refused and the picker stays open so the user
            // can pick again.
            if (endDate != null && endDate.before(date)) {
                showShortToastResAlt(R.string.meeting_start_before_end_toast);
                return;
            }
            // A start in the past is refused too, so with an end already set the start must fall
            // between now and that end.
            if (date.before(new Date())) {
                showShortToastResAlt(R.string.meeting_start_before_now_toast);
                return;
            }
            datePicker.hide();
            startDate = date;
            startTimeValue.setText(DateUtils.formatDisplayTime(getActivity(), startDate.getTime()));
        } else {
            // An end equal to the start passes this check but is later rejected by buildMessage,
            // which needs the end strictly after the start; startDate is non-null here because
            // onClick only opens the end picker once a start exists.
            if (startDate != null && date.before(startDate)) {
                showShortToastResAlt(R.string.meeting_end_before_start_toast);
                return;
            }
            // 会议跨度超过一周时需要确认
            if (DateUtils.daysBetween(getActivity(), DateUtils.formatServerTime(getActivity(), startDate),
                    DateUtils.formatServerTime(getActivity(), date)) > 7) {
                // When the day count from start to end exceeds 7, for example 9 days, the end is
                // not stored yet; the dialog stores it only if the user continues.
                showWeekLimitDialog(date);
                return;
            }
            datePicker.hide();
            endDate = date;
            endTimeValue.setText(DateUtils.formatDisplayTime(getActivity(), endDate.getTime()));
        }
    }

    /**
     * 创建消息实体
     *
     * @param findTarget 为true时校验输入
     *
     * @return 消息实体
     */
    @Override
    protected Message buildMessage(boolean findTarget) {
        // With findTarget true each required field is checked in turn and the first missing one
        // shows a toast and yields null; with findTarget false every check is skipped and empty
        // fields are simply left out.
        String name = titleEdit.getText().toString();
        if (findTarget && StringUtils.isEmpty(name)) {
            showShortToastResAlt(R.string.meeting_name_empty_toast);
            return null;
        }

        // Members are required; an empty or reset selection (null after the picker is cleared)
        // stops the build.
        if (findTarget && (selectedMembers == null || selectedMembers.isEmpty())) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.meeting_member));
            return null;
        }

        if (findTarget && startDate == null) {
            showShortToastResAlt(R.string.meeting_start_time_toast);
            return null;
        }
        if (findTarget && endDate == null) {
            showShortToastResAlt(R.string.meeting_end_time_toast);
            return null;
        }

        // Equal times are refused as well as an end before the start, so a meeting must last
        // longer than zero time.
        if (findTarget && (startDate.equals(endDate) || endDate.before(startDate))) {
            showShortToastResAlt(R.string.meeting_end_before_start_toast);
            return null;
        }

        if (findTarget && address == null) {
            showShortToastResAlt(R.string.meeting_address_empty_toast);
            return null;
        }

        // With scan sign-in on, at least one sign-in item must be present.
        if (findTarget && scanSign && Utility.isEmpty(meetingItems)) {
            showShortToastResAlt(R.string.meeting_message_empty_toast);
            return null;
        }

        // The base class builds the shared parts, such as content and images, and may refuse on
        // its own by returning null.
        Message msg = super.buildMessage(findTarget);
        if (msg == null) {
            return null;
        }

        // Times are converted to the server format; when validation is skipped and a time or the
        // address is unset, the matching field stays empty in this entry.
        MeetingTimeInfo timeInfo = new MeetingTimeInfo();
        if (startDate != null) {
            timeInfo.setStartTime(DateUtils.formatServerTime(getActivity(), startDate));
        }
        if (endDate != null) {
            timeInfo.setEndTime(DateUtils.formatServerTime(getActivity(), endDate));
        }
        if (address != null) {
            timeInfo.setAddress(address.getName());
            timeInfo.setAddressId(address.getId());
        }

        // unmatched is a copy, so removing a matched receiver leaves originalMembers itself
        // intact.
        List<MessageReceiver> members = new ArrayList<>();
        List<MessageReceiver> unmatched = new ArrayList<>();
        if (originalMembers != null) {
            unmatched.addAll(originalMembers);
        }

        // Example: original receivers A with id 11 and B with id 12, selection B and C; B's new
        // receiver gets id 12, C gets none, and A is dropped from the list.
        if (selectedMembers != null && !selectedMembers.isEmpty()) {
            for (GroupRelationInfo m : selectedMembers) {
                MessageReceiver m2 = new MessageReceiver();
                members.add(m2);
                if (Utility.isNotEmpty(unmatched)) {
                    Iterator<MessageReceiver> iterator = unmatched.iterator();
                    while (iterator.hasNext()) {
                        MessageReceiver om = iterator.next();
                        if (om.getUserId().equals(m.getUserId())) {
                            m2.setId(om.getId());
                            // The matched receiver is removed from a local copy of
                            // originalMembers, so each original id is reused at most once per
                            // call. A later buildMessage call finds those ids again.
                            iterator.remove();
                            break;
                        }
                    }
                }
                // Every receiver gets the same type and status values, with its details copied
                // from the chosen member.
                m2.setType("enroll");
                m2.setStatus("1");
                m2.setUserId(m.getUserId());
                m2.setName(m.getName());
                m2.setAvatar(m.getAvatar());
                m2.setMobileNum(m.getMobileNum());
            }
        }

        // The extension is written only with scan sign-in on and items present; otherwise the
        // message keeps whatever extension the base class left.
        if (scanSign && Utility.isNotEmpty(meetingItems)) {

            // Only the name and extension of each item are copied, so any other field of the
            // loaded categories is not sent.
            List<CategoryResp.Category> list = new ArrayList<>(meetingItems.size());
            for (CategoryResp.Category cat : meetingItems) {
                CategoryResp.Category temp = new CategoryResp.Category();
                temp.setName(cat.getName());
                temp.setExtension(cat.getExtension());
                list.add(temp);
            }

            MessageContent messageContent = new MessageContent();
            messageContent.meetingItem = list;
            if(StringUtils.isNotEmpty(effectiveRange)) messageContent.effectiveRange = effectiveRange;
            messageContent.allowNonuser = allowNonuser;
            // A null checkInEarly, as before any settings result, is sent as 0.5.
            messageContent.openSignTime = NumberUtils.getOrDefault(checkInEarly, 0.5);

            if (location != null) {
                messageContent.mapLocation = new MessageContent.MapLocation();
                messageContent.mapLocation.point = new MessageContent.MapPoint(location.getLongitude(), location.getLatitude());
                messageContent.mapLocation.address = location.getAddress();
                messageContent.mapLocation.title = location.getName();
            }
            msg.setExtension(messageContent.toJson());
        }

        // Receivers are always replaced by the list built above, which is empty when no members
        // were selected.
        msg.setReceivers(members);

        List<MeetingTimeInfo> times = new ArrayList<>();
        times.add(timeInfo);
        msg.setMeetingTimes(times);

        msg.setTitle(name);
        msg.setStatus(String.valueOf(Constants.StatusConstants.NORMAL));
        msg.setGroupNumber(getGroupNumber());
        // The common preparation and recipient fields are applied after the meeting fields are
        // set, so they see the final message.
        Utility.prepareMessage(msg);
        applyRecipientInfo(msg);
        // The sign status is set only when scan sign-in is on; otherwise it keeps whatever value
        // it already had.
        if (scanSign) {
            msg.setSignStatus(String.valueOf(Constants.StatusConstants.NORMAL));
        }
        msg.version = "1";
        return msg;
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Responses that arrive after the fragment is detached are ignored, since the handlers
        // below touch views and the activity.
        if (!isAdded()) {
            return;
        }

        // The request id picks the handler: 1280 carries a CategoryResp for the sign-in items,
        // 1026 a MessageListResp for the send, and any other id goes to the base class.
        int action = response.getRequestInfo().getRequestId();
        switch (action) {
            //拉取可选集合
            case 1280:

                CategoryResp categoryResp = (CategoryResp) response.getData();
                onCategoriesLoaded(categoryResp);

                break;

            case 1026:
                dismissLoadingDialog();
                BaseResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // A code of 1 counts as success and closes the screen with an empty result
                    // intent.
                    returnResult(new Intent());
                } else {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    // On failure the error is shown and lastSendTime, a base class field, is set
                    // to the current time.
                    lastSendTime = System.currentTimeMillis();
                }
                break;
            default:
                super.dispatchResponse(response);
                break;
        }

    }

    /**
     * The last category list received from the server; it is replaced on each successful load.
     */
    private List<CategoryResp.Category> categories;
    public void onCategoriesLoaded(CategoryResp response) {

        // meetingItems is replaced before the code check, so a failed or null response leaves an
        // empty item list rather than the previous one.
        meetingItems = new ArrayList<>();
        if (response != null && response.getCode() == 1) {
            categories = response.getCategories();
            if (Utility.isEmpty(categories)) {
                categories = new ArrayList<>();
            }

            meetingItems.addAll(categories);
        }

    }

    @Override
    protected void onMessageReady(@NonNull Message msg) {

        String name = msg.getTitle();
        titleEdit.setText(StringUtils.nullToEmpty(name));
        String text = msg.getContent();
        inputText.setText(StringUtils.nullToEmpty(text));

        // The editor starts with every existing receiver selected, converted back to
        // GroupRelationInfo so the member picker can show them.
        originalMembers = msg.getReceivers();
        selectedMembers = new ArrayList<>(originalMembers.size());
        for (MessageReceiver m : originalMembers) {
            GroupRelationInfo gri = GroupRelationInfo.fromMessageReceiver(m);
            selectedMembers.add(gri);
        }
        memberValue.setText(getString(R.string.publish_notice_members_fmt, selectedMembers.size()));

        // The stored time and address come from the first item of this ContentHelper query; when
        // the query returns nothing the time and address rows stay empty.
        List<ContentHelper.ContentItem> timeInfos = ContentHelper.ContentItem.query(getActivity(), getCurrentUserId(), exitDeleteMode());
        if (Utility.isNotEmpty(timeInfos)) {
            ContentHelper.ContentItem info = timeInfos.get(0);

            address = new MeetingAddressInfo.Address();
            address.setName(info.getAddress());
            // The stored address id is parsed as a long, so it has to hold a number.
            address.setId(Long.valueOf(info.getAddressId()));
            addressValue.setText(address.getName());

            // Both times are parsed from the server format without a Context and shown in display
            // format.
            startDate = DateUtils.parseServerTime((Context)null, StringUtils.nullToEmpty(info.getStartTime()));
            startTimeValue.setText(DateUtils.formatDisplayTime(getActivity(), startDate.getTime()));

            endDate = DateUtils.parseServerTime((Context)null, StringUtils.nullToEmpty(info.getEndTime()));
            endTimeValue.setText(DateUtils.formatDisplayTime(getActivity(), endDate.getTime()));
        }

        // Scan sign-in is switched on only when the stored sign status is "1".
        setSendTimeEnabled("1".equals(msg.getSignStatus()));

        String content = msg.getExtension();
        if(StringUtils.isNotEmpty(content)){
            // The stored scan sign-in settings come back, so a save keeps them.
            MessageContent messageContent = MessageContent.fromJson(content);
            if (messageContent != null) {
                meetingItems = messageContent.meetingItem;
                effectiveRange = messageContent.effectiveRange;
                allowNonuser = messageContent.allowNonuser;
                checkInEarly = messageContent.openSignTime;
                if (messageContent.mapLocation != null) {
                    location = new Location();
                    location.setAddress(messageContent.mapLocation.address);
                    location.setName(messageContent.mapLocation.title);
                    if (messageContent.mapLocation.point != null) {
                        location.setLongitude(messageContent.mapLocation.point.longitude);
                        location.setLatitude(messageContent.mapLocation.point.latitude);
                    }
                }
            }
        }
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When restoreDraft() returns false, the sign-in items come from the user's cached
        // preference JSON, and only when that yields none are they requested from the server.
        if (!restoreDraft()) {
            String categoriesJson = UserPreferences.getMeetingMessageDatas(getActivity(), getCurrentUserId());
            if(StringUtils.isNotEmpty(categoriesJson)){
                List<CategoryResp.Category> cats = Utility.parseJsonList(categoriesJson, CategoryResp.Category.class);
                meetingItems = new ArrayList<>();
                meetingItems.addAll(cats);
            }

            // The server reply comes back through dispatchResponse and onCategoriesLoaded;
            // ensureHandler runs first so the response can be delivered.
            if (Utility.isEmpty(meetingItems)) {
                ensureHandler();
                DataRequest request = new DataRequest(getActivity());
                request.loadCategories(getCurrentUserId(), 0L, "193", true, new WeakRefResponseListener(this));
            }
        }
    }

    private List<CategoryResp.Category> meetingItems;

    @SuppressWarnings({"unchecked"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving after detachment are dropped, as in dispatchResponse.
        if (!isAdded()) {
            return;
        }

        // Only RESULT_OK is handled here; any other result code goes straight to the base class.
        switch (resultCode) {
            case Activity.RESULT_OK:
                String value;
                TextView targetView;
                switch (requestCode) {
                    // A missing or unparseable result leaves the address row empty; with no data
                    // at all the address is also cleared.
                    case REQUEST_CODE_ADDRESS:
                        if (data != null) {
                            String result = data.getStringExtra("text");
                            if (!StringUtils.isEmpty(result)) {
                                // An empty text extra keeps the previous address, so the row then
                                // shows that address again.
                                address = MeetingAddressInfo.Address.fromJson(result);
                            }
                            if (address != null) {
                                addressValue.setText(address.getName());
                            } else {
                                addressValue.setText("");
                            }
                        } else {
                            addressValue.setText("");
                            address = null;
                        }
                        return;
                    // No data or an empty text extra resets to select-all with selectedMembers
                    // null, which buildMessage then rejects when validating.
                    case REQUEST_CODE_MEMBER: {
                        if (data != null) {
                            value = data.getStringExtra("text");
                            if (StringUtils.isEmpty(value)) {
                                selectedMembers = null;
                                memberValue.setText(R.string.publish_notice_members_all);
                                selectAllMembers = true;
                                return;
                            } else {
                                selectAllMembers = data.getBooleanExtra("select_all", false);
                            }
                        } else {
                            selectedMembers = null;
                            memberValue.setText(R.string.publish_notice_members_all);
                            selectAllMembers = true;
                            return;
                        }

                        // A TypeToken supplies the generic list type Gson needs; a parse failure
                        // is logged and leaves the selection null.
                        Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                        }.getType();
                        List<GroupRelationInfo> ms = null;
                        try {
                            ms = JsonUtils.getGson().fromJson(value, type);
                        } catch (Exception e) {
                            LogUtils.error("PublishMeetingFragment", "at fromJson error", e);
                        }
                        selectedMembers = ms;

                        // The label reads as all when select_all was returned or the list is
                        // empty, and otherwise shows the count, for example 5 members.
                        if (selectAllMembers || selectedMembers == null || selectedMembers.isEmpty()) {
                            targetView = memberValue;
                            value = getString(R.string.publish_notice_members_all);
                            selectAllMembers = true;
                        } else {
                            targetView = memberValue;
                            value = getString(R.string.publish_notice_members_fmt, selectedMembers.size());
                        }
                        break;
                    }
                    // Works like the member case, except that an empty selection shows a blank
                    // label instead of the all label.
                    case REQUEST_CODE_PERSON: {
                        if (data != null) {
                            value = data.getStringExtra("text");
                            if (StringUtils.isEmpty(value)) {
                                selectedPersons = null;
                                personValue.setText("");
                                selectAllPersons = true;
                                return;
                            } else {
                                selectAllPersons = data.getBooleanExtra("select_all", false);
                            }
                        } else {
                            selectedPersons = null;
                            personValue.setText("");
                            selectAllPersons = true;
                            return;
                        }

                        Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {}.getType();
                        List<GroupRelationInfo> ms = null;
                        try {
                            ms = JsonUtils.getGson().fromJson(value, type);
                        } catch (Exception e) {
                            LogUtils.error("PublishMeetingFragment", "at fromJson error", e);
                        }
                        selectedPersons = ms;

                        // The empty check comes before the select-all check, so an empty list
                        // leaves the row blank even when select_all was returned.
                        if (selectedPersons == null || selectedPersons.isEmpty()) {
                            targetView = personValue;
                            value = "";
                        } else if (selectAllPersons) {
                            targetView = personValue;
                            value = getString(R.string.publish_notice_members_all);
                            selectAllPersons = true;
                        } else {
                            targetView = personValue;
                            value = getString(R.string.publish_notice_members_fmt, selectedPersons.size());
                        }
                        break;
                    }


                    // Only an intent with data updates the settings; the item list changes only
                    // when a non-empty JSON extra is present, and an unparseable list becomes
                    // empty.
                    case REQUEST_CODE_METTING_EDIT:

                        if (data != null) {
                            String json = data.getStringExtra("json");
                            if(StringUtils.isNotEmpty(json)){
                                meetingItems = Utility.parseJsonList(json, CategoryResp.Category.class);
                                if (meetingItems == null) {
                                    meetingItems = new ArrayList<>();
                                }
                            }

                            // The other settings are always overwritten from the extras, so a
                            // missing extra clears its value; check_in_early falls back to 0.5.
                            location = data.getParcelableExtra("DATA_METTING_LOCATION");
                            effectiveRange = data.getStringExtra("DATA_EFFECTIVE_RANGE");
                            allowNonuser = data.getStringExtra("DATA_SUPPORT_OUTSIDE_PERSON_SIGN");
                            scanSign = data.getBooleanExtra("DATA_SCAN_SIGN",false);
                            checkInEarly = data.getDoubleExtra("check_in_early",0.5);

                            // setSendTimeEnabled stores scanSign again and updates the settings
                            // label.
                            setSendTimeEnabled(scanSign);

                        }


                        return;

                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                }
                // Reached only from the member and person cases, which both set targetView and
                // value before breaking out.
                targetView.setText(value);

                return;
            default:
                break;
        }
        // Non-OK results fall through to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_time_item) {
            // Each row below does nothing when restoreDraft() returns true.
            if (restoreDraft()) {
                return;
            }

            isSettingStart = true;
            Date defaultDate = startDate;
            if (defaultDate == null) {
                defaultDate = new Date();
            }
            datePicker.setTitleText(getString(R.string.meeting_start_time));
            datePicker.setDate(defaultDate);
            datePicker.show();
        } else if (id == R.id.end_time_item) {
            if (restoreDraft()) {
                return;
            }

            isSettingStart = false;
            // The end picker opens only after a start exists, at the current end if set or else at
            // the start.
            Date defaultDate = startDate;
            if (defaultDate == null) {
                showShortToastResAlt(R.string.meeting_start_time_toast);
                return;
            }

            if (endDate != null) {
                defaultDate = endDate;
            }

            datePicker.setTitleText(getString(R.string.meeting_end_time));
            datePicker.setDate(defaultDate);
            datePicker.show();
        } else if (id == R.id.address_time_item) {
            if (restoreDraft()) {
                return;
            }
            // The address screen is opened only with a valid time range, because the start and end
            // in server format are passed to it.
            if (startDate == null) {
                showShortToastResAlt(R.string.meeting_start_time_toast);
                return;
            }

            if (endDate == null) {
                showShortToastResAlt(R.string.meeting_end_time_toast);
                return;
            }

            if (endDate.before(startDate)) {
                showShortToastResAlt(R.string.meeting_end_before_start_toast);
                return;
            }
            // The result comes back as JSON under REQUEST_CODE_ADDRESS.
            startActivityForResult(NormalActivity.createMeetingAddressIntent(getActivity(), getGroupNumber(),
                    DateUtils.formatServerTime(getActivity(),startDate),
                    DateUtils.formatServerTime(getActivity(), endDate)),
                    REQUEST_CODE_ADDRESS);
        } else if (id == R.id.person_item) {
            if (restoreDraft()) {
                return;
            }
            ArrayList<String> ids;
            // Member ids are deduplicated so the picker gets each id once; an empty selection
            // passes null.
            if (selectedPersons == null || selectedPersons.isEmpty()) {
                ids = null;
            } else {
                ids = new ArrayList<>();
                for (GroupRelationInfo m : selectedPersons) {
                    String id_ = m.getMemberId();
                    if (!ids.contains(id_)) {
                        ids.add(id_);
                    }
                }
            }
            // Person selection passes the group accessors and the current select-all flag.
            Intent intent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), true, ids, null);
            GroupMembers.setSelectAll(intent, selectAllPersons);
            startActivityForResult(intent, REQUEST_CODE_PERSON);
        } else if (id == R.id.member_item) {
            if (restoreDraft()) {
                return;
            }
            ArrayList<String> ids;
            // Same deduplication for meeting members, with member type 6 and its own title and
            // select-all flag.
            if (selectedMembers == null || selectedMembers.isEmpty()) {
                ids = null;
            } else {
                ids = new ArrayList<>();
                for (GroupRelationInfo m : selectedMembers) {
                    String memberId = m.getMemberId();
                    if (!ids.contains(memberId)) {
                        ids.add(memberId);
                    }
                }
            }
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, true, ids, null);
            GroupMembers.setMemberType(intent, 6);
            GroupMembers.setSelectAll(intent, selectAllMembers);
            GroupMembers.setTitleText(intent, getString(R.string.meeting_member));
            startActivityForResult(intent, REQUEST_CODE_MEMBER);
        } else if(id == R.id.meeting_setting){

            Intent intent = SelectMeetingMessageFragment.newIntent(getActivity());
            // The current items go to the settings screen as JSON only when restoreDraft() returns
            // true; the other settings are always passed.
            if (restoreDraft()) {
                intent.putExtra("json", JsonUtils.getGson().toJson(meetingItems));
            }
            // location is passed as a Parcelable, so Location must implement Parcelable for this
            // cast to succeed.
            intent.putExtra("DATA_METTING_LOCATION", (Parcelable) location);
            intent.putExtra("DATA_EFFECTIVE_RANGE",effectiveRange);
            intent.putExtra("DATA_SCAN_SIGN",scanSign);
            intent.putExtra("DATA_SUPPORT_OUTSIDE_PERSON_SIGN",allowNonuser);
            intent.putExtra("check_in_early",checkInEarly);


            startActivityForResult(intent, REQUEST_CODE_METTING_EDIT);

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCancel() {
        // Closing the picker discards the picked date; startDate and endDate are left as they
        // were.
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onPickerShow(int step) {
        super.onPickerShow(step);
        // The picker is refreshed each time it appears, after the base class handling.
        datePicker.refresh();
    }

    /**
     * Asks whether to keep an end more than a week after the start; cancel leaves the picker open
     * with nothing stored.
     */
    private void showWeekLimitDialog(final Date date0) {
        final LoadingDialog ld = UIAction.createDialog(getActivity());
        ld.setMessageRes(R.string.meeting_start_end_pass_week);
        ld.setMessageGravity(Gravity.CENTER);
        ld.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.meeting_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Continue stores the end exactly as the normal end branch of onConfirm would.
        ld.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.meeting_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                datePicker.hide();
                endDate = date0;
                endTimeValue.setText(DateUtils.formatDisplayTime(getActivity(),endDate.getTime()));
            }
        });
        ld.show();
    }

    /**
     * Stores the flag and updates the settings label; settingValue must already be set, which
     * happens in onViewCreated.
     */
    public void setSendTimeEnabled(boolean enabled) {
        this.scanSign = enabled;
        // The label shows the enabled text when scan sign-in is on and the disabled text
        // otherwise.
        settingValue.setText(scanSign ? R.string.start_up : R.string.publish_homework_send_time_disabled);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View divider = view.findViewById(R.id.input_line);
        UIAction.setBackgroundRes(divider, R.drawable.bg_input_line_divider);

        // Every view field is looked up here, and the click handlers and onConfirm depend on them,
        // so they must not run before this method.
        titleEdit = (EditText) view.findViewById(R.id.meeting_title);
        titleEdit.setHint(R.string.meeting_name);

        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.content);
        // Each block below wires one row to onClick, stores its value TextView and sets its title
        // and hint.
        addSignatureItem(contentLayout, 1);

        {
            View item = view.findViewById(R.id.member_item);
            item.setOnClickListener(this);
            UIAction.setItemTitle(item, R.string.meeting_member);
            memberValue = (TextView) item.findViewById(R.id.value);
            UIAction.setItemHint(item, R.string.hint_should);//must
        }

        {
            View item = view.findViewById(R.id.start_time_item);
            item.setOnClickListener(this);
            UIAction.setItemTitle(item, R.string.meeting_start_time);
            startTimeValue = (TextView) item.findViewById(R.id.value);
            UIAction.setItemHint(item, R.string.hint_should);//must
        }

        {
            View item = view.findViewById(R.id.end_time_item);
            item.setOnClickListener(this);
            UIAction.setItemTitle(item, R.string.meeting_end_time);
            endTimeValue = (TextView) item.findViewById(R.id.value);
            UIAction.setItemHint(item, R.string.hint_should);//must
        }

        {
            View item = view.findViewById(R.id.address_time_item);
            item.setOnClickListener(this);
            UIAction.setItemTitle(item, R.string.meeting_address);
            addressValue = (TextView) item.findViewById(R.id.value);
            UIAction.setItemHint(item, R.string.hint_should);//must
        }

        {
            View item = view.findViewById(R.id.person_item);
            item.setOnClickListener(this);
            // The person row is hidden, so its click handler cannot be reached through this
            // layout.
            item.setVisibility(View.GONE);
            UIAction.setItemTitle(item, R.string.meeting_person_title);
            personValue = (TextView) item.findViewById(R.id.value);
            personValue.setText(R.string.publish_notice_members_all);
        }

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        // This fragment listens to the picker, so confirm and cancel arrive at onConfirm and
        // onCancel.
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(true);

        settingValue = UIAction.setupSettingItem(view, R.id.meeting_setting, R.string.meeting_setting, this, false);
        // Scan sign-in starts off; onMessageReady or the settings result can switch it on later.
        setSendTimeEnabled(false);
    }
}
