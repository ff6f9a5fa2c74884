/*
 * Shows a course group's detail screen and lets the current user act on it. onCreate reads the
 * group id, number and type from the arguments, and onViewCreated finds the views.
 * onActivityCreated then calls bindGroupInfo, which fills the screen from the locally stored group
 * record, the user's membership row and two per-group settings. Members whose role is "1" can
 * change the avatar, name and description; those flows return through onActivityResult or the
 * upload callbacks. Exit, avatar update and the two setting switches send server requests, and
 * dispatchResponse handles the replies by matching on the request id.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ext.api.request.ClassRequest;
import cn.soldalix.groups.school.data.MemberInfo;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.AvatarUpdateRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ManagerAvatarsBar;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.AvatarPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

/**
 * Every view tap goes through onClick, which dispatches on the view id. Server replies arrive
 * through the WeakRefResponseListener into dispatchResponse, which matches them by request id.
 */
@FragmentName("CourseInfoDetailFragment")
public class CourseInfoDetailFragment extends BaseResponseFragment implements View.OnClickListener,
        OptionPicker.OnOptionSelectedListener, AvatarPicker.AvatarPickListener, AvatarPicker.AvatarUploadListener {
    /**
     * The group record from the last successful bindGroupInfo. It is null until then, and the
     * managers, course title and score rows do nothing while it is null.
     */
    private ContentHelper.ContentRecord courseInfo;
    /**
     * Taken from the arguments; an empty value finishes the fragment in onCreate. It is parsed as
     * a long when the new avatar is sent.
     */
    private String groupId;
    /**
     * Starts as the argument value, but bindGroupInfo replaces it with the stored record's number.
     * The member and setting queries and all outgoing requests then use that stored number.
     */
    private String groupNumber;
    /**
     * Passed unchanged into member-setting updates and the nickname edit intent; nothing here
     * reads its value.
     */
    private String groupType;
    /**
     * Created lazily by getAvatarChooser. onDestroyView releases it and sets it to null, so the
     * next view builds a fresh picker.
     */
    private AvatarPicker avatarChooser;
    private OptionPicker moreMenu;

    private View avatarItem;
    private ImageView avatarImage;
    private ImageView avatarArrow;
    /**
     * The avatar URL currently shown. The preview row falls back to a default drawable when it is
     * empty.
     */
    private String avatarUrl;
    /**
     * Holds a freshly uploaded URL until the server accepts it. The response handler then displays
     * it and copies it into avatarUrl.
     */
    private String newAvatarUrl;

    private View nameItem;
    private TextView nameText;
    private ImageView nameArrow;


    private TextView numberText;


    private View infoItem;
    private TextView infoText;
    private ImageView infoArrow;

    private View managersLayout;
    private ManagerAvatarsBar managerAvatarsBar;

    private View disturbOnLayout;
    private CheckBox disturbOnCheck;
    /**
     * Stored rows for the "m_disturb_on" key. The last row is treated as the current one, and its
     * id is sent when the switch changes.
     */
    private ArrayList<ContentHelper.GroupSetting> disturbSettings;

    private ImageView qrCodeImage;
    private View groupNumberView;
    private ImageView groupNumberArrow;

    private TextView nicknameKeyText;
    private TextView myNicknameText;
    /**
     * The current user's membership row, or null. When it is null, the setting switches send
     * nothing, the nickname row does nothing, and exit only hides progress.
     */
    private ContentHelper.GroupMember groupMember;

    private TextView courseTitleText;

    private CheckBox mobileOnCheck;
    /**
     * Stored rows for the "m_show_mobile" key, read the same way as disturbSettings: the last row
     * counts.
     */
    private ArrayList<ContentHelper.GroupSetting> mobileSettings;

    /**
     * An empty value hides the QR icon and arrow and clears the row's listener, so the QR screen
     * cannot be opened. A non-empty value shows both and routes taps to onClick.
     */
    private void setGroupNumberArrowVisible(String unSearch) {
        if(StringUtils.isEmpty(unSearch)) {
            qrCodeImage.setVisibility(View.GONE);
            groupNumberArrow.setVisibility(View.GONE);
            groupNumberView.setOnClickListener(null);
        } else {
            qrCodeImage.setVisibility(View.VISIBLE);
            groupNumberArrow.setVisibility(View.VISIBLE);
            groupNumberView.setOnClickListener(this);
        }
    }

    /**
     * Exiting needs the membership id parsed as a long. A parse failure is caught and logged.
     * Without a membership row, only the progress shown at the start is hidden again.
     */
    private void exitGroup() {
        showProgress();
        String groupMemId = groupMember != null ? groupMember.getId() : null;
        if (groupMemId != null) {
            try {
                showProgress();
                // The 260 passed here is the request id that dispatchResponse matches to finish
                // the screen once the reply reports code 1.
                new GroupManager(getActivity().getApplicationContext()).exitGroup(new long[]{Long.parseLong(groupMemId)}, groupNumber, 260, new WeakRefResponseListener(this));
                showProgressDialog(R.string.group_info_exiting, false);
            } catch (Exception e) {
                LogUtils.error("CourseInfoDetailFragment", "exitGroup error", e);
            }
        } else {
            hideProgress();
        }
    }

    /**
     * Built once per view and then reused. setAvatarSize(64, 45) is applied only at creation.
     */
    private AvatarPicker getAvatarChooser() {
        if (avatarChooser == null) {
            avatarChooser = new AvatarPicker(getActivity(), this, this, this);
            avatarChooser.setAvatarSize(64, 45);
        }
        return avatarChooser;
    }

    /**
     * Returns false and leaves every view untouched when no stored record matches groupId and the
     * user. It runs on start and again after a name or description edit, so every branch sets both
     * the checked and unchecked states and both visibility states.
     */
    private boolean bindGroupInfo() {
        ContentHelper.ContentRecord data = ContentHelper.ContentRecord.query(getActivity(), ContentUris2.AppType.CONTENT_URI, groupId, getUserId());
        if (data == null) {
            return false;
        }

        // Assigned before the member and setting queries below, so they look up the record's own
        // number rather than the argument.
        groupNumber = data.getGroupNumber();
        avatarUrl = data.getAvatar();
        ImageLoader2.displayAvatar(avatarImage, avatarUrl);
        avatarImage.setOnClickListener(this);
        String name = data.getName();
        nameText.setText(StringUtils.emptyIfNull(name));
        // Null fields are shown as empty text rather than left with old or placeholder text.
        numberText.setText(StringUtils.emptyIfNull(data.getGroupNumber()));//组号
        infoText.setText(StringUtils.emptyIfNull(data.getInfo()));
        String title = data.getCourseTitle();
        courseTitleText.setText(StringUtils.emptyIfNull(title));
        boolean isManager = false;
        groupMember = ContentHelper.GroupMember.query(getActivity(), groupNumber, getUserId(), getUserId());
        setGroupNumberArrowVisible(data.getUnSearch());
        if (groupMember != null) {
            String role = groupMember.getRole();
            // Only the exact string "1" grants management; a null role or a missing membership row
            // leaves isManager false.
            isManager = "1".equals(role);
            myNicknameText.setText(StringUtils.emptyIfNull(groupMember.getNickname()));
        }
        // For managers, the three editable rows show arrows and get this fragment as their
        // listener. For others, the arrows are hidden and the rows are made non-clickable.
        if (isManager) {
            avatarArrow.setVisibility(View.VISIBLE);
            nameArrow.setVisibility(View.VISIBLE);
            infoArrow.setVisibility(View.VISIBLE);

            avatarItem.setOnClickListener(this);
            nameItem.setOnClickListener(this);
            infoItem.setOnClickListener(this);
        } else {
            avatarArrow.setVisibility(View.GONE);
            nameArrow.setVisibility(View.GONE);
            infoArrow.setVisibility(View.GONE);

            avatarItem.setClickable(false);
            nameItem.setClickable(false);
            infoItem.setClickable(false);
        }
        courseInfo = data;
        // The last row decides, and any case of "TRUE" checks the box. For example, rows with
        // values "false" then "true" give a checked box; no rows give an unchecked one.
        disturbSettings = ContentHelper.GroupSetting.query(getActivity(), getUserId(), "m_disturb_on", getUserId(), groupNumber);
        if (disturbSettings == null || disturbSettings.isEmpty()) {
            disturbOnCheck.setChecked(false);
        } else {
            ContentHelper.GroupSetting disturbSetting = disturbSettings.get(disturbSettings.size() - 1);
            if (disturbSetting != null && "TRUE".equalsIgnoreCase(disturbSetting.getValue())) {
                disturbOnCheck.setChecked(true);
            } else {
                disturbOnCheck.setChecked(false);
            }
        }
        // Unlike do-not-disturb, this switch defaults to checked when there are no rows or the
        // last row is null. A last row holding any value other than "TRUE" in some case, null
        // included, unchecks it.
        mobileSettings = ContentHelper.GroupSetting.query(getActivity(), getUserId(), "m_show_mobile", getUserId(), groupNumber);
        if (mobileSettings == null || mobileSettings.isEmpty()) {
            mobileOnCheck.setChecked(true);
        } else {
            ContentHelper.GroupSetting mobileSetting = mobileSettings.get(mobileSettings.size() - 1);
            if (mobileSetting != null) {
                String on = mobileSetting.getValue();
                mobileOnCheck.setChecked("TRUE".equalsIgnoreCase(on));
            } else {
                mobileOnCheck.setChecked(true);
            }
        }
        return true;
    }

    /**
     * The menu is built once, with exit as id 0 and cancel as id 1. A tap while it is already
     * showing is ignored.
     */
    private void showMoreMenu() {
        if (moreMenu != null && moreMenu.isShowing()) {
            return;
        }

        if (moreMenu == null) {
            moreMenu = new OptionPicker(getActivity());
            moreMenu.setOnOptionSelectedListener(this);
            moreMenu.addItem(0, R.string.exit_course);

            moreMenu.addItem(1, R.string.cancel);
        }
        moreMenu.show();
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.course_detail, container, false);
    }

    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        // Menus other than moreMenu are ignored, and only id 0 acts, so choosing cancel triggers
        // nothing here.
        if (moreMenu == picker) {
            int id = item.getId();
            if (id == 0) {
                exitGroup();

            }
        }
    }

    @Override
    public void onAvatarSelected(AvatarPicker picker, String originalAvatarPath) {
        picker.upload(originalAvatarPath, R.string.uploading_avatar, false);
    }

    @Override
    public void onAvatarUploaded(AvatarPicker picker, String groupAvatarUrl, Response response) {
        if (!StringUtils.isEmpty(groupAvatarUrl)) {
            newAvatarUrl = groupAvatarUrl;
            String userId = getUserId();
            AvatarUpdateRequest r = new AvatarUpdateRequest();
            r.setUserId(userId);
            r.setAvatar(newAvatarUrl);
            showProgress();
            new GroupManager(getActivity().getApplicationContext()).updateAvatar(Long.parseLong(groupId), newAvatarUrl, userId, new WeakRefResponseListener(this));
        } else {
            hideProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            default:
                super.dispatchResponse(response);
                break;
            // Applies the pending newAvatarUrl only when the reply reports code 1; otherwise
            // avatarUrl keeps the old value.
            case 263: {
                hideProgress();
                BaseResp r = (BaseResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    ImageLoader2.displayAvatar(avatarImage, newAvatarUrl);
                    avatarUrl = newAvatarUrl;
                    showShortToastResAlt(R.string.action_successful);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // This reply only surfaces errors; on success nothing changes.
            case 2055: {
                GroupResp r = (GroupResp) response.getData();
                if (r == null || r.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;

            // A successful exit closes this screen.
            case 260: {
                hideProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    finish();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // On success, the screen returns an empty Intent as its result.
            case 3585: {
                SubscriberResp r = (SubscriberResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    hideProgress();
                    returnResult(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean isBind = bindGroupInfo();
        if (isBind) {
            if (managerAvatarsBar != null) {
                managerAvatarsBar.load(groupNumber, getUserId());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        switch (requestCode) {
            case 7001:
            case 7002:
            case 7003:
                getAvatarChooser().onActivityResult(requestCode, resultCode, data);
                break;
            default:
                if (resultCode != -1) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                switch (requestCode) {
                    case 5://修改昵称返回
                        if (groupNumber == null) {
                            break;
                        }
                        groupMember = ContentHelper.GroupMember.query(getActivity(), groupNumber, getUserId(), getUserId());
                        if (groupMember != null) {
                            myNicknameText.setText(StringUtils.emptyIfNull(groupMember.getNickname()));
                        }
                        break;
                    case 1://课程名称或简介编辑返回
                        // The name and description edits both use request code 1, so the whole
                        // screen is rebound, which also refreshes the settings and manager
                        // controls.
                        bindGroupInfo();
                        break;
                }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            showMoreMenu();
        } else if (id == R.id.avatar_item) {
            // Picking stops silently when the storage check fails.
            if (!Utility.checkStorage((Context) getActivity())) {
                return;
            }
            getAvatarChooser().pick();
        } else if (id == R.id.name_item) {
            if (nameText == null) {
                return;
            }
            String text = nameText.getText().toString();
            int titleRes = R.string.course_info_name;
            // The name and description rows differ only in the 0 or 1 passed here and in their
            // setupIntent arguments. Both start with the current text and use request code 1.
            Intent intent = NormalActivity.createEditCourseInfoIntent(getActivity(), 0, groupId, groupNumber);
            String hint = getString(R.string.hint_input_what, getString(titleRes));
            EditSingleText.setupIntent(intent, getString(titleRes), text, hint, 0, hint, 1, true, 16);
            startActivityForResult(intent, 1);
        } else if (id == R.id.info_item) {
            if (infoText == null) {
                return;
            }
            String text = infoText.getText().toString();
            int titleRes = R.string.course_info_info;
            Intent intent = NormalActivity.createEditCourseInfoIntent(getActivity(), 1, groupId, groupNumber);
            EditSingleText.setupIntent(intent, getString(titleRes), text, getString(R.string.hint_input_what, getString(titleRes)), 0, null, 3, true, 100);
            startActivityForResult(intent, 1);
        } else if (id == R.id.avatar) {//图片预览
            // Opens a one-image viewer at index 0, using the default cover drawable when no avatar
            // URL is stored.
            ViewImage image = new ViewImage();
            if (StringUtils.isEmpty(avatarUrl)) {
                image.setResId(R.drawable.bg_default_subscriber_cover_image);
            } else {
                image.setUrl(avatarUrl);
            }
            ArrayList<ViewImage> imageUrl = new ArrayList<>();
            imageUrl.add(image);
            Intent intent = ViewImages.createIntent(getActivity(), imageUrl, 0);
            ViewImages.setSimpleMode(intent, true);
            startActivity(intent);
        } else if (id == R.id.managers_layout) {//管理
            if (courseInfo == null) {
                return;
            }
            Intent intent = NormalActivity.createManagersIntent(getActivity(), courseInfo.getGroupId(), courseInfo.getGroupNumber(), courseInfo.getName(), courseInfo.getGroupType());
            startActivity(intent);
        } else if (id == R.id.course_title_layout) {//绑定课程标签
            if (courseInfo == null) {
                return;
            }
            Intent intent = NormalActivity.createCourseTitleIntent(getActivity(), courseInfo.getGroupNumber(), courseInfo.getName());
            startActivity(intent);
        } else if (id == R.id.course_score_layout) {//成绩查询
            if (courseInfo == null) {
                return;
            }
            // The path template is passed unformatted, with its string and integer placeholders
            // still in place.
            Intent intent = NormalActivity.createScoreQueryIntent(getActivity(), courseInfo.getGroupNumber(), getString(R.string.college_course_score_title), "/rest/subjectmerge/query/user/score/%1$s.json?ts=%2$d");
            startActivity(intent);
        } else if (id == R.id.disturb_on_layout || id == R.id.disturb_on) {
            // A tap on the row toggles the check box first; a tap on the box
            // itself has already toggled it. If a previous row exists its id is sent, otherwise
            // the group number identifies the setting.
            if (id == R.id.disturb_on_layout) {
                disturbOnCheck.toggle();
            }
            // The state is read after any toggle above, so "on" is the new state of the switch.
            boolean disturbOn = disturbOnCheck.isChecked();
            String on = disturbOn ? "true" : "false";

            if (groupMember == null) {
                return;
            }
            // The request carries one member with a single metadata item: the stored row's id when
            // one exists, otherwise the group number in the extension.
            MemberInfo info = new MemberInfo();
            info.setId(groupMember.getId());
            info.setUserId(getUserId());
            info.setGroupNumber(groupNumber);
            info.setMemberType(groupMember.getMemberType());
            ContentHelper.GroupSetting setting = null;
            if (disturbSettings != null && !disturbSettings.isEmpty()) {
                setting = disturbSettings.get(disturbSettings.size() - 1);
            }
            MemberInfo.MetaDataItem metaData = new MemberInfo.MetaDataItem();
            if (setting != null) {
                metaData.setId(setting.getId());
                metaData.setKey("m_disturb_on");
                metaData.setUserId(getUserId());
            } else {
                metaData.setKey("m_disturb_on");
                metaData.setUserId(getUserId());
                metaData.setExtension(groupNumber);
            }
            metaData.setObj(on);
            ArrayList<MemberInfo.MetaDataItem> settings = new ArrayList<>();
            settings.add(metaData);
            info.setMetaDatas(settings);
            ArrayList<MemberInfo> subscriberList = new ArrayList<>();
            subscriberList.add(info);
            ClassRequest request = new ClassRequest(getActivity().getApplicationContext());
            request.updateMemberSettings(subscriberList, groupType, getUserId(), new WeakRefResponseListener(this));
        } else if (id == R.id.group_switch_layout) {
            if (courseInfo == null) {
                return;
            }
        } else if (id == R.id.mobile_on_layout || id == R.id.mobile_on) {
            // Mirrors the do-not-disturb branch with the "m_show_mobile" key. A row tap toggles
            // the box first, while a tap on the box has already toggled it.
            if (id == R.id.mobile_on_layout) {
                mobileOnCheck.toggle();
            }
            boolean isMobileOn = mobileOnCheck.isChecked();
            String on = isMobileOn ? "true" : "false";

            if (groupMember == null) {
                return;
            }
            MemberInfo info = new MemberInfo();
            info.setId(groupMember.getId());
            info.setUserId(getUserId());
            info.setGroupNumber(groupNumber);
            info.setMemberType(groupMember.getMemberType());
            ContentHelper.GroupSetting setting = null;
            if (mobileSettings != null && !mobileSettings.isEmpty()) {
                setting = mobileSettings.get(mobileSettings.size() - 1);
            }
            MemberInfo.MetaDataItem metaData = new MemberInfo.MetaDataItem();
            if (setting != null) {
                metaData.setId(setting.getId());
                metaData.setKey("m_show_mobile");
                metaData.setUserId(getUserId());
            } else {
                metaData.setKey("m_show_mobile");
                metaData.setUserId(getUserId());
                metaData.setExtension(groupNumber);
            }
            metaData.setObj(on);
            ArrayList<MemberInfo.MetaDataItem> settings = new ArrayList<>();
            settings.add(metaData);
            info.setMetaDatas(settings);
            ArrayList<MemberInfo> subscriberList = new ArrayList<>();
            subscriberList.add(info);
            ClassRequest request = new ClassRequest(getActivity().getApplicationContext());
            request.updateMemberSettings(subscriberList, groupType, getUserId(), new WeakRefResponseListener(this));

        } else if (id == R.id.group_nickname_layout) {
            // Needs the group id and number and a membership row. Request code 5 makes
            // onActivityResult re-query only the membership to refresh the nickname.
            if (groupId == null || groupNumber == null) {
                return;
            }
            if (groupMember == null) {
                return;
            }
            String groupMemId = groupMember.getId();
            Intent intent = NormalActivity.createEditNicknameIntent(getActivity(), groupMemId, groupNumber, groupMember.getName(), groupMember.getNickname(), groupMember.getMemberType(), groupType, EditNameFragment.class);
            EditSingleText.setupIntent(intent, nicknameKeyText.getText().toString(), groupMember.getNickname(), getString(R.string.set_my_info_in_group_hint_name), R.string.set_my_info_in_group_hint_name, getString(R.string.set_my_info_in_group_hint_name), 1, true, 20);
            startActivityForResult(intent, 5);
        } else if (id == R.id.group_number_view) {
            // Reachable only while the group number row has a listener, which
            // setGroupNumberArrowVisible sets only for a non-empty value.
            Intent intent = NormalActivity.createGroupQrCodeIntent(getActivity(), groupNumber, ContentUris2.AppType.CONTENT_URI);
            startActivity(intent);
        } else if (id == R.id.exit_view) {
            // Unlike the menu path, this row starts the exit without any menu choice.
            exitGroup();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        groupId = arg.getString("group_id");
        groupNumber = arg.getString("group_number");
        groupType = arg.getString("group_type");
        if (StringUtils.isEmpty(groupId)) {
            finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (managerAvatarsBar != null) {
            managerAvatarsBar.release();
        }

        if (avatarChooser != null) {
            avatarChooser.release();
            avatarChooser = null;
        }

        if (moreMenu != null) {
            moreMenu.dismiss();
            moreMenu = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.info_course_title);
        UIAction.setRightButton(view, R.drawable.ic_more, this);

        avatarItem = view.findViewById(R.id.avatar_item);
        avatarImage = (ImageView) view.findViewById(R.id.avatar);
        avatarArrow = (ImageView) view.findViewById(R.id.avatar_arrow);
        avatarArrow.setVisibility(View.GONE);
        nameItem = view.findViewById(R.id.name_item);
        nameText = (TextView) view.findViewById(R.id.name);
        nameArrow = (ImageView) view.findViewById(R.id.name_arrow);
        nameArrow.setVisibility(View.GONE);

        numberText = (TextView) view.findViewById(R.id.number);
        infoItem = view.findViewById(R.id.info_item);
        infoText = (TextView) view.findViewById(R.id.info);
        infoArrow = (ImageView) view.findViewById(R.id.info_arrow);
        infoArrow.setVisibility(View.GONE);
        managersLayout = view.findViewById(R.id.managers_layout);
        managersLayout.setOnClickListener(this);

        View v = view.findViewById(R.id.course_score_layout);//成绩查询
        v.setOnClickListener(this);

        v = view.findViewById(R.id.course_title_layout);//绑定课程标签
        v.setOnClickListener(this);
        courseTitleText = (TextView) view.findViewById(R.id.course_title);

        disturbOnLayout = view.findViewById(R.id.disturb_on_layout);//免打扰
        disturbOnLayout.setOnClickListener(this);
        disturbOnCheck = (CheckBox) view.findViewById(R.id.disturb_on);
        disturbOnCheck.setOnClickListener(this);
        managerAvatarsBar = (ManagerAvatarsBar) view.findViewById(R.id.manager_avatars);
        v = view.findViewById(R.id.group_nickname_layout);//修改昵称
        v.setOnClickListener(this);
        nicknameKeyText = (TextView) view.findViewById(R.id.group_nickname_key);
        nicknameKeyText.setText(R.string.info_group_nick_name);
        myNicknameText = (TextView) view.findViewById(R.id.group_my_nickname);
        view.findViewById(R.id.mobile_on_layout).setOnClickListener(this);
        TextView mobileKeyText = (TextView) view.findViewById(R.id.mobile_on_key);
        mobileOnCheck = (CheckBox) view.findViewById(R.id.mobile_on);
        mobileOnCheck.setOnClickListener(this);
        qrCodeImage = (ImageView) view.findViewById(R.id.group_q_code);
        groupNumberArrow = (ImageView) view.findViewById(R.id.group_number_arrow);
        groupNumberView = view.findViewById(R.id.group_number_view);
        v = view.findViewById(R.id.exit_view);
        v.setOnClickListener(this);
    }
}
