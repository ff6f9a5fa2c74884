/*
 * Shows the details of one subscription account, identified by the group_id argument, and lets the
 * user subscribe or unsubscribe, change two member switches and, as an admin, edit the avatar,
 * name and description. loadSubscriberView picks the mode: if a local content record exists, the
 * page is filled from it and marked joined; otherwise it is filled from the optional "text" JSON
 * argument and refreshed by a network request. Clicks, option sheets and returned activity results
 * start requests whose answers come back to dispatchResponse through a WeakRefResponseListener.
 * Avatar changes go through a lazily created AvatarPicker, then a group avatar update; only a
 * successful update applies pendingAvatarUrl to the view.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.SubscriberManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.AvatarUpdateRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ManagerAvatarsBar;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.PersonInfoEditView;
import cn.soldalix.groups.ui.view.PrefItemView;
import cn.soldalix.groups.utils.AvatarPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 公众号详情页。
 */
@FragmentName("SubscriberDetailFragment")
public class SubscriberDetailFragment extends BaseResponseFragment implements View.OnClickListener,
        OptionPicker.OnOptionSelectedListener, AvatarPicker.AvatarPickListener, AvatarPicker.AvatarUploadListener {

    /**
     * Created on first use by popBackStackSelf and released and nulled in onDestroyView, so it is
     * rebuilt the next time it is needed.
     */
    private AvatarPicker avatarPicker;

    private String groupId;
    private String groupNumber;
    private OptionPicker exitActionSheet;
    /**
     * Local content record read by loadSubscriberView when the user has joined; managers_layout
     * falls back to it when groupInfo is null.
     */
    private ContentHelper.ContentRecord cachedGroup;
    /**
     * Server or argument data for the group, set from the "text" argument or the 274 response;
     * joining needs it to be non-null.
     */
    private GroupInfo groupInfo;
    /**
     * True only when a local content record was found, and it decides whether the exit row
     * unsubscribes or subscribes.
     */
    private boolean joined = false;
    /**
     * Avatar path from the finished upload, held until the avatar update response shows success.
     */
    private String pendingAvatarUrl;
    private boolean authPending;
    private String avatarUrl;
    private String userRole;

    private ImageView avatarImage;
    private ImageView avatarArrow;
    private TextView nameText;
    private TextView numberText;
    private TextView infoText;
    private ImageView infoArrow;
    private PersonInfoEditView personInfoEditView;

    private View exitView;
    private TextView exitButton;
    private View avatarItem;
    private View nameItem;
    private ImageView nameArrow;
    private View infoItem;

    private View memberNewItem;
    private TextView memberNewValue;
    private View memberCommentItem;
    private TextView memberCommentValue;
    /**
     * "1" or "2", from resolveSwitchValue or the permission sheet; showPermissionSheet uses it to
     * order the options.
     */
    private String memberNewState;
    private String memberCommentState;
    /**
     * Setting key of the row whose sheet was opened last; submitMemberPermission reads it, so the
     * sheet must be shown before a selection is submitted.
     */
    private String permissionKey;
    private TextView permissionValueView;
    private OptionPicker permissionSheet;

    private PrefItemView campusItem;
    private TextView campusNameText;

    private View managersLayout;
    private ManagerAvatarsBar managerAvatarsBar;

    private TextView subTitleText;

    /**
     * Turns a stored group setting into "1" or "2": a missing or empty value, or any case of
     * "TRUE", gives "1", and any other text gives "2". For example, null gives "1", "True" gives
     * "1" and "false" gives "2".
     */
    private String resolveSwitchValue(Context context, String userId, String metaKey, String groupNumber) {
        String value = ContentHelper.GroupSetting.queryValue(context, userId, metaKey, groupNumber);
        if (!StringUtils.isEmpty(value) && !"TRUE".equalsIgnoreCase(value)) {
            return "2";
        }
        return "1";
    }

    /**
     * Remembers which row and key the sheet is editing, then reuses one OptionPicker for both
     * switch rows by clearing and refilling it.
     */
    private void showPermissionSheet(TextView view, String key, String value) {
        permissionKey = key;
        permissionValueView = view;
        if (permissionSheet == null) {
            permissionSheet = new OptionPicker(getActivity());
            permissionSheet.setOnOptionSelectedListener(this);
        } else {
            permissionSheet.clear();
        }
        // The option opposite to the current state is listed first: when value is "1", id 1
        // (un_arrow) comes before id 0 (arrow), and for any other value the order is reversed.
        if ("1".equals(value)) {
            permissionSheet.addItem(1, R.string.member_permission_un_arrow);
            permissionSheet.addItem(0, R.string.member_permission_arrow);
        } else {
            permissionSheet.addItem(0, R.string.member_permission_arrow);
            permissionSheet.addItem(1, R.string.member_permission_un_arrow);
        }
        // The items have already been replaced, so a sheet that is still open shows the new list
        // without being shown again.
        if (permissionSheet.isShowing()) {
            return;
        }
        permissionSheet.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");

        // The page cannot be loaded without a group id, so the host activity is closed.
        if (StringUtils.isEmpty(groupId)) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissing the exit sheet and nulling it makes showExitSheet build a fresh one against
        // the new activity.
        super.onDestroyView();
        if (exitActionSheet != null) {
            exitActionSheet.dismiss();
            exitActionSheet = null;
        }
        if (managerAvatarsBar != null) {
            managerAvatarsBar.release();
        }
        if (avatarPicker != null) {
            avatarPicker.release();
            avatarPicker = null;
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.subscriber_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitle(this, R.string.subscriber_about_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        exitView = view.findViewById(R.id.exit_view);
        exitView.setOnClickListener(this);
        exitButton = (TextView) view.findViewById(R.id.exit);
        exitButton.setOnClickListener(this);

        avatarItem = view.findViewById(R.id.avatar_item);
        avatarImage = (ImageView) view.findViewById(R.id.avatar);
        avatarImage.setOnClickListener(this);
        avatarArrow = (ImageView) view.findViewById(R.id.avatar_arrow);

        nameItem = view.findViewById(R.id.name_item);
        nameText = (TextView) view.findViewById(R.id.name);
        nameArrow = (ImageView) view.findViewById(R.id.name_arrow);
        numberText = (TextView) view.findViewById(R.id.number);
        infoItem = view.findViewById(R.id.info_item);
        infoText = (TextView) view.findViewById(R.id.info);
        infoArrow = (ImageView) view.findViewById(R.id.info_arrow);

        memberNewItem = view.findViewById(R.id.member_new_item);
        memberNewValue = (TextView) view.findViewById(R.id.member_new_value);
        ImageView memberNewArrow = (ImageView) view.findViewById(R.id.member_new_arrow);

        memberCommentItem = view.findViewById(R.id.member_comment_item);
        memberCommentValue = (TextView) view.findViewById(R.id.member_comment_value);
        ImageView memberCommentArrow = (ImageView) view.findViewById(R.id.member_comment_arrow);

        campusItem = (PrefItemView) view.findViewById(R.id.campus_layout);
        campusNameText = (TextView) view.findViewById(R.id.campus_name);
        campusItem.setValueView(campusNameText);
        campusItem.setArrowVisible(false);

        View managerLayout = view.findViewById(R.id.manager_layout);
        View groupSwitch = view.findViewById(R.id.group_switch_layout);
        groupSwitch.setOnClickListener(this);
        managersLayout = view.findViewById(R.id.managers_layout);
        managersLayout.setOnClickListener(this);
        managerAvatarsBar = (ManagerAvatarsBar) view.findViewById(R.id.manager_avatars);
        subTitleText = (TextView) view.findViewById(R.id.sub_title_text);

        personInfoEditView = (PersonInfoEditView) view.findViewById(R.id.person_info_edit);

        // The views are looked up first because loadSubscriberView writes into them, and
        // updateCampusItem runs afterwards because it reads the campus text that loading sets.
        loadSubscriberView();
        updateCampusItem();

        // When managers are not shown the row is hidden and gets no click listener.
        if (AppConfig.showManager) {
            managerLayout.setOnClickListener(this);
        } else {
            managerLayout.setVisibility(View.GONE);
        }

        View settingItem = view.findViewById(R.id.setting_item);
        settingItem.setVisibility(View.VISIBLE);
        settingItem.setOnClickListener(this);
    }

    /**
     * Copies server or argument data into the views and into userRole, groupNumber and avatarUrl,
     * which later clicks and requests use; a null argument changes nothing.
     */
    private void bindGroupInfo(GroupInfo groupInfo) {
        if (groupInfo == null) {
            return;
        }
        userRole = groupInfo.getIdentify();
        groupNumber = groupInfo.getNumber();
        avatarUrl = groupInfo.getAvatar();
        ImageLoader2.loadImage(avatarImage, avatarUrl);
        nameText.setText(StringUtils.emptyIfNull(groupInfo.getName()));
        numberText.setText(StringUtils.emptyIfNull(groupInfo.getNumber()));
        infoText.setText(StringUtils.emptyIfNull(groupInfo.getDescription()));
        subTitleText.setText(StringUtils.emptyIfNull(groupInfo.getName()));
        // Roles "1" and "3" get a blank campus row. For other roles the text is the school and
        // campus joined by a space, e.g. school "A" with campus "B" gives "A B", an empty campus
        // gives "A", and a null school with campus "B" gives " B".
        if (!"1".equals(userRole) && !"3".equals(userRole)) {
            String schoolName = groupInfo.getSchoolName();
            String campusName = groupInfo.getCampus();
            String showText;
            if (!StringUtils.isEmpty(campusName)) {
                showText = String.format("%s %s", StringUtils.emptyIfNull(schoolName), campusName);
            } else {
                showText = StringUtils.emptyIfNull(schoolName);
            }
            campusNameText.setText(showText);
        } else {
            campusNameText.setText("");
        }
    }

    /**
     * Sends one MetaData entry holding the group number, the key picked in showPermissionSheet and
     * "true" or "false"; a null or empty value, which comes from an unknown option id, sends
     * nothing.
     */
    private void submitMemberPermission(String value) {
        if (StringUtils.isEmpty(value)) {
            return;
        }
        // An existing local setting for this key supplies its id, so the request refers to that
        // stored row instead of carrying no id.
        ContentHelper.GroupSetting setting = ContentHelper.GroupSetting.queryByKey(getActivity(), groupNumber, permissionKey, getCurrentUserId());
        GroupResp resp = new GroupResp();
        MetaData data = new MetaData();
        if (setting != null) {
            data.setId(Long.parseLong(setting.getSettingId()));
        }
        data.setExtension(groupNumber);
        data.setMetaType(permissionKey);
        data.setObj(value);
        List<MetaData> metas = new ArrayList<>();
        metas.add(data);
        resp.setMetaDatas(metas);
        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
        groupManager.requestAddGroupMetaData(resp, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    /**
     * Returns the single AvatarPicker, creating it with this fragment as host and as both pick and
     * upload listener the first time.
     */
    private AvatarPicker popBackStackSelf() {
        if (avatarPicker == null) {
            avatarPicker = new AvatarPicker(getActivity(), this, this, this);
            avatarPicker.setAvatarSize(64, 45);
        }
        return avatarPicker;
    }

    @Override
    public void onClick(View view) {
        // Each view id maps to one action; ids with no case do nothing.
        int id = view.getId();
        switch (id) {
            case R.id.title_left_img_btn: {
                getActivity().onBackPressed();
            }
            break;

            case R.id.title_right_btn:
            case R.id.setting_item: {
                Intent intent;
                // The settings screen gets the name as currently shown, so a name edited and
                // reloaded here is passed on.
                intent = NormalActivity.createGroupSettingsIntent(getActivity(), groupId, groupNumber, nameText.getText().toString(), "9");
                startActivity(intent);
            } break;

            case R.id.title_right_img_btn:
            case R.id.exit_view: {
                // A joined user gets a confirmation sheet before unsubscribing; otherwise the tap
                // subscribes at once.
                if (joined) {
                    showExitSheet();
                    return;
                }
                // Joining needs the group number from groupInfo, which exists only after the
                // "text" argument or the 274 response was bound.
                if (groupInfo == null) {
                    return;
                }
                ensureHandler();
                SubscriberManager groupManager = new SubscriberManager(getActivity().getApplicationContext());
                groupManager.addSubscriber(groupInfo.getNumber(), getCurrentUserId(), "1", new WeakRefResponseListener(this));
                showLoadingById(R.string.group_info_add, true);
            } break;

            case R.id.avatar_item: {
                // Avatar picking starts only when storage is available.
                if (!Utility.checkStorage((Context) getActivity())) {
                    return;
                }

                popBackStackSelf().pick();
            } break;

            case R.id.avatar: {

                ViewImage viewImage = new ViewImage();
                // With no avatar URL the preview shows the default cover drawable instead of an
                // empty image.
                if (StringUtils.isEmpty(avatarUrl)) {
                    viewImage.setResId(R.drawable.bg_default_subscriber_cover_image);
                } else {
                    viewImage.setImageUrl(avatarUrl);
                }

                ArrayList<ViewImage> list = new ArrayList<>();
                list.add(viewImage);
                Intent intent = ViewImages.createIntent(getActivity(), list, 0);
                ViewImages.setPreviewOnly(intent, true);
                startActivity(intent);
            } break;

            case R.id.name_item: {
                if (nameText == null) {
                    return;
                }
                String value = nameText.getText().toString();
                // Both edit screens use request code 1, and onActivityResult reloads the page from
                // the local record when either returns RESULT_OK.
                Intent intent = NormalActivity.createSubscriberEditIntent(getActivity(), 0, groupId, groupNumber);
                String label = getString(R.string.subscriber_name);
                String hint = getString(R.string.hint_input_what, label);
                EditSingleText.putExtras(intent, label, value, hint, 0, hint, 1, true, 16);
                startActivityForResult(intent, 1);
            } break;

            case R.id.info_item: {
                if (infoText == null) {
                    return;
                }
                String value = infoText.getText().toString();
                Intent intent = NormalActivity.createSubscriberEditIntent(getActivity(), 1, groupId, groupNumber);
                String label = getString(R.string.group_info_group_desc);
                String hint = getString(R.string.hint_input_what, label);
                EditSingleText.putExtras(intent, label, value, hint, 0, null, 3, true, 100);
                startActivityForResult(intent, 1);
            } break;

            case R.id.member_new_item: {
                showPermissionSheet(memberNewValue, "m_group_is_new", memberNewState);
            } break;

            case R.id.member_comment_item: {
                showPermissionSheet(memberCommentValue, "m_group_is_review", memberCommentState);
            } break;

            case R.id.member_permission_layout: {

            } break;

            case R.id.managers_layout: {
                // Fresh groupInfo is preferred over the cached record for name and type; if
                // neither is set, both are passed as null.
                if (groupId != null && groupNumber != null) {
                    String name = null;
                    String type = null;
                    if (groupInfo != null) {
                        name = groupInfo.getName();
                        type = groupInfo.getType();
                    } else if (cachedGroup != null) {
                        name = cachedGroup.getName();
                        type = cachedGroup.getType();
                    }
                    Intent intent = NormalActivity.createGroupManagersIntent(getActivity(), groupId, groupNumber, name, type);
                    startActivity(intent);
                }
            } break;

            case R.id.group_switch_layout: {
                Intent intent = NormalActivity.createGroupSettingsIntent(getActivity(), groupId, groupNumber, nameText.getText().toString(), "9");
                startActivity(intent);
            } break;
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        super.dispatchResponse(response);
        // A response can arrive after the fragment is detached, when its views and activity must
        // not be touched.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Answer to the getGroupInfo call in loadSubscriberView; the first group of the list
            // replaces groupInfo and is bound.
            case 274:
                BaseResp baseResp = (GroupResp) response.getData();
                if (baseResp != null && baseResp.getCode() == 1) {
                    List<GroupInfo> groups = ((GroupResp) baseResp).getGroups();
                    // An empty list is left silent: no binding and no error handling.
                    if (groups == null || groups.isEmpty()) {
                        return;
                    }
                    groupInfo = groups.get(0);
                    bindGroupInfo(groupInfo);
                    return;
                }
                break;

            // A success here moves pendingAvatarUrl from onAvatarUploaded into the image and into
            // avatarUrl, so later previews show the new avatar.
            case 263:
                dismissLoadingDialog();
                baseResp = (BaseResp) response.getData();
                if (baseResp != null && baseResp.getCode() == 1) {
                    ImageLoader2.loadImage(avatarImage, pendingAvatarUrl);
                    avatarUrl = pendingAvatarUrl;
                    showShortToastResAlt(R.string.action_successful);
                    return;
                }
                break;

            // A successful subscribe or unsubscribe ends this page with an empty result intent.
            case 3585:
                dismissLoadingDialog();
                BaseResp subscriberResp = (SubscriberResp) response.getData();
                if (subscriberResp != null && subscriberResp.getCode() == 1) {
                    dismissLoadingDialog();
                    returnResult(new Intent());
                    return;
                }
                break;

            // Only the loading dialog is closed on success; failures go to the shared error
            // handling.
            case 285:
                dismissLoadingDialog();
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    return;
                }
                break;

            default:
                return;
        }
        UIAction.handleResponse(this, getActivity(), response, 0);
    }

    /**
     * Fills the page from the local content record when it exists, or else from the "text"
     * argument, and sets joined to match.
     */
    private void loadSubscriberView() {
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        ContentHelper.ContentRecord content = ContentHelper.ContentRecord.queryRecord(getActivity(),
                ContentUris2.AppType.SUBSCRIBER, groupId, getCurrentUserId());
        // No local record means not joined: the exit button becomes the subscribe label and group
        // info is requested under id 274, with the result arriving in dispatchResponse.
        if (content == null) {
            joined = false;
            exitButton.setText(R.string.subscriber_title);
            GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
            groupManager.getGroupInfo(274, groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));

            // The "text" argument fills the page at once while the request is running; when it is
            // absent or empty the page stays blank until the response.
            Bundle arguments = getArguments();
            if (!arguments.containsKey("text")) {
                return;
            }
            String jsonData = arguments.getString("text");
            if (StringUtils.isEmpty(jsonData)) {
                return;
            }
            groupInfo = GroupInfo.fromJson(jsonData);
            bindGroupInfo(groupInfo);
            personInfoEditView.init(this, getCurrentUserId(), getCurrentUserId(), groupNumber, "9");
            return;
        }
        // From here on the record is the source: groupNumber is replaced by the record's value,
        // and every later request uses that.
        cachedGroup = content;
        joined = true;
        exitButton.setText(R.string.subscriber_cancel);
        groupNumber = content.getGroupNumber();
        avatarUrl = content.getAvatar();
        ImageLoader2.loadImage(avatarImage, avatarUrl);
        nameText.setText(StringUtils.emptyIfNull(content.getName()));
        numberText.setText(StringUtils.emptyIfNull(content.getGroupNumber()));
        subTitleText.setText(StringUtils.emptyIfNull(content.getName()));
        infoText.setText(StringUtils.emptyIfNull(content.getDescription()));
        // Only a member row whose role is "1" unlocks the avatar, name and info rows with arrows
        // and click listeners; other users see no arrows and get no listeners from here.
        ContentHelper.GroupMember member = ContentHelper.GroupMember.queryMember(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        boolean isAdmin = member != null && "1".equals(member.getRole());
        if (isAdmin) {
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
        }

        // Joined users can open both member switch sheets whatever their role.
        memberNewItem.setOnClickListener(this);
        memberCommentItem.setOnClickListener(this);
        // Each switch label follows the resolved state: "1" shows member_permission_arrow and "2"
        // shows member_permission_un_arrow, matching option ids 0 and 1 in onOptionSelected.
        memberNewState = resolveSwitchValue(getActivity(), getCurrentUserId(), "m_group_is_new", groupNumber);
        if ("1".equals(memberNewState)) {
            memberNewValue.setText(R.string.member_permission_arrow);
        } else {
            memberNewValue.setText(R.string.member_permission_un_arrow);
        }
        memberCommentState = resolveSwitchValue(getActivity(), getCurrentUserId(), "m_group_is_review", groupNumber);
        if ("1".equals(memberCommentState)) {
            memberCommentValue.setText(R.string.member_permission_arrow);
        } else {
            memberCommentValue.setText(R.string.member_permission_un_arrow);
        }
        // The managers bar loads its avatars for the record's group number.
        if (managerAvatarsBar != null) {
            managerAvatarsBar.refresh(groupNumber, getCurrentUserId());
        }
        personInfoEditView.init(this, getCurrentUserId(), getCurrentUserId(), groupNumber, "9");
        userRole = content.getIdentify();
        // Same campus rule as bindGroupInfo, but reading the record's campus name.
        if ("1".equals(userRole) || "3".equals(userRole)) {
            campusNameText.setText("");
        } else {
            String schoolName = content.getSchoolName();
            String campusName = content.getCampusName();
            String showText;
            if (!StringUtils.isEmpty(campusName)) {
                showText = String.format("%s %s", StringUtils.emptyIfNull(schoolName), campusName);
            } else {
                showText = StringUtils.emptyIfNull(schoolName);
            }
            campusNameText.setText(showText);
        }
    }

    /**
     * Sets the campus row from its current text and userRole, so it must run after
     * loadSubscriberView has filled both.
     */
    private void updateCampusItem() {
        // When auth is pending and no campus text is set: an empty role blanks the row, role "1"
        // shows the waiting text without an arrow, and any other role leaves the row as it is.
        if (StringUtils.isEmpty(campusNameText.getText().toString()) && authPending) {
            if (StringUtils.isEmpty(userRole)) {
                campusNameText.setText("");
                return;
            } else {
                if ("1".equals(userRole)) {
                    campusNameText.setText(R.string.auth_wait_title);
                } else {
                    return;
                }
            }
            campusItem.setArrowVisible(false);
        } else if (!StringUtils.isEmpty(campusNameText.getText().toString())) {
            campusItem.setOnClickListener(this);
            campusItem.setArrowVisible(true);
        } else {
            // With no text and no pending auth, an empty role or role "1" makes the row inert;
            // role "1" also gets the waiting text, and other roles are left untouched.
            if (StringUtils.isEmpty(userRole)) {
                campusNameText.setText("");
                campusItem.setClickable(false);
                campusItem.setArrowVisible(false);
            } else {
                if ("1".equals(userRole)) {
                    campusNameText.setText(R.string.auth_wait_title);
                    campusItem.setClickable(false);
                    campusItem.setArrowVisible(false);
                }
            }
        }
    }

    /**
     * Builds the exit sheet once, with id 0 to unsubscribe and id 1 to cancel, and does nothing if
     * it is already showing.
     */
    private void showExitSheet() {
        if (exitActionSheet != null) {
            if (exitActionSheet.isShowing()) {
                return;
            }
        }
        if (exitActionSheet == null) {
            exitActionSheet = new OptionPicker(getActivity());
            exitActionSheet.setOnOptionSelectedListener(this);
            exitActionSheet.addItem(0, R.string.subscriber_cancel);
            exitActionSheet.addItem(1, R.string.cancel);
        }
        exitActionSheet.show();
    }

    @Override
    public void onOptionSelected(OptionPicker sheet, OptionPicker.OptionItem item) {
        // Two sheets share this listener, so the sheet is compared by identity to decide the
        // action.
        if (exitActionSheet == sheet) {
            if (item.getId() == 0) {
                ensureHandler();
                SubscriberManager groupManager = new SubscriberManager(getActivity().getApplicationContext());
                // Passes "d" where joining passes "1", with the group number from the local
                // record; the 3585 branch of dispatchResponse handles the answer.
                groupManager.addSubscriber(groupNumber, getCurrentUserId(), "d", new WeakRefResponseListener(this));
                showLoadingById(R.string.group_info_exiting, true);
            }
        } else if (sheet == permissionSheet) {
            String value = null;
            // Id 0 sets state "1" and sends "true", and id 1 sets state "2" and sends "false"; the
            // row label is updated before the request, and the state field is picked by comparing
            // permissionValueView with each value view.
            switch (item.getId()) {
                case 0:
                    permissionValueView.setText(R.string.member_permission_arrow);
                    if (permissionValueView == memberNewValue) {
                        memberNewState = "1";
                    } else if (permissionValueView == memberCommentValue) {
                        memberCommentState = "1";
                    }
                    value = "true";
                    break;
                case 1:
                    permissionValueView.setText(R.string.member_permission_un_arrow);
                    if (permissionValueView == memberNewValue) {
                        memberNewState = "2";
                    } else if (permissionValueView == memberCommentValue) {
                        memberCommentState = "2";
                    }
                    value = "false";
                    break;
            }
            submitMemberPermission(value);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Camera, crop and image chooser results go to the avatar picker
        if (requestCode == 7001
                || requestCode == 7002
                || requestCode == 7003) {
            popBackStackSelf().onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Avatar results were handed on before this check, so the picker also sees cancelled
        // results; other cancelled results go to the superclass.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // An edit screen started from the name or info row succeeded, so the views are
            // refilled from the local record.
            case 1:
                loadSubscriberView();
                break;

            // Forwarded to the person info view, which started that request; nothing happens if
            // the view is gone.
            case 1001:
                PersonInfoEditView personInfoEditView = this.personInfoEditView;
                if (personInfoEditView == null) {
                    return;
                }
                personInfoEditView.handleActivityResult(requestCode, resultCode, data);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        popBackStackSelf().onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onAvatarUploadStarted(AvatarPicker avatarPicker, String thumbPath) {
        avatarPicker.upload(thumbPath, R.string.uploading_avatar, false);
    }

    @Override
    public void onAvatarUploaded(AvatarPicker avatarPicker, String avatarPath, Response response) {
        if (!StringUtils.isEmpty(avatarPath)) {
            String userId = getCurrentUserId();
            pendingAvatarUrl = avatarPath;
            AvatarUpdateRequest request = new AvatarUpdateRequest();
            request.setUserId(userId);
            request.setAvatarUrl(pendingAvatarUrl);
            ensureHandler();
            // The group id is parsed as a long for this call; the shown avatar changes only when
            // the 263 branch of dispatchResponse sees success.
            new GroupManager(getActivity()).updateAvatar(Long.parseLong(groupId), pendingAvatarUrl, userId, new WeakRefResponseListener(this));
        } else {
            dismissLoadingDialog();
            UIAction.handleResponse(this, getActivity(), response, 0);
        }
    }
}
