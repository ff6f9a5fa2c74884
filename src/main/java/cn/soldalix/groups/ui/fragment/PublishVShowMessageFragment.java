/*
 * Builds and sends a show message that records one chosen student, one category, an optional place
 * and a duration picked from eight fixed minute steps. onCreate reads the user's member type and
 * an optional category from the arguments, and onViewCreated binds the pickers. onActivityCreated
 * then restores the last category and student saved in UserPreferences and asks the server for the
 * group's people. Picker screens report back through onActivityResult and server lists arrive in
 * dispatchResponse; both update the shared student, categoryInfo and position fields and save them
 * again. buildMessage reads those fields, with timeIndex, to fill the outgoing Message.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ext.api.request.ClassRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationList;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishTemplateFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布秀一秀消息的界面
 */
@FragmentName("PublishVShowMessageFragment")
public class PublishVShowMessageFragment extends PublishTemplateFragment {
    private ImageView categoryImage;
    private TextView categoryValue;

    private TextView studentValue;

    private View positionItem;
    private TextView positionValue;

    /**
     * Filled in onViewCreated in timeMinutes order; timeLines gets seven entries against eight
     * texts and icons, and updateTimeSelection marks line k only when node k+1 is also selected.
     */
    private ArrayList<TextView> timeTexts;
    private ArrayList<ImageView> timeIcons;
    private ArrayList<ImageView> timeLines;
    /**
     * Durations offered, in minutes; timeIndex points into this array and into timeValues, and its
     * default of 0 means 15 minutes until a click or onMessageReady changes it.
     */
    private int[] timeMinutes = new int[] {15, 30, 45, 60, 90, 120, 150, 180};
    /**
     * Loaded from a string array resource in onViewCreated; only the entry at timeIndex is ever
     * read.
     */
    private String[] timeValues;
    private int timeIndex;
    /**
     * Member type of the current user in this group, read in onCreate before the view exists; "4"
     * and "3" each select different student handling in onViewCreated, onClick and
     * loadGroupRelations.
     */
    private String userType;
    /**
     * Set when a location result arrives and cleared again in onResume.
     */
    private boolean locationSelected;
    private GroupRelationInfo student;
    private CategoryResp.Category categoryInfo;
    private Position position;
    /**
     * Plan name cached by getTitle and passed to the category picker in onClick.
     */
    private String categoryTitle;

    private void updateTimeSelection() {
        int i = 0;
        for (TextView view : timeTexts) {
            // timeValues[i] is evaluated only when i equals timeIndex, so the other labels are
            // blanked without reading the array.
            view.setText(i == timeIndex ? timeValues[i] : "");
            i ++;
        }

        i = 0;
        for (ImageView view : timeIcons) {
            if (i <= timeIndex) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
            i++;
        }

        i = 0;
        for (ImageView view : timeLines) {
            if (i <= (timeIndex - 1)) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
            i++;
        }
    }
    @Override
    protected int getEmptyErrorResId() {
        return R.string.v_show_tip;
    }

    @Override
    protected int getHintResId() {
        return R.string.v_show_tip;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_v_show_message;
    }

    /**
     * Prefers the chosen category's name. Otherwise it looks up the plan stored for this user and
     * message type and caches its name in categoryTitle, which onClick later passes to the
     * category picker. With neither, the parent title is used.
     */
    @Override
    protected String getTitle() {
        if (categoryInfo != null) {
            return getString(R.string.v_show_title_fmt, categoryInfo.getName());
        }

        ContentHelper.PlanInfo plan = ContentHelper.PlanInfo.query(getActivity(), getUserId(), getMessageType());
        if (plan != null) {
            categoryTitle = plan.getName();
            return getString(R.string.v_show_title_fmt, plan.getName());
        }
        return super.getTitle();
    }

