/*
 * Shows and edits one group member's card header. `initialize` stores the ids and host fragment,
 * then rebuilds the views from local `ContentHelper` rows in `refreshPersonInfo` and requests
 * fresh member data over the network. The viewer either gets a read-only layout (`infoItem`) or an
 * editable one (`myItemView`), chosen from whether they are the person, a manager, or linked to
 * the person, and from the person's role type. Edits to birthday, mobile visibility and avatar go
 * out through `ClassRequest.modifyMemberInfo`. Network replies and content-change notices both
 * reach the UI thread through one `Handler`. `release` must be called to drop the observer,
 * receiver, menu and avatar picker.
 */
package cn.soldalix.groups.ui.view;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.ext.api.request.ClassRequest;
import cn.soldalix.groups.school.data.MemberInfo;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.UserState;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.MyCourseList;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.AddParentFragment;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;
import cn.soldalix.groups.ui.fragment.EditNameFragment;
import cn.soldalix.groups.ui.fragment.EditStudentNumberFragment;
import cn.soldalix.groups.ui.fragment.SelectPostionCategoryFragment;
import cn.soldalix.groups.ui.fragment.TimeTableEditFragment;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AvatarPicker;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.MessageObserver;
import cn.soldalix.groups.utils.PhoneUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One instance acts as click, network, handler, picker, action-menu, parent-list and avatar
 * listener at once. All the callbacks share the ids, relation rows and pickers held in the fields
 * below, so they see each other's latest values.
 */