    @Override
    protected boolean hasContent() {
        // A form with only picker choices and no text still counts as having content.
        return categoryInfo != null || student != null || position != null || super.hasContent();
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    /**
     * With checkParamters true, a student and then a category must be chosen; otherwise a toast
     * asks for the missing one and null is returned before the parent builds anything. The
     * parent's message is then extended with the position as a one-element list, minutes from
     * timeMinutes[timeIndex], the student's user id as JSON ext data, and the category id and
     * name. With checkParamters false, missing choices are simply left unset.
     */
    @Override
    protected Message buildMessage(boolean checkParamters) {

        if (checkParamters) {
            if (student == null) {
                showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.v_show_student));
                return null;
            }

            if (categoryInfo == null) {
                showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.v_show_item));
                return null;
            }
        }
        Message message = super.buildMessage(checkParamters);
        if (message == null) {
            return null;
        }
        if (position != null) {
            List<Position> positions = new ArrayList<Position>();
            positions.add(position);
            message.setPositions(positions);
        }

        // Always set, because timeIndex only ever holds 0 to 7; for example timeIndex 4 sends 90.
        message.setMinutes(timeMinutes[timeIndex]);
        if (student != null) {
            MessageContent content = new MessageContent();
            content.setUserId(student.getUserId());
            message.setExtData(content.toJson());
        }
        if (categoryInfo != null) {
            message.setCategoryId(categoryInfo.getId());
            message.setCategoryName(categoryInfo.getName());
        }
        return message;
    }

    /**
     * Restores the time strip from a message's minutes by finding the matching entry in
     * timeMinutes. A null or unmatched value, such as 20, leaves timeIndex and the strip as they
     * were. Each int is boxed, so equals compares values.
     */
    @Override
    protected void onMessageReady(@NonNull Message message) {
        Integer minute = message.getMinutes();
        if (minute == null) {
            return;
        }

        for (int i = 0; i < timeMinutes.length; i++) {
            Integer min = timeMinutes[i];
            if (minute.equals(min)) {
                timeIndex = i;
                updateTimeSelection();
                return;
            }
        }
    }

    /**
     * Restores the last category saved for this user, group number and message type, then the
     * student saved under that category's id. With no saved category it returns at once, so no
     * student is restored and no member list is requested. For member type "4", a missing saved
     * student is replaced by the user's own member record, which is saved for next time. If that
     * record is missing the screen closes. Other types request the member list, and
     * dispatchResponse fills the student from the answer.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId();
        CategoryResp.Category category = UserPreferences.getCategory(getActivity(), userId, getGroupNumber(), getMessageType());
        if (category == null) {
            return;
        }
        // A saved category replaces any category that onCreate read from the arguments.
        categoryInfo = category;
        String value = category.getValue();
        ImageLoader2.displayImage(categoryImage, value);
        categoryValue.setText(StringUtils.nullToEmpty(category.getName()));

        GroupRelationList list = UserPreferences.getPersonInfo(getActivity(), userId,
                groupNumber, getMessageType(), "to",
                String.valueOf(category.getId()));
        if (list == null) {
            if ("4".equals(userType)) {
                ContentHelper.GroupMember member = ContentHelper.GroupMember.query(getActivity(),
                        groupNumber, userId, userId);
                if (member == null) {
                    closeSelf();
                    return;
                }
                list = new GroupRelationList();
                GroupRelationInfo info = new GroupRelationInfo();
                info.setUserId(member.getUserId());
                info.setName(member.getName());
                info.setAvatar(member.getAvatar());
                info.setUserType(member.getUserType());
                List<GroupRelationInfo> relationInfos = new ArrayList<GroupRelationInfo>();
                relationInfos.add(info);
                list.setRelations(relationInfos);
                UserPreferences.setPersonInfo(getActivity(), userId,
                        groupNumber, getMessageType(), "to",
                        String.valueOf(category.getId()), list);
            } else {
                loadGroupRelations();
            }
        }

        if (list != null) {
            List<GroupRelationInfo> gris = list.getRelations();
            if (gris != null && !gris.isEmpty()) {
                // Only the first saved relation becomes the student.
                GroupRelationInfo info = gris.get(0);
                student = info;
                studentValue.setText(StringUtils.nullToEmpty(info.getName()));
            }
        }
        // The member list is requested here so dispatchResponse can refresh the restored student's
        // details; for type "4" loadGroupRelations returns without a request.
        loadGroupRelations();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving after the fragment is detached are dropped. Results for other request
        // codes, and any result that is not RESULT_OK, go to the parent.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 选择类别
                case 306:
                    if (data == null) {
                        return;
                    }
                    // The category picker returns the category as JSON in the "text" extra. It is
                    // shown and saved per user, group and message type so onActivityCreated can
                    // restore it; the current student is kept as it is.
                    String sc = data.getStringExtra("text");
                    if (StringUtils.isEmpty(sc)) {
                        return;
                    }
                    CategoryResp.Category category = CategoryResp.Category.fromJson(sc);
                    if (category == null) {
                        return;
                    }
                    final String value = category.getValue();
                    ImageLoader2.displayImage(categoryImage, value);
                    categoryValue.setText(StringUtils.nullToEmpty(category.getName()));
                    categoryInfo = category;
                    UserPreferences.setCategory(getActivity(), getUserId(), getGroupNumber(), getMessageType(), category);
                    break;
                // 选择位置
                case 32769:
                    locationSelected = true;
                    if (data != null) {
                        // Missing coordinates default to 0.0. An existing Position is reused so a
                        // later pick overwrites it, and the position row, hidden since
                        // onViewCreated, is shown.
                        double x = data.getDoubleExtra("longitude", 0.0);
                        double y = data.getDoubleExtra("latitude", 0.0);
                        String location = data.getStringExtra("address");
                        positionValue.setText(StringUtils.nullToEmpty(location));

                        if (position == null) {
                            position = new Position();
                        }
                        position.setLongitude(String.valueOf(x));
                        position.setLatitude(String.valueOf(y));
                        position.setName(location);
                        positionItem.setVisibility(View.VISIBLE);
                    }
                    break;
                // 选择学生
                case 305:
                    if (data == null) {
                        return;
                    }
                    // The chosen student is saved as a one-entry list under the current category
                    // id, or under an empty id when no category or id is set. JSON that fails to
                    // parse clears the label and saves an empty list.
                    sc = data.getStringExtra("text");
                    if (StringUtils.isEmpty(sc)) {
                        return;
                    }
                    student = GroupRelationInfo.fromJson(sc);
                    if (student == null) {
                        studentValue.setText("");
                    } else {
                        studentValue.setText(StringUtils.nullToEmpty(student.getName()));
                    }
                    List<GroupRelationInfo> relationInfos = new ArrayList<GroupRelationInfo>();
                    if (student != null) {
                        relationInfos.add(student);
                    }
                    GroupRelationList list = new GroupRelationList();
                    list.setRelations(relationInfos);
                    UserPreferences.setPersonInfo(getActivity(), getUserId(), groupNumber, getMessageType(), "to",
                            categoryInfo == null ? "" : (categoryInfo.getId() == null ? "" : String.valueOf(categoryInfo.getId())), list);

                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The eight time items map to indices 0 to 7 of timeMinutes and leave intent null, so only
        // the strip is redrawn. Picker rows build an intent with the request code that
        // onActivityResult matches: 306 for category, 305 for student, 32769 for location. Any
        // other view goes to the parent and returns before the redraw.
        int id = v.getId();
        Intent intent = null;
        int requestCode = 0;
        if (id == R.id.min_15_item) {
            timeIndex = 0;
        } else if (id == R.id.min_30_item) {
            timeIndex = 1;
        } else if (id == R.id.min_45_item) {
            timeIndex = 2;
        } else if (id == R.id.min_1h_item) {
            timeIndex = 3;
        } else if (id == R.id.min_90_item) {
            timeIndex = 4;
        } else if (id == R.id.min_2h_item) {
            timeIndex = 5;
        } else if (id == R.id.min_150_item) {
            timeIndex = 6;
        } else if (id == R.id.min_3h_item) {
            timeIndex = 7;
        } else if (id == R.id.category_type_view) {
            intent = NormalActivity.createSelectCategoryIntent(getActivity(), groupNumber, getMessageType(),
                    "78", categoryTitle);
            requestCode = 306;
        } else if (id == R.id.student_item) {
            // The current student is passed as the preselected id; member type "3" opens the
            // member list in select mode 4, every other type in mode 13.
            ArrayList<String> selectedIds = null;
            if (student != null) {
                selectedIds = new ArrayList<String>();
                selectedIds.add(String.valueOf(student.getUserId()));
            }
            intent = GroupMembers.createIntent(getActivity(), getGroupId(),
                    getGroupNumber(), getGroupName(), false, null, selectedIds);
            if ("3".equals(userType)) {
                GroupMembers.setSelectMode(intent, 4);
            } else {
                GroupMembers.setSelectMode(intent, 13);
            }
            requestCode = 305;
        } else if (id == R.id.position_item || id == R.id.location) {
            intent = BaseSearchLocation.createIntent(getActivity());
            intent.putExtra("title", getString(R.string.v_show_position));
            requestCode = 32769;
        } else {
            super.onClick(v);
            return;
        }
        if (intent != null) {
            startActivityForResult(intent, requestCode);
        } else {
            updateTimeSelection();
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        // Requests 283 and 2054 both carry a GroupResp with a member list; a null response, a code
        // other than 1 or an empty list is ignored.
        switch (response.getRequestInfo().getRequestId()) {
            case 283:
            case 2054: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }
                List<GroupRelationInfo> relationInfos = resp.getRelationInfos();
                if (relationInfos == null || relationInfos.isEmpty()) {
                    return;
                }
                // An existing student is swapped for the server's entry with the same user id, so
                // the name and other details are refreshed. When there is no match the old one is
                // kept, and with no student the first entry is picked. student.getUserId() must
                // not be null here, since equals is called on it.
                if (student != null) {
                    for (GroupRelationInfo info : relationInfos) {
                        if (student.getUserId().equals(info.getUserId())) {
                            student = info;
                            break;
                        }
                    }
                } else {
                    student = relationInfos.get(0);
                }
                GroupRelationInfo info = student;
                if (info == null) {
                    return;
                }
                studentValue.setText(StringUtils.nullToEmpty(info.getName()));
                // The result is shown and saved under the current category id, the same way a
                // manual pick in onActivityResult is saved.
                GroupRelationList list = new GroupRelationList();
                List<GroupRelationInfo> relations = new ArrayList<GroupRelationInfo>();
                relations.add(student);
                list.setRelations(relations);
                UserPreferences.setPersonInfo(getActivity(), getUserId(), getGroupNumber(), getMessageType(), "to",
                        categoryInfo == null ? "" : (categoryInfo.getId() == null ? "" : String.valueOf(categoryInfo.getId())), list);
                break;
            }

            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    protected void applyRecipientInfo(Message message) {
        if (message == null) {
            return;
        }

        // With both student and category set, the receiver is shown under the student's name, with
        // the category's value as avatar, the same value loaded as the category image. Otherwise
        // the parent decides.
        if (student != null && categoryInfo != null) {
            message.setReceiverName(student.getName());
            message.setReceiverAvatar(categoryInfo.getValue());
        } else {
            super.applyRecipientInfo(message);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An argument "json" preselects a category, and a non-empty value that fails to parse
        // closes the screen. getArguments must not return null here. userType is read now because
        // onViewCreated and loadGroupRelations depend on it.
        Bundle args = getArguments();
        if (args.containsKey("json")) {
            String json = args.getString("json");
            if (!StringUtils.isEmpty(json)) {
                CategoryResp.Category category = CategoryResp.Category.fromJson(json);
                if (category == null) {
                    closeSelf();
                    return;
                }
                categoryInfo = category;
            }
        }

        String userId = getUserId();
        userType = ContentHelper.GroupMember.queryUserType(getActivity(),
                groupNumber, userId, userId);
    }

    /**
     * Asks the server for candidate students, answered in dispatchResponse through a weak
     * listener. Type "4" makes no request, since onActivityCreated uses the user's own record.
     * Type "3" asks for the child list, and other types ask for group members with the filter "4".
     */
    private void loadGroupRelations() {
        if ("4".equals(userType)) {
            return;
        }
        ensureHandler();
        if ("3".equals(userType)) {
            new GroupManager(getActivity()).getChildList(
                    getUserId(), groupNumber, "group_child", false, 0L, new WeakRefResponseListener(this));
        } else {
            ClassRequest request = new ClassRequest(getActivity().getApplicationContext());
            request.requestMembers(groupNumber, "4", messageType, 0L, getUserId(), new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (locationSelected) {
            locationSelected = false;
        }
    }

    /**
     * For member type "4" the student row gets no click listener and its arrow is hidden, because
     * onActivityCreated fixes the student to the user. The position row starts hidden and appears
     * once a location is picked. The location button is shown, and the at, visual range and record
     * controls are hidden. The time lists are filled in timeMinutes order before the first redraw.
     */
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!"4".equals(userType)) {
            view.findViewById(R.id.student_item).setOnClickListener(this);
        } else {
            view.findViewById(R.id.student_item).findViewById(R.id.arrow).setVisibility(View.GONE);
        }
        studentValue = (TextView) view.findViewById(R.id.show_student_value);

        view.findViewById(R.id.category_type_view).setOnClickListener(this);
        categoryImage = (ImageView) view.findViewById(R.id.category_img);

        positionItem = view.findViewById(R.id.position_item);
        positionItem.setOnClickListener(this);
        positionItem.setVisibility(View.GONE);
        positionValue = (TextView) view.findViewById(R.id.position_value);

        categoryValue = (TextView) view.findViewById(R.id.category_value);

        timeTexts = new ArrayList<TextView>();
        timeIcons = new ArrayList<ImageView>();
        timeLines = new ArrayList<ImageView>();

        timeTexts.add((TextView) view.findViewById(R.id.min_15_text));
        timeTexts.add((TextView) view.findViewById(R.id.min_30_text));
        timeTexts.add((TextView) view.findViewById(R.id.min_45_text));
        timeTexts.add((TextView) view.findViewById(R.id.min_1h_text));
        timeTexts.add((TextView) view.findViewById(R.id.min_90_text));
        timeTexts.add((TextView) view.findViewById(R.id.min_2h_text));
        timeTexts.add((TextView) view.findViewById(R.id.min_150_text));
        timeTexts.add((TextView) view.findViewById(R.id.min_3h_text));

        timeIcons.add((ImageView) view.findViewById(R.id.min_15_img));
        timeIcons.add((ImageView) view.findViewById(R.id.min_30_img));
        timeIcons.add((ImageView) view.findViewById(R.id.min_45_img));
        timeIcons.add((ImageView) view.findViewById(R.id.min_1h_img));
        timeIcons.add((ImageView) view.findViewById(R.id.min_90_img));
        timeIcons.add((ImageView) view.findViewById(R.id.min_2h_img));
        timeIcons.add((ImageView) view.findViewById(R.id.min_150_img));
        timeIcons.add((ImageView) view.findViewById(R.id.min_3h_img));

        timeLines.add((ImageView) view.findViewById(R.id.min_15_line));
        timeLines.add((ImageView) view.findViewById(R.id.min_30_line));
        timeLines.add((ImageView) view.findViewById(R.id.min_45_line));
        timeLines.add((ImageView) view.findViewById(R.id.min_1h_line));
        timeLines.add((ImageView) view.findViewById(R.id.min_90_line));
        timeLines.add((ImageView) view.findViewById(R.id.min_2h_line));
        timeLines.add((ImageView) view.findViewById(R.id.min_150_line));

        view.findViewById(R.id.min_15_item).setOnClickListener(this);
        view.findViewById(R.id.min_30_item).setOnClickListener(this);
        view.findViewById(R.id.min_45_item).setOnClickListener(this);
        view.findViewById(R.id.min_1h_item).setOnClickListener(this);
        view.findViewById(R.id.min_90_item).setOnClickListener(this);
        view.findViewById(R.id.min_2h_item).setOnClickListener(this);
        view.findViewById(R.id.min_150_item).setOnClickListener(this);
        view.findViewById(R.id.min_3h_item).setOnClickListener(this);

        view.findViewById(R.id.location).setVisibility(View.VISIBLE);
        view.findViewById(R.id.location).setOnClickListener(this);

        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        // timeValues must be loaded before updateTimeSelection reads it.
        timeValues = getResources().getStringArray(R.array.show_time_values);
        updateTimeSelection();
    }
}