public class PersonCardHeaderView extends DetectKeyboardRelativeLayout
        implements View.OnClickListener, Response.ResponseListener, Handler.Callback,
        PickerBase.PickerListener, ActionMenu.ActionMenuListener, ParentView.ParentListener,
        AvatarPicker.AvatarPickListener, AvatarPicker.AvatarUploadListener {
    /**
     * Id of the member whose card is shown. Comparing it with `userId` decides whether the viewer
     * is looking at their own card.
     */
    private String personId;
    /**
     * Id of the viewer. It is passed as the owner to every local query and network request in this
     * view.
     */
    private String userId;
    private String groupId;
    /**
     * Passed through unchanged to edit intents and `modifyMemberInfo`. The value "13" also shows
     * the course score row, and `CardTypeUtil.isExcluded` uses it to skip `updatePermissionViews`.
     */
    private String sourceType;
    /**
     * The person's row, re-queried on each refresh. When it is null the whole header is hidden,
     * and most click branches return early.
     */
    private ContentHelper.GroupMember personRelation;
    /**
     * The viewer's own row in the group. Its state feeds `relationState` and so `canEdit`.
     */
    private ContentHelper.GroupMember viewerRelation;

    private View rootView;
    private View infoItem;
    private PrefItemView userAvatarItem;
    private ImageView avatarImage;
    private View mobileLayout;
    private TextView mobileText;
    private View teacherCourseView;
    private TextView teacherCourseText;
    private View studentBirthdayLayout;
    private TextView studentBirthdayText;
    private View studentNoLayout;
    private TextView studentNoText;
    private LinearLayout childView;
    private ParentView parentView;
    private View qrCodeView;//联系人二维码

    private View myItemView;
    private TextView nickNameKey;
    private TextView nickNameText;
    private PrefItemView nickNameLayout;
    private View myMobileLayout;
    private TextView myMobileText;
    private View myTeacherCourseLayout;
    private TextView myTeacherCourseText;
    private TextView birthdayText;
    private LinearLayout myChildView;
    private ParentView myParentView;

    private View myPositionView;
    private TextView myPositionText;
    private ImageView myPositionArrow;

    private View mobileOnLayout;
    private CheckBox mobileOnCheck;
    private String avatarUrl;
    private AvatarPicker avatarPicker;

    private View studentNumberLayout;
    private TextView studentNumberText;
    private View studentNumberArrow;
    private View birthdayLayout;
    /**
     * Created with the `Looper` of the constructing thread. It carries network responses (`what`
     * 0) and content-change notices (`what` 0x01) into `handleMessage`.
     */
    private Handler handler = new Handler(this);

    private MembersReceiver membersReceiver;
    private MessageObserver contentObserver;
    private ActionMenu actionMenu;
    /**
     * Number chosen in `showPhoneMenu`. The call, SMS, copy and timetable actions read it later.
     */
    private String selectedPhone;

    /**
     * Filled only when the person's role is "2", from the m_teach_course settings. Its values are
     * joined for display and its object ids are sent to the course editor.
     */
    private ArrayList<ContentHelper.GroupSetting> teacherCourses;
    /**
     * Built only for role "3", and only when `getChildsRelations` returns rows. It is a fresh list
     * copied from the query result.
     */
    private ArrayList<ContentHelper.GroupMember> childRelations;

    protected DatePickerBase datePicker;
    /**
     * Row whose birthday the date picker is editing. It is taken from the clicked view's tag, and
     * `onConfirm` needs it to be non-null.
     */
    private ContentHelper.GroupMember selectedRelation;
    /**
     * m_show_mobile settings for the person. Only the last entry is used: it sets the switch state
     * and supplies the id sent back when the switch is toggled.
     */
    private ArrayList<ContentHelper.GroupSetting> mobileShowItems;
    private Context context;

    private View spaceLayout;
    private View recordLayout;
    private View growRecordLayout;

    private View medalLayout;
    private View studentGrowRecordLayout;
    private View studentRecordLayout;
    private View studentSpaceLayout;
    private View studentMedalLayout;
    private View honorLayout;  //荣誉
    private View studentHonorLayout;
    private View physicalDevelopLayout;//体魄
    private View studentPhysicalDevelopLayout;

    private View positionView;
    private TextView positionText;
    private ImageView positionArrow;
    private View studentNoArrow;

    private LinearLayout addParentLayout;//添加家长的布局
    private LinearLayout positionLayout;
    private TextView positionValueText;
    private View positionLayoutArrow;
    private BaseResponseFragment hostFragment;
    /**
     * Recomputed on every refresh. It controls whether the nickname row is clickable.
     */
    private boolean canEdit = false;
    private String personName;
    private String qrCodeValue;
    private boolean isManager;
    /**
     * The viewer's row state, or `UserInfo`'s global state when the viewer has no row. The value
     * "1" grants edit, and "2" grants data-change permission.
     */
    private String relationState;
    private RelationListener relationCallback;
    private UserStateListener statusListener;
    private String roleType;
    /**
     * Set by `release`. `handleResponse` drops any response that arrives after that.
     */
    private boolean released;
    /**
     * Created on the first position-row click and filled from `selectedDuties` before the selector
     * opens. It is cleared in the result callback so ids are not appended twice.
     */
    private ArrayList<String> selectedIds;
    /**
     * The m_user_duty settings last loaded by `loadDutyNames`. Their object ids become
     * `selectedIds`.
     */
    private List<ContentHelper.GroupSetting> selectedDuties;

    public PersonCardHeaderView(Context context) {
        super(context);
        this.context = context;
    }

    public PersonCardHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PersonCardHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public PersonCardHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Caches every child view, wires click handlers and hides optional rows. It must run before
     * `initialize`, because `refreshPersonInfo` writes to these fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        rootView = findViewById(R.id.root_view);
        infoItem = findViewById(R.id.info_item);
        userAvatarItem = (PrefItemView) findViewById(R.id.user_avatar);
        avatarImage = (ImageView) findViewById(R.id.avatar);
        avatarImage.setOnClickListener(this);
        // The avatar image becomes the value view of the avatar row. Its arrow stays hidden until
        // the editable path of `refreshPersonInfo` turns it on.
        userAvatarItem.setValueView(avatarImage);
        userAvatarItem.setArrowVisible(false);
        mobileLayout = findViewById(R.id.mobile_layout);
        mobileLayout.setOnClickListener(this);
        mobileLayout.setVisibility(GONE);
        mobileText = (TextView) findViewById(R.id.mobile);
        teacherCourseView = findViewById(R.id.teacher_course_view);
        teacherCourseText = (TextView) findViewById(R.id.teacher_course);
        studentBirthdayLayout = findViewById(R.id.student_birthday_layout);
        studentBirthdayLayout.setVisibility(GONE);
        studentBirthdayText = (TextView) findViewById(R.id.student_birthday);
        studentNoLayout = findViewById(R.id.student_no_layout);
        studentNoLayout.setVisibility(GONE);
        // The arrow is looked up inside the student number row itself, so `hideStudentNumberViews`
        // can hide it without touching other rows.
        studentNoArrow = studentNoLayout.findViewById(R.id.arrow);
        studentNoText = (TextView) findViewById(R.id.student_no);
        childView = (LinearLayout) findViewById(R.id.child_view);
        parentView = (ParentView) findViewById(R.id.parent_view);

        myItemView = findViewById(R.id.my_item_view);
        nickNameKey = (TextView) findViewById(R.id.nick_name_key);
        nickNameText = (TextView) findViewById(R.id.nick_name);
        nickNameLayout = (PrefItemView) findViewById(R.id.nick_name_layout);
        nickNameLayout.setValueView(nickNameText);

        mobileOnLayout = findViewById(R.id.mobile_on_layout);
        TextView mobileOnKey = (TextView) findViewById(R.id.mobile_on_key);
        mobileOnCheck = (CheckBox) findViewById(R.id.mobile_on);
        mobileOnCheck.setOnClickListener(this);

        myMobileLayout = findViewById(R.id.my_mobile_layout);
        myMobileLayout.setOnClickListener(this);
        myMobileText = (TextView) findViewById(R.id.my_mobile);
        myTeacherCourseLayout = findViewById(R.id.my_teacher_course_layout);
        // The same view as `myTeacherCourseLayout`, looked up again only to attach the click
        // listener.
        findViewById(R.id.my_teacher_course_layout).setOnClickListener(this);

        studentNumberLayout = findViewById(R.id.student_number_layout);
        studentNumberText = (TextView) findViewById(R.id.student_number);
        studentNumberArrow = studentNumberLayout.findViewById(R.id.class_info_arrow);
        studentNumberLayout.setVisibility(GONE);
        birthdayLayout = findViewById(R.id.birthday_layout);
        birthdayLayout.setOnClickListener(this);
        birthdayLayout.setVisibility(GONE);
        birthdayText = (TextView) findViewById(R.id.birthday);
        myTeacherCourseText = (TextView) findViewById(R.id.my_teacher_course_value);
        myChildView = (LinearLayout) findViewById(R.id.my_child_view);
        myParentView = (ParentView) findViewById(R.id.my_parent_view);

        // Unlike the rows that follow, the grow record row keeps its inflated visibility here.
        // Later only the read-only role "4" branch sets it.
        growRecordLayout = findViewById(R.id.grow_record_layout);
        growRecordLayout.setOnClickListener(this);
        recordLayout = findViewById(R.id.record_layout);
        recordLayout.setOnClickListener(this);
        recordLayout.setVisibility(GONE);
        spaceLayout = findViewById(R.id.space_layout);
        spaceLayout.setOnClickListener(this);
        spaceLayout.setVisibility(GONE);
        medalLayout = findViewById(R.id.medal_layout);
        medalLayout.setOnClickListener(this);
        medalLayout.setVisibility(GONE);
        honorLayout = findViewById(R.id.honor_layout);
        honorLayout.setOnClickListener(this);
        honorLayout.setVisibility(GONE);
        physicalDevelopLayout = findViewById(R.id.physical_develop_layout);
        physicalDevelopLayout.setOnClickListener(this);
        physicalDevelopLayout.setVisibility(GONE);

        studentGrowRecordLayout = findViewById(R.id.student_grow_record_layout);
        studentGrowRecordLayout.setOnClickListener(this);
        studentGrowRecordLayout.setVisibility(GONE);
        studentRecordLayout = findViewById(R.id.student_record_layout);
        studentRecordLayout.setOnClickListener(this);
        studentRecordLayout.setVisibility(GONE);
        studentSpaceLayout = findViewById(R.id.student_space_layout);
        studentSpaceLayout.setOnClickListener(this);
        studentSpaceLayout.setVisibility(GONE);
        studentMedalLayout = findViewById(R.id.student_medal_layout);
        studentMedalLayout.setOnClickListener(this);
        studentMedalLayout.setVisibility(GONE);
        studentHonorLayout = findViewById(R.id.student_honor_layout);
        studentHonorLayout.setOnClickListener(this);
        studentHonorLayout.setVisibility(GONE);  //荣誉
        studentPhysicalDevelopLayout = findViewById(R.id.student_physical_develop_layout);
        studentPhysicalDevelopLayout.setOnClickListener(this);
        studentPhysicalDevelopLayout.setVisibility(GONE);//体魄


        positionView = findViewById(R.id.position_view);
        positionText = (TextView) findViewById(R.id.position);
        myPositionView = findViewById(R.id.my_position_view);
        myPositionText = (TextView) findViewById(R.id.my_position);
        positionArrow = (ImageView) findViewById(R.id.position_arrow);
        myPositionArrow = (ImageView) findViewById(R.id.my_position_arrow);
        positionView.setVisibility(GONE);
        myPositionView.setVisibility(GONE);
        positionArrow.setVisibility(GONE);
        myPositionView.setVisibility(GONE);

        addParentLayout = (LinearLayout) findViewById(R.id.add_parent_layout);
        addParentLayout.setOnClickListener(this);
        addParentLayout.setVisibility(GONE);

        qrCodeView = findViewById(R.id.qr_code_view);
        qrCodeView.setOnClickListener(this);
        qrCodeView.setVisibility(GONE);

        positionLayout = (LinearLayout) findViewById(R.id.position_layout);
        positionLayoutArrow = positionLayout.findViewById(R.id.arrow);
        // The position row is reset and given its key and an empty value. `positionValueText` is
        // the value view that `loadDutyNames` fills.
        ViewUtil.reset(positionLayoutArrow);
        ViewUtil.reset(positionLayout);
        UIAction.setItemKey(positionLayout, R.string.teacher_style_role_title);
        positionValueText = UIAction.setItemValue(positionLayout, "");
        // The click listener is set unconditionally here. `updatePermissionViews` only adds the
        // arrow and sets the same listener again.
        positionLayout.setOnClickListener(this);

    }

    /**
     * Rebuilds the child rows of `container`. It clears first so repeated refreshes do not stack
     * duplicates, and a null or empty list leaves the container empty. Each row shows a fixed
     * identity label as its key and the child's name, or "" when null, as its value.
     */
    private void addChildRows(LinearLayout container, ArrayList<ContentHelper.GroupMember> childRelations) {
        container.removeAllViews();
        if (childRelations == null || childRelations.isEmpty()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Resources resources = context.getResources();
        int offset = resources.getDimensionPixelOffset(R.dimen.pref_item_margin_v);
        lp1.topMargin = offset;
        for (ContentHelper.GroupMember childInfo : childRelations) {
            final View childRow = inflater.inflate(R.layout.pref_item_a, container, false);
            final View itemView = childRow.findViewById(R.id.item);
            // The tag carries the child's row. The id is changed to `student_name` so `onClick`
            // routes the tap to the branch that opens the child's card, not the birthday branch
            // keyed on `R.id.item`.
            itemView.setTag(childInfo);
            itemView.setId(R.id.student_name);
            itemView.setOnClickListener(this);
            TextView studentName = (TextView) childRow.findViewById(R.id.key);
            TextView studentNumber = (TextView) childRow.findViewById(R.id.value);
            container.addView(childRow);
            studentName.setText(context.getString(R.string.identity_student));
            studentNumber.setText(StringUtils.nullToEmpty(childInfo.getName()));
        }
    }

    /**
     * Scans server metadata for the relation. Only the key "m_student_no" is acted on: it shows
     * both student number rows, hides their arrows and writes the value into both texts. A null or
     * empty list does nothing.
     */
    private void applyRelationMeta(GroupRelationInfo relationInfo) {
        List<MetaData> metaDataList = relationInfo.getMetaDatas();
        if (!Utility.isNotEmpty(metaDataList)) {
            return;
        }
        for (MetaData data : metaDataList) {
            String type = data.getKey();
            if ("m_student_no".equals(type)) {
                studentNoLayout.setVisibility(VISIBLE);
                studentNumberLayout.setVisibility(VISIBLE);
                hideStudentNumberViews();
                setStudentNumber(data.getValue());

            }
        }
    }

    /**
     * Returns false for null. `Pattern.matches` requires the whole string to match, not just a
     * part of it.
     */
    private static boolean matchesRegex(String arg, String regex) {
        return arg != null && Pattern.matches(regex, arg);
    }

    /**
     * Reuses one `ActionMenu`, clearing it before reuse so items do not pile up. Item ids 0, 1, 2
     * and 4 match the cases in `onMenuItemSelected`.
     */
    private void showPhoneMenu(String text) {
        selectedPhone = text;
        if (actionMenu == null) {
            actionMenu = new ActionMenu(context);
            actionMenu.setListener(this);
        } else {
            actionMenu.clear();
        }
        actionMenu.addItem(0, R.string.number_option_call);
        actionMenu.addItem(1, R.string.number_option_sms);
        actionMenu.addItem(2, R.string.number_option_copy);

        // Item 4 is added only in the `TO_B` build and only for a manager, or when the viewer's id
        // equals the person's `userId`. Either way the menu is shown.
        if (isManager || (personRelation != null && StringUtils.isSame(userId, personRelation.getUserId()))) {
            if (AppConfig.VERSION == Versions.TO_B) {
                actionMenu.addItem(4, R.string.group_time_table_edit);
            }
            actionMenu.show();
        } else {
            actionMenu.show();
        }
    }

    /**
     * Rebuilds the header from local rows. It runs from `initialize` and again on each
     * content-change notice posted through `handler`.
     */
    private void refreshPersonInfo() {
        // First guess at the layout. The editable path later calls `updateRoleViews`, which forces
        // `myItemView` visible for every viewer who reaches it.
        if (StringUtils.equalsText(personId, userId)) {
            myItemView.setVisibility(VISIBLE);
            infoItem.setVisibility(GONE);
        } else {
            myItemView.setVisibility(GONE);
            infoItem.setVisibility(VISIBLE);
        }

        personRelation = ContentHelper.GroupMember.query(getContext(), groupId, personId, userId);
        viewerRelation = ContentHelper.GroupMember.query(getContext(), groupId, userId, userId);
        final ContentHelper.ContentRecord contentRecord = ContentHelper.ContentRecord.query(getContext(),
                ContentUris2.AppType.CONTENT_URI, groupId, userId);
        relationState = viewerRelation != null ? viewerRelation.getState() : UserInfo.getInstance().getState();
        // roleType is read here, before updatePermissionViews, so it sees the current role.
        if (personRelation != null) {
            roleType = personRelation.getUserType();
        }
        updatePermissionViews();
        // Because && binds tighter than ||, this reads as (the viewer has a row and state "1") or
        // (an AppType record exists and its status equals `AnswerFlags.YES`).
        canEdit = viewerRelation != null && "1".equals(relationState) || contentRecord != null && String.valueOf(Constants.AnswerFlags.YES).equals(contentRecord.getStatus());
        if (canEdit) {
            nickNameLayout.setOnClickListener(this);
        } else {
            nickNameLayout.setOnClickListener(null);
        }

        // Runs after `updatePermissionViews` and the `canEdit` update, so those still happen when
        // the person has no row, but nothing else is shown.
        if (personRelation == null) {
            rootView.setVisibility(GONE);
            return;
        }

        ImageLoader2.loadAvatar(avatarImage, personRelation.getAvatar());
        roleType = personRelation.getUserType();
        // For role "2", a name that already contains the `list_section_teacher` text is shown as
        // is. Any other name, or an empty one, is wrapped with `user_info_teacher_fmt`.
        if ("2".equals(roleType)) {
            String text = personRelation.getName();
            final Resources resources = getResources();
            if (StringUtils.isNotEmpty(text) && text.contains(resources.getString(R.string.list_section_teacher))) {
                nickNameText.setText(text);
            } else {
                nickNameText.setText(resources.getString(R.string.user_info_teacher_fmt, StringUtils.nullToEmpty(text)));
            }
        } else {
            nickNameText.setText(StringUtils.nullToEmpty(personRelation.getName()));
        }
        qrCodeValue = personRelation.getQrCode();
        personName = personRelation.getName();
        // This method only ever makes the QR row visible, and only when the person's QR code is
        // non-empty.
        if (!StringUtils.isEmpty(qrCodeValue)) {
            qrCodeView.setVisibility(VISIBLE);
        }
        rootView.setVisibility(VISIBLE);

        // Role "2" loads course settings and role "3" copies child rows. Both are read later by
        // the read-only and editable branches.
        if ("2".equals(roleType)) {
            teacherCourses = ContentHelper.GroupSetting.queryList(context, userId, "m_teach_course", personId, groupId);
        } else if ("3".equals(roleType)) {
            final ArrayList<ContentHelper.GroupMember> relations = getChildsRelations();
            if (relations != null && !relations.isEmpty()) {
                childRelations = new ArrayList<ContentHelper.GroupMember>();
                for (ContentHelper.GroupMember relation : relations) {
                    childRelations.add(relation);
                }
            }
        }

        // The add-parent row appears for role "4" when the viewer is that person or a manager.
        if ((StringUtils.equalsText(personId, userId) || isManager)
                && "4".equals(roleType)) {
            addParentLayout.setVisibility(VISIBLE);
        }

        // 别人的名片
        if (!(StringUtils.equalsText(personId, userId) || isManager)
                && (viewerRelation == null || !StringUtils.equalsText(personId, viewerRelation.getUserId()))
                && !StringUtils.equalsText(userId, personRelation.getUserId())) {
            // Read-only path. It is reached when the viewer is not the person, is not a manager,
            // their row's `userId` is not `personId`, and their id differs from the person's
            // `userId`.
            nickNameLayout.setArrowVisible(false);
            nickNameLayout.setClickable(false);
            studentBirthdayLayout.setVisibility(GONE);
            studentNoLayout.setVisibility(GONE);
            final ContentHelper.GroupSetting groupSetting = ContentHelper.GroupSetting.query(context, "m_show_mobile", userId, personId);
            final String mobile = personRelation.getMobile();
            // The mobile row starts visible when no m_show_mobile setting exists. With a setting,
            // it is visible only for the exact value "true", or when viewing self. An empty mobile
            // hides it after either case.
            if (groupSetting != null) {
                mobileLayout.setVisibility(groupSetting.getValue().equals("true") ? View.VISIBLE : View.GONE);
                if (StringUtils.isEqual(personId, userId)) {
                    mobileLayout.setVisibility(VISIBLE);
                }
            } else {
                mobileLayout.setVisibility(VISIBLE);
            }
            mobileText.setText(StringUtils.nullToEmpty(mobile));
            if (StringUtils.isEmpty(mobile)) {
                mobileLayout.setVisibility(GONE);
            }

            if ("2".equals(roleType)) {
                childView.setVisibility(GONE);
                if (teacherCourses != null && !teacherCourses.isEmpty()) {
                    // Joins the course values with commas, then drops the trailing comma. Example:
                    // "Math" and "Art" give "Math,Art," and then "Math,Art". If the text is set,
                    // the return ends the refresh; otherwise the course row is hidden.
                    StringBuilder builer = new StringBuilder();
                    for (ContentHelper.GroupSetting groupSettingItem : teacherCourses) {
                        builer.append(groupSettingItem.getValue());
                        builer.append(",");
                    }
                    if (builer.length() > 1) {
                        builer = builer.deleteCharAt(builer.length() - 1);
                    }
                    if (builer.length() > 1) {
                        teacherCourseText.setText(builer.toString());
                        return;
                    }
                }
                teacherCourseView.setVisibility(GONE);
            } else if ("3".equals(roleType)) {
                teacherCourseView.setVisibility(GONE);
                childView.setVisibility(VISIBLE);
                // Child rows are built only from a non-empty list. Otherwise the container that
                // was just shown is hidden again.
                if (childRelations != null && !childRelations.isEmpty()) {
                    addChildRows(childView, childRelations);
                } else {
                    childView.setVisibility(GONE);
                }
            } else if ("1".equals(roleType)) {
                teacherCourseView.setVisibility(GONE);
                childView.setVisibility(GONE);
                // Role "1" only fills `positionText`. `positionView` keeps the GONE state set in
                // `onFinishInflate`.
                positionText.setText(StringUtils.nullToEmpty(personRelation.getPosition()));
            } else if ("4".equals(roleType)) {
                teacherCourseView.setVisibility(GONE);
                final String studentNo = personRelation.getStudentNo();
                if (!StringUtils.isEmpty(studentNo)) {
                    studentNoLayout.setVisibility(VISIBLE);
                    studentNoText.setText(StringUtils.nullToEmpty(studentNo));
                }
                // With no birthday, `childView` is hidden. With one, it is parsed and reformatted
                // for display, falling back to the raw text when parsing returns null, but its row
                // stays GONE.
                if (StringUtils.isEmpty(personRelation.getBirthday())) {
                    childView.setVisibility(GONE);
                } else {
                    studentBirthdayLayout.setVisibility(GONE);
                    String birthDay = personRelation.getBirthday();
                    Date date = DateUtils.parse(context, birthDay);
                    if (date != null) {
                        birthDay = DateUtils.formatDisplay(context, date);
                    }
                    studentBirthdayText.setText(birthDay);
                }
                // Parents load asynchronously with this view as `ParentListener`. A tap on one
                // reaches `openDetail`.
                parentView.loadParents(personId, groupId, userId, this);
                // The viewer's row is queried again. A viewer of role "2" gets the grow record and
                // record rows; anyone else has them and the space row hidden.
                final ContentHelper.GroupMember myRelation = ContentHelper.GroupMember.query(getContext(), groupId, userId, userId);
                if (myRelation != null && "2".equals(myRelation.getUserType())) {
                    growRecordLayout.setVisibility(VISIBLE);
                    recordLayout.setVisibility(VISIBLE);
                } else {
                    growRecordLayout.setVisibility(GONE);
                    recordLayout.setVisibility(GONE);
                    spaceLayout.setVisibility(GONE);
                }
                physicalDevelopLayout.setVisibility(GONE);
                honorLayout.setVisibility(GONE);
                medalLayout.setVisibility(GONE);
            }
            return;
        }

        // Editable path. The avatar row becomes clickable with an arrow, and the mobile settings
        // are loaded for `updateRoleViews`.
        userAvatarItem.setOnClickListener(this);
        userAvatarItem.setArrowVisible(true);
        mobileShowItems = ContentHelper.GroupSetting.queryList(context, userId, "m_show_mobile", personId, groupId);

        if ("3".equals(roleType) || "4".equals(roleType)) {
            // For roles "3" and "4" the nickname is locked unless `canEdit`. For role "4" it also
            // needs a manager.
            if (!canEdit || (!isManager && "4".equals(roleType))) {
                nickNameLayout.setArrowVisible(false);
                nickNameLayout.setClickable(false);
            }

            addChildRows(childView, childRelations);
        } else {
            nickNameLayout.setArrowVisible(canEdit);
        }
        updateRoleViews();
    }

    /**
     * Finishes the editable layout using `roleType`, `teacherCourses`, `childRelations` and
     * `mobileShowItems` set by `refreshPersonInfo`. It needs a non-null `personRelation`.
     */
    private void updateRoleViews() {
        infoItem.setVisibility(GONE);
        myItemView.setVisibility(VISIBLE);
        // A manager viewing someone else gets no visibility switch. They see the person's mobile
        // directly when it is non-empty.
        if (isManager && !StringUtils.equalsText(personId, userId) && !StringUtils.equalsText(userId, personRelation.getUserId())) {
            if (isManager) {
                mobileOnLayout.setVisibility(GONE);
                if (!StringUtils.isEmpty(personRelation.getMobile())) {
                    myMobileLayout.setVisibility(VISIBLE);
                    myMobileText.setText(StringUtils.nullToEmpty(personRelation.getMobile()));
                } else {
                    myMobileLayout.setVisibility(GONE);
                }
            } else {
                final ContentHelper.GroupSetting groupSetting = ContentHelper.GroupSetting.query(context, "m_show_mobile", userId, personId);
                mobileOnLayout.setVisibility(groupSetting == null ? GONE : groupSetting.getValue().equals("true") ? VISIBLE : GONE);
                myMobileLayout.setVisibility(groupSetting == null ? GONE : groupSetting.getValue().equals("true") ? VISIBLE : GONE);
            }
        } else {
            // Everyone else gets the switch instead. It follows the last m_show_mobile value,
            // compared case-insensitively with "TRUE" (so "True" checks it), and is checked when
            // no setting exists.
            myMobileLayout.setVisibility(GONE);
            mobileOnLayout.setVisibility(VISIBLE);
            ContentHelper.GroupSetting lastSetting = null;
            if (mobileShowItems != null && !mobileShowItems.isEmpty()) {
                lastSetting = mobileShowItems.get(mobileShowItems.size() - 1);
            }
            if (lastSetting != null) {
                String value = lastSetting.getValue();
                mobileOnCheck.setChecked("TRUE".equalsIgnoreCase(value));
            } else {
                mobileOnCheck.setChecked(true);
            }
        }
        if ("2".equals(roleType)) {
            myTeacherCourseLayout.setVisibility(VISIBLE);
            myChildView.setVisibility(GONE);
            // Same comma join as the read-only path. An empty list clears the text, but a builder
            // left at length 1 leaves the previous text in place.
            if (teacherCourses != null && !teacherCourses.isEmpty()) {
                StringBuilder builer = new StringBuilder();
                for (ContentHelper.GroupSetting groupSetting : teacherCourses) {
                    builer.append(groupSetting.getValue());
                    builer.append(",");
                }
                if (builer.length() > 1) {
                    builer = builer.deleteCharAt(builer.length() - 1);
                }
                if (builer.length() > 1) {
                    myTeacherCourseText.setText(builer.toString());
                }
            } else {
                myTeacherCourseText.setText("");
            }
        } else if ("3".equals(roleType)) {
            myTeacherCourseLayout.setVisibility(GONE);
            myChildView.setVisibility(VISIBLE);
            addChildRows(myChildView, childRelations);
        } else if ("4".equals(roleType)) {
            myTeacherCourseLayout.setVisibility(GONE);
            myChildView.setVisibility(VISIBLE);
            // The student number row is shown only when the number is non-empty.
            final String studentNo = personRelation.getStudentNo();
            if (!StringUtils.isEmpty(studentNo)) {
                studentNumberLayout.setVisibility(VISIBLE);
                studentNumberText.setText(studentNo);
            }
            // The birthday row stays hidden while its text is filled. Its tag is set to the
            // person's row so the birthday click branch has a `selectedRelation`.
            birthdayLayout.setVisibility(GONE);
            String birthDay = personRelation.getBirthday();
            Date date = DateUtils.parse(context, birthDay);
            if (date != null) {
                birthDay = DateUtils.formatDisplay(context, date);
            }
            birthdayText.setText(StringUtils.nullToEmpty(birthDay));
            birthdayLayout.setTag(personRelation);

            // Role "4" shows grow record and record rows, hides medal, honor and physical rows,
            // and loads parents into the editable parent list.
            studentGrowRecordLayout.setVisibility(VISIBLE);
            studentRecordLayout.setVisibility(VISIBLE);
            studentMedalLayout.setVisibility(GONE);
            studentHonorLayout.setVisibility(GONE);
            studentPhysicalDevelopLayout.setVisibility(GONE);
            myParentView.loadParents(personId, groupId, userId, this);

        } else if ("1".equals(roleType)) {
            myTeacherCourseLayout.setVisibility(GONE);
            myChildView.setVisibility(GONE);
            // Role "1" shows its duty names in `myPositionText` and replaces `selectedDuties` with
            // the freshly loaded list.
            myPositionView.setVisibility(VISIBLE);
            selectedDuties = loadDutyNames(myPositionText);
            myPositionArrow.setVisibility(VISIBLE);
            myPositionView.setOnClickListener(this);
        }

        // The course score row is not cached in `onFinishInflate`, so it is looked up by id each
        // time sourceType is "13".
        if ("13".equals(sourceType)) {
            findViewById(R.id.course_score_layout).setOnClickListener(this);
            findViewById(R.id.course_score_layout).setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the arrows of both student number rows so they no longer look editable.
     */
    private void hideStudentNumberViews() {
        studentNoArrow.setVisibility(View.GONE);
        studentNumberArrow.setVisibility(View.GONE);
    }

    /**
     * 获取孩子信息
     *
     * @return 孩子的信息
     */
    private ArrayList<ContentHelper.GroupMember> getChildsRelations() {
        // Queries members of type "4" for this group, viewer and `personId`. The result serves as
        // the child list for role "3" and as the "my child" check in `getHasPermsionToChangData`.
        return ContentHelper.GroupMember.queryByType(context, groupId, userId,
                "4", personId);
    }

    /**
     * 是否有权限修改数据
     *
     * @return 结果
     */
    private boolean getHasPermsionToChangData() {
        // True when the viewer is a manager, is the person, has `relationState` "2", or when
        // `personId` matches the personId of a row from `getChildsRelations`.
        boolean isMyChild = false;
        List<ContentHelper.GroupMember> memberList = getChildsRelations();
        if (Utility.isNotEmpty(memberList)) {
            for (ContentHelper.GroupMember member : memberList) {
                if (member.getPersonId().equals(personId)) {
                    isMyChild = true;
                    break;
                }
            }
        }
        return (isManager || StringUtils.isSame(personId, userId)
                || "2".equals(relationState)
                || isMyChild);
    }

    /**
     * Appends each selected duty's object id to `selectedIds`, which must already exist. Nothing
     * removes duplicates here, so the position callback clears the list after each selection.
     */
    private void getSelectId() {
        if (Utility.isNotEmpty(selectedDuties)) {
            for (ContentHelper.GroupSetting item : selectedDuties) {
                selectedIds.add(item.getObjectId());
            }
        }
    }


    /**
     * Skipped entirely for excluded source types. Otherwise it decides whether the position row
     * looks editable and reloads duty names.
     */
    private void updatePermissionViews() {
        if (CardTypeUtil.isExcluded(sourceType)) {
            return;
        }
        boolean isCurrentUser = false;
        if (personRelation != null) {
            // For teacher roles, the viewer counts as current when their id equals `personId` or
            // the person's `userId`. For student roles, only `personId` equality counts, and other
            // roles never count.
            if (CardTypeUtil.isTeacher(roleType)) {
                String personRealUserId = personRelation.getUserId();
                if (StringUtils.equalsText(userId, personId) || userId.equals(personRealUserId)) {
                    isCurrentUser = true;
                }
            } else if (CardTypeUtil.isStudent(roleType)) {
                isCurrentUser = StringUtils.equalsText(personId, userId);
            }
        }

        // Parent roles hide the position row. The duty names are still loaded into it below.
        if (CardTypeUtil.isParent(roleType)) {
            positionLayout.setVisibility(View.GONE);
        }

        if (isCurrentUser || isManager) {
            positionLayoutArrow.setVisibility(View.VISIBLE);
            positionLayout.setOnClickListener(this);
        }
        // Runs even when the arrow stays hidden, so `selectedDuties` is fresh before any position
        // click.
        selectedDuties = loadDutyNames(positionValueText);
    }


    /**
     * Writes the same number into both student number texts, with null shown as "".
     */
    private void setStudentNumber(String number) {
        if (studentNumberText != null) {
            studentNumberText.setText(StringUtils.nullToEmpty(number));
        }
        if (studentNoText != null) {

            studentNoText.setText(StringUtils.nullToEmpty(number));
        }
    }

    /**
     * Reads m_user_duty settings for `personId` under the org id that `Utility.getOrgId` resolves
     * for this group. Values are joined with `comma_format_string`, and the final character is
     * dropped after the loop. A null or empty list shows "" and the list (possibly null) is
     * returned.
     */
    public List<ContentHelper.GroupSetting> loadDutyNames(TextView dutyNames) {
        String orgId = Utility.getOrgId(getContext(), userId, groupId);
        ArrayList<ContentHelper.GroupSetting> teacherCourses = ContentHelper.GroupSetting.queryList(getContext(), userId, "m_user_duty", personId, orgId);
        String text = "";
        if (teacherCourses != null && !teacherCourses.isEmpty()) {
            StringBuilder builer = new StringBuilder();
            for (ContentHelper.GroupSetting groupSetting : teacherCourses) {
                builer.append(groupSetting.getValue());
                builer.append(getContext().getString(R.string.comma_format_string));
            }
            if (builer.length() > 1) {
                builer = builer.deleteCharAt(builer.length() - 1);
            }
            text = builer.toString();
        }

        dutyNames.setText(text);
        return teacherCourses;
    }

    /**
     * Handles a confirmed date. It hides the picker, rejects future dates, needs both the person's
     * row and `selectedRelation`, and sends a single `MemberInfo` update.
     */
    @Override
    public void onConfirm() {
        if (datePicker == null) {
            return;
        }

        datePicker.hide();

        final Date date = datePicker.getDate();

        final Date now = new Date();
        // Only a date later than the current instant is rejected; today or earlier passes. The
        // toast text is handed to `hostFragment.registerGlobalReceiver`.
        if (now.before(date)) {
            hostFragment.registerGlobalReceiver(context.getString(R.string.please_select_date_toast));
            return;
        }

        if (personRelation == null || selectedRelation == null) {
            return;
        }

        MemberInfo memberInfo = new MemberInfo();
        memberInfo.setUserId(personId);
        memberInfo.setGroupId(groupId);
        memberInfo.setId(personRelation.getId());
        memberInfo.setUserType(roleType);
        // For role "4" the birthday goes on the member itself. For other roles it goes on a
        // related-user entry carrying `selectedRelation`'s id and status "1".
        if ("4".equals(roleType)) {
            memberInfo.setBirthDay(DateUtils.format(context, date));
        } else {
            MemberInfo.RelatedUserInfo userInfo = new MemberInfo.RelatedUserInfo();
            userInfo.setId(selectedRelation.getId());
            userInfo.setBirthDay(DateUtils.format(context, date));
            userInfo.setStatus("1");
            ArrayList<MemberInfo.RelatedUserInfo> userInfos = new ArrayList<MemberInfo.RelatedUserInfo>();
            userInfos.add(userInfo);
            memberInfo.setUserRelations(userInfos);
        }

        ArrayList<MemberInfo> infos = new ArrayList<MemberInfo>();
        infos.add(memberInfo);
        // The weak-reference listener wraps this view. The reply arrives later through
        // `onResponse`.
        new ClassRequest(context).modifyMemberInfo(infos, sourceType, userId,
                new WeakRefResponseListener(PersonCardHeaderView.this));
    }

    /**
     * The host must forward its activity results here. The call creates the avatar picker if it
     * does not exist yet.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getChangeAvatarUtil().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理网络返回
     *
     * @param response 网络返回
     */
    protected void handleResponse(Response response) {

        // Drops the response when there is no host, the host is no longer added, or `release` has
        // run. This keeps late replies from touching a dead screen.
        if (hostFragment == null) {
            return;
        }

        if (!hostFragment.isAdded()) {
            return;
        }

        if (released) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();

        switch (requestId) {
            // Request id 2055 dismisses the loading dialog and shows an error when the data is
            // null or its code is not 1.
            case 2055: {
                hostFragment.dismissLoadingDialog();
                BaseResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showError(hostFragment, context, response, 0);
                }
                break;
            }

            // Request id 2056 with code 1 and a non-empty relation list uses only the first
            // relation.
            case 2056:
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<GroupRelationInfo> infos = resp.getRelations();
                    if (infos != null && !infos.isEmpty()) {
                        // Without a status listener, handling stops here, so the metadata and
                        // relation callback are skipped as well.
                        if (statusListener == null) {
                            return;
                        }
                        GroupRelationInfo relationInfo = infos.get(0);

                        if (relationInfo == null) {
                            statusListener.onUserStateLoaded(null);
                            return;
                        }
                        applyRelationMeta(relationInfo);
                        final RelationListener relationCallback = this.relationCallback;
                        if (relationCallback != null) {
                            relationCallback.onRelationLoaded(relationInfo);
                        }
                        UserState userState = relationInfo.getUserState();
                        if (userState == null) {
                            statusListener.onUserStateLoaded(userState);
                            return;
                        }
                        // For user types "4" and "3" the listener gets null, even when the server
                        // sent a state.
                        String userType = relationInfo.getUserType();
                        if (!StringUtils.isEmpty(userType) &&
                                ("4".equals(userType)
                                        || "3".equals(userType))) {
                            statusListener.onUserStateLoaded(null);
                        } else {
                            statusListener.onUserStateLoaded(userState);
                        }
                    }
                } else if (resp != null) {
                    int code = resp.getCode();
                    String message = resp.getMsg();
                    // Code 14 falls back to `person_info_un_existed` when the message is empty.
                    // Other failure codes with data show nothing.
                    if (14 == code) {
                        if (StringUtils.isEmpty(message)) {
                            message = context.getString(R.string.person_info_un_existed);
                        }
                        hostFragment.registerGlobalReceiver(message);
                    }
                } else {
                    // Null data goes to the generic error display.
                    UIAction.showError(hostFragment, context, response, 0);
                }
                break;
        }
    }

    @Override
    public void onMenuItemSelected(ActionMenu actionMenu, ActionMenu.ActionMenuItem actionMenuItem) {
        // Ignores selections from any menu other than the one this view created.
        if (this.actionMenu != actionMenu) {
            return;
        }

        final int id = actionMenuItem.getId();
        switch (id) {
            case 0:
                PhoneUtils.call(context, selectedPhone);
                break;
            case 1:
                PhoneUtils.sendSms(context, selectedPhone, null);
                break;
            case 2:
                Utility.copyToClipboard(context, selectedPhone);
                break;
            // Id 4 exists only when `showPhoneMenu` added it. It opens the timetable editor with
            // the person's row id, `personId` and the chosen phone.
            case 4:
                hostFragment.startActivity(TimeTableEditFragment.newIntent(context, groupId, personRelation.getId(), personId, selectedPhone));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Several branches hide the date picker first so it
        // does not stay open over the next screen.
        int id = v.getId();
        Intent intent;
        if (id == R.id.user_avatar) {
            final Context context = getContext();
            // Avatar changes need a network connection. Without one the tap does nothing.
            if (!Utility.checkNetwork(context)) {
                return;
            }
            getChangeAvatarUtil().pick();
        } else if (id == R.id.avatar) {
            // 查看头像
            final ViewImage menuItem = new ViewImage();
            // Shows the person's avatar, or the default drawable when there is no row or no avatar
            // URL, in a read-only image viewer.
            if (personRelation == null || StringUtils.isEmpty(personRelation.getAvatar())) {
                menuItem.setResId(R.drawable.ic_avatar_def_2);
            } else {
                menuItem.setUrl(personRelation.getAvatar());
            }
            final ArrayList<ViewImage> viewImages = new ArrayList<ViewImage>();
            viewImages.add(menuItem);
            intent = ViewImages.newIntent(getContext(), viewImages, 0);
            ViewImages.setReadOnly(intent, true);
            hostFragment.startActivity(intent);
        } else if (id == R.id.nick_name_layout) {
            if (datePicker != null) {
                datePicker.hide();
            }
            if (personRelation == null) {
                return;
            }
            // Passes the person's row id with `groupId`, `personId`, the current name, role and
            // source to the name editor.
            final String mNickName = personRelation.getId();
            intent = NormalActivity.newEditIntent(context, mNickName, groupId, personId, personRelation.getName(),
                    roleType, sourceType, EditNameFragment.class);
            EditSingleText.setExtras(intent, nickNameKey.getText().toString(), personRelation.getName(), this.context.getString(R.string.set_my_info_in_group_hint_name), R.string.set_my_info_in_group_hint_name, this.context.getString(R.string.set_my_info_in_group_hint_name), 1, true, 20);
            hostFragment.startActivity(intent);
        } else if (id == R.id.my_teacher_course_layout) {
            if (datePicker != null) {
                datePicker.hide();
            }
            if (personRelation == null) {
                return;
            }
            // Stays null when there are no courses, so the editor receives null rather than an
            // empty list.
            ArrayList<String> teacherCoursesId = null;// 老师课程的Id
            if (teacherCourses != null && !teacherCourses.isEmpty()) {
                teacherCoursesId = new ArrayList<String>();
                for (ContentHelper.GroupSetting groupSetting : teacherCourses) {
                    teacherCoursesId.add(groupSetting.getObjectId());
                }
            }
            intent = NormalActivity.newTeacherCourseIntent(context, teacherCoursesId, groupId,
                    context.getString(R.string.class_info_teacher_course),
                    personRelation.getId(), personId, roleType, sourceType);
            hostFragment.startActivity(intent);
        } else if (id == R.id.mobile_on) {
            if (datePicker != null) {
                datePicker.hide();
            }
            // A `CheckBox` toggles before its click listener runs, so `isChecked` already holds
            // the new state sent as "true" or "false".
            final boolean isOn = mobileOnCheck.isChecked();
            final String value = isOn ? "true" : "false";
            if (personRelation == null) {
                return;
            }
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.setId(personRelation.getId());
            memberInfo.setUserId(personId);
            memberInfo.setGroupId(groupId);
            memberInfo.setUserType(roleType);

            ContentHelper.GroupSetting lastSetting = null;
            if (mobileShowItems != null && !mobileShowItems.isEmpty()) {
                lastSetting = mobileShowItems.get(mobileShowItems.size() - 1);
            }

            MemberInfo.MetaDataItem item = new MemberInfo.MetaDataItem();
            // Reuses the id of the last m_show_mobile setting when one exists. Otherwise the item
            // is sent without an id.
            if (lastSetting != null) {
                item.setId(lastSetting.getId());
            }
            item.setMetaType("m_show_mobile");
            item.setUserId(personId);
            item.setObj(value);

            ArrayList<MemberInfo.MetaDataItem> items = new ArrayList<MemberInfo.MetaDataItem>();
            items.add(item);
            memberInfo.setMetaDatas(items);

            ArrayList<MemberInfo> infos = new ArrayList<MemberInfo>();
            infos.add(memberInfo);
            new ClassRequest(context).modifyMemberInfo(infos, sourceType, userId,
                    new WeakRefResponseListener(PersonCardHeaderView.this));
        } else if (id == R.id.item || id == R.id.birthday_layout) {
            // The birthday branch needs a date picker and a tagged row. It starts on the stored
            // birthday, or on today when that is empty or unparsable, with future dates disabled.
            if (datePicker == null) {
                return;
            }
            selectedRelation = (ContentHelper.GroupMember) v.getTag();
            if (selectedRelation == null) {
                return;
            }
            String date = selectedRelation.getBirthday();
            datePicker.setSelectFutureEnabled(false);
            Date adefault = new Date();
            if (!StringUtils.isEmpty(date)) {
                adefault = DateUtils.parse(context, date);
            }
            if (adefault == null) {
                adefault = new Date();
            }
            datePicker.setDate(adefault);
            datePicker.show();
        } else if (id == R.id.student_name) {
            final ContentHelper.GroupMember childRelation = (ContentHelper.GroupMember) v.getTag();
            if (childRelation == null || personRelation == null) {
                return;
            }
            // Opens the child's card and closes the current screen.
            hostFragment.startActivityAndClose(NormalActivity.newPersonCardIntent(context, childRelation.getUserId(), groupId,
                    childRelation.getName(), false));
        } else if (id == R.id.mobile_layout || id == R.id.my_mobile_layout) {

            // The menu opens only for numbers of the form: an optional "+" with 2+ digits, or 2+
            // digits in parentheses, followed by 5+ digits or by 2+ runs of 3+ digits each
            // optionally led by "-". Example: "12345678" splits as "12" and "345678". Anything
            // else does nothing.
            final String number = personRelation == null ? null : personRelation.getMobile();

            if (StringUtils.isEmpty(number)) {
                return;
            }
            if (matchesRegex(number, "(\\+?\\d{2,}|\\(\\d{2,}\\))(\\d{5,}|(-?\\d{3,}){2,})")) {
                showPhoneMenu(number);
            }
        } else if (id == R.id.course_score_layout) {//分科成绩
            if (StringUtils.isEmpty(groupId)) {
                return;
            }
            // Passes a path template with a string and an integer placeholder along with the group
            // id and title.
            hostFragment.startActivity(NormalActivity.newCourseScoreIntent(context,
                    groupId, context.getString(R.string.college_course_score_title),
                    "/rest/subjectmerge/query/user/score/%1$s.json?ts=%2$d"));
        } else if (id == R.id.student_record_layout || id == R.id.record_layout) {
            if (StringUtils.isEmpty(groupId)) {
                return;
            }
            // The permission check becomes the string form of `AnswerFlags.YES` or `NO` for the
            // record screen.
            final boolean hasPermsionToChangData = getHasPermsionToChangData();
            intent = NormalActivity.newStudentRecordIntent(getContext(), personId, nickNameText.getText().toString(), "", String.valueOf(hasPermsionToChangData ? Constants.AnswerFlags.YES : Constants.AnswerFlags.NO));
            hostFragment.startActivity(intent);
        } else if (id == R.id.medal_layout || id == R.id.student_medal_layout) {
            hostFragment.startActivity(NormalActivity.newMedalIntent(getContext(), personId, nickNameText.getText().toString(), groupId));
        } else if (id == R.id.honor_layout || id == R.id.student_honor_layout) {
            // Honor records need the AppType content record for this group and viewer. Without it
            // the tap does nothing.
            final ContentHelper.ContentRecord contentRecord = ContentHelper.ContentRecord.query
                    (getContext(), ContentUris2.AppType.CONTENT_URI, groupId, userId);
            if (contentRecord == null) {
                return;
            }
            BaseListFragment2.HonorRecordArgs honorRecordArgs = new BaseListFragment2.HonorRecordArgs(contentRecord.getGroupId(),
                    contentRecord.getGroupNumber(), contentRecord.getGroupName(), contentRecord.getGroupType(), personId);
            honorRecordArgs.setListType(2);
            honorRecordArgs.setMessageType("1048");
            honorRecordArgs.setPersonName(nickNameText.getText().toString());
            honorRecordArgs.setTitle(getContext().getString(R.string.student_info_honour_record));
            hostFragment.startActivity(SearchMessage.newIntent(getContext(), honorRecordArgs));
        } else if (id == R.id.space_layout || id == R.id.student_space_layout) {
            intent = MyCourseList.newIntent(getContext(), groupId, "", personId, "4", nickNameText.getText().toString());
            MyCourseList.setReadOnly(intent, true);
            hostFragment.startActivity(intent);
        } else if (id == R.id.grow_record_layout || id == R.id.student_grow_record_layout) {
            // Example: a base URL plus "?studentId=" plus `personId` when `personId` is non-empty,
            // or the base URL alone otherwise.
            String growUrl = WebUrls.getUrl(WebUrls.GROW_RECORD);
            StringBuilder sb = new StringBuilder();
            sb.append(growUrl);
            if (!StringUtils.isEmpty(personId)) {
                sb.append("?studentId=");
                sb.append(personId);
            }
            intent = ViewWebPage.newIntent(getContext(), nickNameText.getText().toString(), sb.toString());
            ViewWebPage.setUserId(intent, personId);
            ViewWebPage.setReadOnly(intent, true);
            hostFragment.startActivity(intent);
        } else if (id == R.id.qr_code_view) {
            if (hostFragment == null) {
                return;
            }
            if (StringUtils.isEmpty(groupId) || personRelation == null)
                return;
            // Opens the group QR screen with extras for the person's QR code, name and, when
            // present, the person's personId.
            intent = NormalActivity.createGroupQrCodeIntent((Context) hostFragment.getActivity(), groupId, (Uri) null);
            intent.putExtra("enter_qrcode_detial_from_person_info", true);
            intent.putExtra("extra_qrcode", qrCodeValue);
            if (personRelation != null && !StringUtils.isEmpty(personRelation.getPersonId())) {
                intent.putExtra("messaeg_from_user_id", personRelation.getPersonId());
            }
            intent.putExtra("extra_person_name", personName);
            hostFragment.startActivity(intent);
        } else if (id == R.id.student_number_layout || id == R.id.student_no_layout) {
            if (datePicker != null) {
                datePicker.hide();
            }
            if (personRelation == null) {
                return;
            }

            String meta;
            // Starts the editor from the number currently shown, trimmed, in whichever row was
            // tapped.
            if (id == R.id.student_number_layout) {
                meta = studentNumberText.getText().toString().trim();
            } else {
                meta = studentNoText.getText().toString().trim();
            }

            final String mNickName = personRelation.getId();
            intent = NormalActivity.newEditIntent(context, mNickName, groupId, personId, meta, roleType, sourceType,
                    EditStudentNumberFragment.class);
            hostFragment.startActivity(intent);
        } else if (R.id.add_parent_layout == id) {
            hostFragment.startActivity(AddParentFragment.newIntent(getContext(), groupId, personId));
        } else if (R.id.position_layout == id || R.id.my_position_view == id) {
            if (personRelation == null) {
                return;
            }
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            }

            getSelectId();
            // Teacher and parent roles send "92" as the list source; others send "106". Request
            // code 222 is used for the selection screen.
            String fromList = "106";
            boolean isTeacherOrParent = CardTypeUtil.isTeacher(roleType)
                    || CardTypeUtil.isParent(roleType);
            if (isTeacherOrParent) {
                fromList = "92";
            }
            final Intent selectIntent = SelectPostionCategoryFragment.newIntent(getContext(), selectedIds, groupId,
                    getContext().getString(R.string.crm_client_contact_info_job), personRelation.getId(), personId,
                    roleType, sourceType, fromList);
            hostFragment.startActivityForResultWithCallback(selectIntent, 222,
                    new BaseResponseFragment.ActivityResultCallback() {

                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            // Runs for any result code. It reloads duty names from local data,
                            // clears `selectedIds` for the next open and copies the text into the
                            // editable row.
                            selectedDuties = loadDutyNames(positionValueText);
                            selectedIds.clear();
                            if (null != myPositionText) {
                                myPositionText.setText(positionValueText.getText());
                            }
                        }
                    });
        }
    }

    @Override
    public void onResponse(Response response) {
        // Posts the response with `what` 0 so `handleResponse` runs on the handler's thread rather
        // than the caller's.
        if (handler == null) {
            return;
        }
        handler.obtainMessage(0, response).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Needs `hostFragment` set by `initialize`. Messages with `what` 0x01 come from the
        // content observer and trigger a refresh; any other `what` is treated as a network
        // response.
        if (!hostFragment.isAdded()) {
            return false;
        }
        if (msg.what != 0x01) {
            handleResponse((Response) msg.obj);
            return true;
        }
        refreshPersonInfo();
        return true;
    }

    /**
     * Must be called once after inflation. It sets the manager flag, registers observers, stores
     * the ids, refreshes from local data, requests fresh data and registers the broadcast
     * receiver.
     */
    public void initialize(String personId, String userId, String groupId, String sourceType, BaseResponseFragment hostFragment, boolean isManager) {
        this.isManager = isManager;

        // The observer posts `what` 0x01 to the shared handler, so refreshes are serialised with
        // responses on one thread.
        contentObserver = new MessageObserver(handler, 0x01);

        final ContentResolver contentResolver = context.getContentResolver();

        // Registered with `notifyForDescendants` false, so only changes notified on these exact
        // URIs trigger a refresh.
        contentResolver.registerContentObserver(ContentUris2.Members.CONTENT_URI, false, contentObserver);
        contentResolver.registerContentObserver(ContentUris2.MemberSettings.CONTENT_URI, false, contentObserver);
        contentResolver.registerContentObserver(ContentUris2.AppType.CONTENT_URI, false, contentObserver);

        this.personId = personId;
        this.userId = userId;
        this.groupId = groupId;
        this.sourceType = sourceType;
        this.hostFragment = hostFragment;
        // Local data fills the views at once. The network reply arrives later through the handler.
        refreshPersonInfo();
        loadPersonInfo();

        membersReceiver = new MembersReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cmcc.smartschool.action.MODIFY_MOBILE");
        filter.addAction("action_modify_student_number");

        // Listens on the local broadcast manager only, for the mobile and student number change
        // actions.
        LocalBroadcastManager.getInstance(context).registerReceiver(membersReceiver, filter);
    }

    public void release() {
        // Set first so any reply already in the handler queue is dropped. Each resource is nulled
        // after release, so a second call does nothing more.
        released = true;
        if (membersReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(membersReceiver);
            membersReceiver = null;
        }
        if (contentObserver != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        if (actionMenu != null) {
            actionMenu.dismiss();
            actionMenu = null;
        }
        if (avatarPicker != null) {
            avatarPicker.release();
            avatarPicker = null;
        }
    }

    /**
     * Requests member data again without touching the local refresh.
     */
    public void reload() {
        loadPersonInfo();
    }

    /**
     * 根据ID获取用户信息
     */
    protected void loadPersonInfo() {
        // Fetches the person's member info for this viewer and group. The reply goes through
        // `onResponse`.
        final ClassRequest request = new ClassRequest(context);
        request.getMemberInfo(userId, groupId, personId, new WeakRefResponseListener(this));
    }

    /**
     * Skips work only when a host exists and is no longer added. A student number change updates
     * both texts at once from the "text" extra, and every received action then reloads from the
     * network.
     */
    public class MembersReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (hostFragment != null && !hostFragment.isAdded()) {
                return;
            }

            if ("action_modify_student_number".equals(intent.getAction())) {
                String s = intent.getStringExtra("text");
                setStudentNumber(s);
            }
            loadPersonInfo();
        }
    }


    /**
     * Created lazily and needs `hostFragment` set. Pictures are cropped to a 1:1 aspect and output
     * at 640 by 640.
     */
    public AvatarPicker getChangeAvatarUtil() {
        if (avatarPicker == null) {
            avatarPicker = new AvatarPicker(hostFragment.getActivity(), hostFragment, this, this);
            avatarPicker.setAspect(1, 1);
            avatarPicker.setOutputSize(640, 640);
        }
        return avatarPicker;
    }

    @Override
    public void onCancel() {
        if (datePicker == null) {
            return;
        }
        datePicker.hide();
    }

    /**
     * Uploads the picked image straight away, showing the `uploading_avatar` text.
     */
    @Override
    public void onAvatarUploadStart(AvatarPicker am, String tempUrl) {
        am.upload(tempUrl, R.string.uploading_avatar, false);
    }

    /**
     * A non-empty URL shows the new avatar at once and then saves it on the person's row through
     * `modifyMemberInfo`. An empty URL means the upload failed, so the dialog is dismissed and the
     * error shown.
     */
    @Override
    public void onAvatarUploaded(AvatarPicker am, String url, Response response) {
        if (!StringUtils.isEmpty(url)) {
            avatarUrl = url;
            ImageLoader2.loadAvatar(avatarImage, avatarUrl);

            MemberInfo memberInfo = new MemberInfo();
            memberInfo.setId(personRelation.getId());
            memberInfo.setGroupId(groupId);
            memberInfo.setUserId(personId);
            memberInfo.setUserType(roleType);
            memberInfo.setAvatar(avatarUrl);

            ArrayList<MemberInfo> infos = new ArrayList<MemberInfo>();
            infos.add(memberInfo);
            new ClassRequest(getContext()).modifyMemberInfo(infos, sourceType, userId,
                    new WeakRefResponseListener(PersonCardHeaderView.this));
        } else {
            hostFragment.dismissLoadingDialog();
            UIAction.showError(hostFragment, getContext(), response, 0);
        }
    }

    @Override
    public void openDetail(String userId) {
        if (hostFragment == null) {
            return;
        }
        hostFragment.startActivityAndClose(NormalActivity.newPersonCardIntent(getContext(), userId, groupId, null, false));
    }

    public void setCallBack(RelationListener callback) {
        this.relationCallback = callback;
    }

    /**
     * The picker must not be null. This view becomes its listener, so `onConfirm` and `onCancel`
     * come back here.
     */
    public void setDatePicker(DatePickerBase datePicker) {
        this.datePicker = datePicker;
        datePicker.setPickerEventListener(this);
    }

    public void setStatusListener(UserStateListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Receives the first relation of a successful 2056 reply, after its metadata has been applied.
     */
    public interface RelationListener {
        void onRelationLoaded(GroupRelationInfo info);
    }

    /**
     * Receives the relation's user state, or null when there is none, when the relation is null,
     * or when the user type is "3" or "4".
     */
    public interface UserStateListener {
        void onUserStateLoaded(UserState userState);
    }
}
