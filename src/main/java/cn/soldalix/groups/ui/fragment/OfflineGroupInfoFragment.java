/*
 * Shows the details of one group, such as a class, work group or department, and lets the user
 * edit its name, description, cover and campus link. onCreate parses the group passed as a "json"
 * argument, onViewCreated finds the views and registers a local broadcast receiver, and
 * onActivityCreated shows that cached group before asking the server for a fresh copy under
 * request id 307. bindGroupInfo turns each server result handled in dispatchResponse into field
 * values and view state, then calls updateUiForType for labels and clickability by type code.
 * Clicks open editors or related screens, and cover changes go through AvatarPicker, the upload
 * callbacks and a 263 response. The identifier fields are shared by every click handler and are
 * rewritten on each bind.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.ui.view.EduStartSelector;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.EduInfo;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ManagerAvatarsBar;
import cn.soldalix.groups.ui.view.PrefItemView;
import cn.soldalix.groups.utils.AvatarPicker;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

// 班级，工作组，部门详情
@FragmentName("OfflineGroupInfoFragment")
public class OfflineGroupInfoFragment extends BaseResponseFragment implements View.OnClickListener,
        AvatarPicker.AvatarPickListener, AvatarPicker.AvatarUploadListener, Handler.Callback {
    /**
     * Group number from GroupInfo.getGroupId(); it is sent with server requests, the manager
     * avatar load, the QR code screen and most launched screens' intents.
     */
    private String groupNumber;
    /**
     * Numeric group id from getId(), kept as a string; onAvatarUploaded parses it back with
     * Long.parseLong.
     */
    private String groupId;
    /**
     * Type code compared against "1", "2", "19", "22" and "23" to choose labels, visible rows, the
     * home page button and default images.
     */
    private String groupType;
    /**
     * Holds getSchoolName(); when both it and authStatus are empty, the campus row opens
     * authentication instead of school info.
     */
    private String campusId;
    /**
     * Parent id as text, or "" when the parent is null, so that onClick can test it with isEmpty.
     */
    private String orgId;
    /**
     * Value of getIdentify(); "1" shows the waiting text on the campus row, and "1" or "3" blank
     * the campus name in bindGroupInfo.
     */
    private String authStatus;
    /**
     * Set when an upload succeeds and read again by the 263 branch of dispatchResponse, so the
     * displayed avatar and the broadcast use the uploaded file id.
     */
    private String uploadedFileId;
    /**
     * Last contact card taken from request code 5; a result with the same id is ignored.
     */
    private EduInfo.ContactCard contactCard;
    /**
     * File id of the displayed cover; when it is empty, the full-screen viewer shows the default
     * image and cannot edit it.
     */
    private String groupAvatar;
    /**
     * Set only at the end of a successful onCreate; it gates enableEditClicks and some of the
     * campus and education date branches in updateUiForType.
     */
    private boolean loaded;

    /**
     * Non-null only while registered; the null checks keep registration and removal to once each.
     */
    private UIAction.CommonReceiver editNameReceiver;

    private View managersLayout;
    private PrefItemView userAvatarItem;
    private ImageView avatarView;
    private ImageView groupQrCode;
    private TextView groupNameKey;
    private TextView groupNumberKey;
    private TextView groupIdView;
    private TextView groupNameView;
    private TextView groupDescView;
    private TextView campusNameView;
    private ImageView groupNumberArrow;
    private TextView eduDateView;
    private View groupNumberView;
    private View groupImageLayout;
    private ManagerAvatarsBar managerAvatars;

    private EduStartSelector eduSelector;
    private AvatarPicker photoPicker;
    private View eduDateLayout;
    private ImageView eduDateArrow;
    private PrefItemView campusLayout;

    private String json;
    /**
     * Latest group shown; onCreate sets it and each bindGroupInfo call replaces it.
     */
    private GroupInfo groupInfo;
    private View settingItem;
    private Button homePageButton;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the inflated view to whoever calls createContentView.
        return inflater.inflate(R.layout.view_offline_group_info, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty "json" string, or JSON that does not parse, closes the fragment
        // before any field is set, so loaded stays false.
        Bundle args = getArguments();
        json = args.getString("json");
        if (StringUtils.isEmpty(json)) {
            closeSelf();
            return;
        }
        groupInfo = GroupInfo.fromJson(json);
        if (groupInfo == null) {
            closeSelf();
            return;
        }

        // These assignments match the ones in bindGroupInfo, so onClick has identifiers before the
        // first bind runs.
        groupType = groupInfo.getType();
        groupId = String.valueOf(groupInfo.getId());
        groupNumber = groupInfo.getGroupId();
        orgId = groupInfo.getParentId() == null ? "" : String.valueOf(groupInfo.getParentId());
        campusId = groupInfo.getSchoolName();
        loaded = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The picker is dropped with the view, so popBackStackSelf builds a new one for the next
        // view.
        if (photoPicker != null) {
            photoPicker.release();
            photoPicker = null;
        }
        if (managerAvatars != null) {
            managerAvatars.release();
        }
        // Matches the registration in onViewCreated, so each view lifetime holds one receiver.
        unregisterEditNameReceiver();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GroupInfo info = groupInfo;
        UIAction.setTitle(this, StringUtils.getStringNotNull(info.getName()));
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        userAvatarItem = (PrefItemView) view.findViewById(R.id.user_avatar);
        // The avatar image serves as the value of the avatar row; its arrow stays hidden until
        // enableEditClicks runs.
        userAvatarItem.setValueView(avatarView);
        userAvatarItem.setArrowVisible(false);
        userAvatarItem.setOnClickListener(this);

        groupNameKey = (TextView) view.findViewById(R.id.group_name_key);
        groupNumberKey = (TextView) view.findViewById(R.id.group_number_key);
        groupIdView = (TextView) view.findViewById(R.id.group_id);
        groupNameView = (TextView) view.findViewById(R.id.group_name);
        groupDescView = (TextView) view.findViewById(R.id.group_desc);
        campusNameView = (TextView) view.findViewById(R.id.campus_name);
        eduDateView = (TextView) view.findViewById(R.id.group_edu_date);
        managersLayout = view.findViewById(R.id.managers_layout);
        managersLayout.setOnClickListener(this);

        settingItem = view.findViewById(R.id.setting_item);
        settingItem.setVisibility(View.GONE);
        settingItem.setOnClickListener(this);

        managerAvatars = (ManagerAvatarsBar) view.findViewById(R.id.manager_avatars);
        groupImageLayout = view.findViewById(R.id.group_image_layout);
        groupImageLayout.setOnClickListener(this);
        groupNumberView = view.findViewById(R.id.group_number_view);
        groupQrCode = (ImageView) view.findViewById(R.id.group_q_code);
        groupNumberArrow = (ImageView) view.findViewById(R.id.group_number_arrow);
        eduSelector = (EduStartSelector) view.findViewById(R.id.edu_selector);
        eduDateLayout = view.findViewById(R.id.edu_date_layout);
        eduDateArrow = (ImageView) view.findViewById(R.id.edu_date_arrow);
        // This arrow is shown again only for type "2" when the date is empty, loaded is true and
        // the user is an admin.
        eduDateArrow.setVisibility(View.GONE);
        campusLayout = (PrefItemView) view.findViewById(R.id.campus_layout);
        // The campus name text is the value of the campus row; updateUiForType decides later
        // whether the row is clickable.
        campusLayout.setValueView(campusNameView);
        campusLayout.setArrowVisible(false);
        // The receiver's message leads to requestGroupInfo through handleMessage, so an edit-name
        // broadcast reloads the group.
        registerEditNameReceiver();

        homePageButton = (Button) view.findViewById(R.id.home_page);
        homePageButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GroupInfo info = groupInfo;
        // The cached group is shown at once, and the 307 response binds the server copy over it.
        bindGroupInfo(info);

        requestGroupInfo();
    }

    @Override
    public void onClick(View v) {
        String title;
        String text;
        Intent intent;
        int id = v.getId();
        // Any click other than back or the education date row hides the date selector first, so it
        // closes when something else is tapped.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id != R.id.edu_date_layout) {
            if (eduSelector != null) {
                eduSelector.hide();
            }
        }
        // The name and description rows take clicks only after enableEditClicks has given their
        // parent views the listener.
        if (id == R.id.group_name_layout) {
            TextView v1 = groupNameView;
            if (v1 == null) {
                return;
            }

            text = v1.getText().toString();
            title = groupNameKey.getText().toString();
            // The second argument tells the name edit (0) from the description edit (1); request
            // code 2 has no case in onActivityResult, so its result goes to the superclass.
            intent = NormalActivity.editGroupInfo(getActivity(), 0, groupId, groupNumber);
            String hint = getString(R.string.hint_input_what, title);
            EditSingleText.putExtras(intent, title, text, hint, 0, hint, 1, true, 16);
            startActivityForResult(intent, 2);
        } else if (id == R.id.group_desc_layout) {
            TextView v1 = groupDescView;
            if (v1 == null) {
                return;
            }

            text = v1.getText().toString();
            title = getString(R.string.group_info_group_desc);
            intent = NormalActivity.editGroupInfo(getActivity(), 1, groupId, groupNumber);
            EditSingleText.putExtras(intent, title, text, getString(R.string.hint_input_what, title),
                    0, null, 3, true, 100);
            startActivityForResult(intent, 2);
        } else if (id == R.id.managers_layout) {
            // Managers, album and settings all need both identifiers and do nothing without them.
            if (groupId == null || groupNumber == null) {
                return;
            }

            intent = NormalActivity.groupManagers(getActivity(), groupId, groupNumber, groupNameView.getText().toString(), groupType);
            intent.putExtra("group_role", "1");
            startActivity(intent);
        } else if (id == R.id.avatar) {
            // Types "2" and "22" use the class cover and all others use the group cover; for
            // example, "23" with no avatar shows the group cover, read-only.
            int type = !"2".equals(groupType) && !"22".equals(groupType)
                    ? R.drawable.bg_default_group_cover_image : R.drawable.bg_default_class_cover_image;
            boolean editable = true;
            ViewImage vi = new ViewImage();
            if (StringUtils.isEmpty(groupAvatar)) {
                vi.setResId(type);
                editable = false;
            } else {
                vi.setFileId(groupAvatar);
            }

            ArrayList<ViewImage> l = new ArrayList<>();
            l.add(vi);
            Intent i = ViewImages.createIntent(getActivity(), l, 0);
            ViewImages.setEditable(i, editable);
            startActivity(i);
        } else if (id == R.id.user_avatar) {
            // Picking goes through the picker: its results arrive as request codes 7001 to 7003,
            // then onAvatarPicked uploads the file and onAvatarUploaded saves it to the group.
            if (!Utility.canPickPhoto((Context) getActivity())) {
                return;
            }
            popBackStackSelf().showPicker();
        } else if (id == R.id.edu_date_layout) {
            if (eduSelector != null) {
                eduSelector.show();
            }
        } else if (id == R.id.campus_layout) {
            // With both authStatus and campusId empty, the auth screen opens with request 7 and a
            // flag of 1 for non-class types or 0 for type "2"; otherwise school info opens unless
            // authStatus is not "2" and orgId is empty.
            if (StringUtils.isEmpty(groupNumber)) {
                return;
            }

            if (StringUtils.isEmpty(authStatus) && StringUtils.isEmpty(campusId)) {
                intent = NormalActivity.groupAuth(getActivity(), groupId, groupNumber, groupNameView.getText().toString(),
                        !"2".equals(groupType) ? 1 : 0);
                startActivityForResult(intent, 7);
                return;
            }

            if (!"2".equals(authStatus) && StringUtils.isEmpty(orgId)) {
                return;
            }

            intent = NormalActivity.schoolInfo(getActivity(), orgId, campusId);
            startActivity(intent);
        } else if (id == R.id.send_word_layout) {
            intent = NormalActivity.sendWord(getActivity(), groupId, groupNumber, groupNameView.getText().toString());
            startActivity(intent);
        } else if (id == R.id.group_image_layout) {//班级图片
            if (groupId == null || groupNumber == null) {
                return;
            }

            String url = WebUrls.getUrl(WebUrls.GROUP_ALBUM);
            intent = ViewWebPage.createIntent(getActivity(), groupNameView.getText().toString(), url);
            ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupNameView.getText().toString(), groupType, "1172");
            ViewWebPage.setEditable(intent, true);
            ViewWebPage.putType(intent, "1");
            startActivity(intent);
        } else if (id == R.id.group_number_view) {//群组号
            // Reachable only while updateQrCodeVisibility has set the listener, that is, when the
            // group has a QR code.
            intent = NormalActivity.groupQrCode(getActivity(), groupNumber, ContentUris2.AppType.GROUP);
            startActivity(intent);
        } else if (id == R.id.setting_item) {
            if (groupId == null || groupNumber == null) {
                return;
            }
            intent = NormalActivity.groupSettings(getActivity(), groupId, groupNumber, groupNameView.getText().toString(), groupType);
            startActivity(intent);
        } else if (id == R.id.home_page) {
            // The home page gets the trimmed name, the avatar only if there is one, and
            // group_online set to true.
            intent = NormalActivity.groupHomePage(getActivity(), groupId, groupNumber, groupNameView.getText().toString().trim(), groupType);
            if (!StringUtils.isEmpty(groupAvatar)) {
                 intent.putExtra("group_avatar", groupAvatar);
            }
            intent.putExtra("group_online", true);
            startActivity(intent);
        }
    }

    @Override
    public void onAvatarPicked(AvatarPicker ap, String path) {
        // Each picked file is uploaded right away with the uploading message shown.
        ap.upload(path, R.string.uploading_cover_page, false);
    }

    @Override
    public void onAvatarUploaded(AvatarPicker ap, String path, Response response) {
        // A non-empty path counts as the uploaded file id and is saved to the group; an empty one
        // closes the loading dialog and reports the failed response.
        if (!StringUtils.isEmpty(path)) {
            uploadedFileId = path;
            ensureHandler();
            GroupManager manager = new GroupManager(getActivity());
            // The stored id is what the 263 branch of dispatchResponse shows and broadcasts once
            // the server reports success.
            manager.updateAvatar(Long.parseLong(groupId), uploadedFileId, getCurrentUserId(),new WeakRefResponseListener(this));
        } else {
            dismissLoadingDialog();
            UIAction.handleFailedResponse(this, getActivity(), response, 0);
        }
    }

    @Override
    public void onPermissionsGranted(int permsRequestCode, List<String> perms) {
        super.onPermissionsGranted(permsRequestCode, perms);
        // Permission results are passed on to the picker, which is created here if needed.
        popBackStackSelf().onPermissionsGranted(permsRequestCode, perms);
    }

    private AvatarPicker popBackStackSelf() {
        // Creates the picker lazily, with this fragment as all three listeners; it lives until
        // onDestroyView releases it.
        if (photoPicker == null) {
            photoPicker = new AvatarPicker(getActivity(), this, this, this);
            photoPicker.setCropSize(64, 45);
        }
        return photoPicker;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        switch (requestCode) {
            case 7001:
            case 7002:
            case 7003: {
                popBackStackSelf().onActivityResult(requestCode, resultCode, data);
                break;
            }
            // The "text" extra holds a contact card as JSON; an empty value, an unparsable card or
            // the same card id as before leaves the view unchanged.
            case 5:
                String t;
                String cardJson;
                EduInfo.ContactCard card;
                t = data.getStringExtra("text");
                if (StringUtils.isEmpty(t)) {
                    return;
                }
                cardJson = data.getStringExtra("text");
                card = EduInfo.ContactCard.fromJson(cardJson);
                if (card == null) {
                    return;
                }
                if (contactCard != null && contactCard.getId() != null && contactCard.getId().equals(card.getId())) {
                    return;
                }
                contactCard = card;
                // For example, the name "A" with campus "B" shows as "A  B", with two spaces.
                campusNameView.setText(contactCard.getName() + "  " + StringUtils.getStringNotNull(contactCard.getCampusName()));
                break;
            // Request 7 comes back from the authentication screen, after which the group is
            // fetched again.
            case 7: {
                ensureHandler();
                // The group asked again (request 265) is bound as the first one (307).
                new GroupManager(getActivity().getApplicationContext()).
                        getGroupInfo(265, groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void dispatchResponse(Response r) {
        // Responses that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        int requestId = r.getRequestInfo().getRequestId();
        GroupResp resp;
        switch (requestId) {
            // Both fetch ids bind only when the code is 1 and a group is present; any other
            // response is dropped without a message.
            case 265:
            case 307:
                resp = (GroupResp) r.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }
                GroupInfo info = resp.getGroup();
                if (info == null) {
                    return;
                }
                bindGroupInfo(info);
                break;
            // Result of the avatar change: on code 1 the avatar is redrawn and a local broadcast
            // carries the group number and file id; otherwise the failure is reported.
            case 263:
                dismissLoadingDialog();
                BaseResp changeResp = (BaseResp) r.getData();
                if (changeResp != null && changeResp.getCode() == 1) {
                    updateAvatar(uploadedFileId);
                    Intent intent = new Intent("com.cmcc.smartschool.action.EDIT_GROUP_AVATAR");
                    GroupBaseInfo gi = groupInfo;
                    if (gi != null) {
                        intent.putExtra("group_number", gi.getGroupId());
                        intent.putExtra("file_id", uploadedFileId);
                    }
                    GroupManager.sendLocalBroadcast(getActivity(), intent);
                } else {
                    UIAction.handleFailedResponse(this, getActivity(), r, 0);
                }
                break;
            default:
                // Request ids not handled here go to the base class.
                super.dispatchResponse(r);
                break;
        }
    }

    private void bindGroupInfo(GroupInfo groupInfo) {
        // A null group changes nothing, which lets both the cached-group path and the response
        // path call this without a check.
        if (groupInfo == null) {
            return;
        }
        String title = StringUtils.getStringNotNull(groupInfo.getName());
        UIAction.setTitle(this, title);
        // The identifiers are rewritten with the same rules as in onCreate, so later clicks use
        // the server values.
        this.groupInfo = groupInfo;
        groupType = groupInfo.getType();
        groupId = String.valueOf(this.groupInfo.getId());
        groupNumber = this.groupInfo.getGroupId();
        orgId = groupInfo.getParentId() == null ? "" : String.valueOf(groupInfo.getParentId());
        campusId = groupInfo.getSchoolName();
        // Type "2" gets the class home page title, "1" the department title, and other types hide
        // the button.
        if ("2".equals(groupType)) {
            homePageButton.setText(R.string.class_home_page_title);
            homePageButton.setVisibility(View.VISIBLE);
        } else if ("1".equals(groupType)) {
            homePageButton.setText(R.string.department_home_page_title);
            homePageButton.setVisibility(View.VISIBLE);
        } else {
            homePageButton.setVisibility(View.GONE);
        }

        // groupType is set before this call, so the default cover matches the new type.
        updateAvatar(groupInfo.getLogo());
        String name = StringUtils.getStringNotNull(groupInfo.getName());
        groupNameView.setText(name);
        groupDescView.setText(StringUtils.getStringNotNull(groupInfo.getDescription()));

        // Unless the status is "1" or "3", the school name and campus are joined by one space; for
        // example, "A" and "B" give "A B", and an empty campus gives just "A".
        authStatus = groupInfo.getIdentify();
        if (!"1".equals(authStatus) && !"3".equals(authStatus)) {
            String campusName = groupInfo.getSchoolName();
            String campus = groupInfo.getCampus();
            campusName = StringUtils.isEmpty(campus) ? StringUtils.getStringNotNull(campusName) :
                    String.format("%s %s", StringUtils.getStringNotNull(campusName), campus);
            campusNameView.setText(campusName);
        } else {
            campusNameView.setText("");
        }

        eduDateView.setText(StringUtils.getStringNotNull(groupInfo.getEduDate()));

        groupIdView.setText(StringUtils.getStringNotNull(groupNumber));//群组号
        // Runs after the campus and date texts are set, because it decides clickability from
        // whether those texts are empty.
        updateUiForType(groupInfo.getType());
        updateQrCodeVisibility(this.groupInfo.getQrcode());
        if (managerAvatars != null) {
            managerAvatars.load(groupNumber, getCurrentUserId());
        }
        // Editing stays off when onCreate did not finish loading.
        if (loaded) {
            enableEditClicks();
        }
    }

    private void adjustArrowItem(View itemView) {
        // Needs MarginLayoutParams on the item and a view with id arrow under its parent; it
        // widens the right margin and shows that arrow.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.pref_item_arrow_value_margin_right);
        itemView.setLayoutParams(lp);
        ((ViewGroup) itemView.getParent()).findViewById(R.id.arrow).setVisibility(View.VISIBLE);
    }

    private void updateQrCodeVisibility(String qrCode) {
        // With no QR code, the icon and arrow hide and the listener is removed, so the number row
        // does nothing when tapped.
        if (StringUtils.isEmpty(qrCode)) {
            groupQrCode.setVisibility(View.GONE);
            groupNumberArrow.setVisibility(View.GONE);
            groupNumberView.setOnClickListener(null);
        } else {
            groupQrCode.setVisibility(View.VISIBLE);
            groupNumberArrow.setVisibility(View.VISIBLE);
            groupNumberView.setOnClickListener(this);
        }
    }

    /**
     * Sets row labels, visibility and whether the campus and date rows react to clicks, for each
     * type code; other type codes change nothing but groupType.
     */
    private void updateUiForType(String type) {
        groupType = type;
        // "1" and "19" share labels, but "19" hides the campus row.
        if ("1".equals(type) || "19".equals(type)) {
            groupNameKey.setText(R.string.group_info_group_name);
            groupNumberKey.setText(R.string.group_number);
            eduDateLayout.setVisibility(View.GONE);
            if ("19".equals(type)) {
                campusLayout.setVisibility(View.GONE);
            } else {
                campusLayout.setVisibility(View.VISIBLE);
            }

            // If the campus text is empty and loaded is true: status "1" shows waiting and
            // disables the row; another non-empty status returns with the row left as it is; an
            // empty status shows the auth prompt and falls through to make the row clickable.
            if (StringUtils.isEmpty(campusNameView.getText().toString()) && loaded) {
                if (!StringUtils.isEmpty(authStatus)) {
                    if (!"1".equals(authStatus)) {
                        return;
                    }
                    campusNameView.setText(getString(R.string.auth_wait_title));
                    campusLayout.setClickable(false);
                    campusLayout.setArrowVisible(false);
                    return;
                }
                campusNameView.setText(getString(R.string.auth_title));
            } else if (StringUtils.isEmpty(campusNameView.getText().toString())) {
                if (StringUtils.isEmpty(authStatus)) {
                    campusNameView.setText(getString(R.string.auth_title));
                } else if ("1".equals(authStatus)) {
                    campusNameView.setText(getString(R.string.auth_wait_title));
                } else {
                    return;
                }
                campusLayout.setClickable(false);
                campusLayout.setArrowVisible(false);
                return;
            }
            // For example, type "1" with empty status and school name ends here clickable, and the
            // click then opens authentication, since authStatus and campusId are both empty.
            campusLayout.setOnClickListener(this);
            campusLayout.setArrowVisible(true);
        } else if ("2".equals(groupType)) {
            groupNameKey.setText(R.string.class_info_group_name);
            groupNumberKey.setText(R.string.group_info_group_id);
            eduDateLayout.setVisibility(View.VISIBLE);
            campusLayout.setVisibility(View.VISIBLE);
            // The admin check decides below whether the education date can be set.
            final boolean admin = cn.soldalix.groups.logic.content.ContentHelper.GroupMember.isAdmin(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
            // For a class, the same status rules apply, but an empty status makes the row
            // clickable only when loaded is true.
            if ((StringUtils.isEmpty(campusNameView.getText().toString()) &&  loaded)) {
                if (StringUtils.isEmpty(authStatus)) {
                    campusNameView.setText(getString(R.string.auth_title));
                    campusLayout.setOnClickListener(this);
                    campusLayout.setArrowVisible(true);
                } else if ("1".equals(authStatus)) {
                    campusNameView.setText(getString(R.string.auth_wait_title));
                    campusLayout.setClickable(false);
                    campusLayout.setArrowVisible(false);
                }
            } else if (!StringUtils.isEmpty(campusNameView.getText().toString())) {
                campusLayout.setOnClickListener(this);
                campusLayout.setArrowVisible(true);
            } else {
                if (StringUtils.isEmpty(authStatus)) {
                    campusNameView.setText(getString(R.string.auth_title));
                    campusLayout.setClickable(false);
                    campusLayout.setArrowVisible(false);
                } else if ("1".equals(authStatus)) {
                    campusNameView.setText(getString(R.string.auth_wait_title));
                    campusLayout.setClickable(false);
                    campusLayout.setArrowVisible(false);
                }
            }

            // The date can be set only once: it must be empty, loaded must be true and the user
            // must be an admin.
            if (StringUtils.isEmpty(eduDateView.getText().toString()) && loaded && admin) {
                eduDateLayout.setOnClickListener(this);
                eduDateArrow.setVisibility(View.VISIBLE);
            } else {
                eduDateLayout.setClickable(false);
                eduDateArrow.setVisibility(View.GONE);
            }
        } else if ("22".equals(groupType) || "23".equals(groupType)) {
            groupNameKey.setText(R.string.v_group_info_group_name);
            // "22" hides settings, managers and the campus row, while "23" keeps the campus row
            // clickable with its arrow.
            if ("22".equals(groupType)) {
                settingItem.setVisibility(View.GONE);
                managersLayout.setVisibility(View.GONE);
                campusLayout.setVisibility(View.GONE);
                UIAction.setBackground(groupNumberView, R.drawable.bg_pref_item_divider_none);
            } else {
                UIAction.setBackground(groupNumberView, R.drawable.bg_pref_item_divider);
                campusLayout.setOnClickListener(this);
                campusLayout.setArrowVisible(true);
            }
            eduDateLayout.setVisibility(View.GONE);
            groupNumberKey.setText(R.string.group_number);
        }
    }

    private void registerEditNameReceiver() {
        if (editNameReceiver == null) {
            // handleMessage reacts only to the value 1 given here, by reloading the group.
            editNameReceiver = new UIAction.CommonReceiver(this, new Handler(this), 1, "com.cmcc.smartschool.action.EDIT_GROUP_NAME");
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cmcc.smartschool.action.EDIT_GROUP_NAME");
            Context applicationContext = getActivity().getApplicationContext();
            LocalBroadcastManager.getInstance(applicationContext).registerReceiver(editNameReceiver, filter);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Once the fragment is detached, messages are ignored; false is returned in every case.
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 1:
                requestGroupInfo();
                break;
        }
        return false;
    }

    private void requestGroupInfo() {
        ensureHandler();
        Context appContext = getActivity().getApplicationContext();
        GroupManager manager = new GroupManager(appContext);
        String userId = getCurrentUserId();
        // Uses the application context and request id 307, the same id dispatchResponse binds on
        // startup.
        manager.requestGroupByIdWithType(userId, groupNumber, 307, new WeakRefResponseListener(this));
    }

    private void unregisterEditNameReceiver() {
        if (editNameReceiver != null) {
            Context applicationContext = getActivity().getApplicationContext();
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(editNameReceiver);
            editNameReceiver = null;
        }
    }

    /**
     * Shows arrows and wires the parent rows of name and description to onClick, and shows the
     * avatar row's arrow.
     */
    private void enableEditClicks() {
        adjustArrowItem(groupNameView);
        ((View) groupNameView.getParent()).setOnClickListener(this);

        adjustArrowItem(groupDescView);
        ((View) groupDescView.getParent()).setOnClickListener(this);
        userAvatarItem.setArrowVisible(true);
    }

    private void updateAvatar(String fileId) {
        groupAvatar = fileId;
        // Types "2" and "22" use the class icon, "23" the course icon and all others the group
        // icon; the same icon appears while loading, for an empty URI and on failure.
        int defaultResId = "2".equals(groupType)
                || "22".equals(groupType) ?
                R.drawable.ic_class_cover_small : ("23".equals(groupType) ?
                R.drawable.ic_course_cover_small : R.drawable.ic_group_cover_small);
        // The remote thumbnail is loaded only when there is a file id and storage is available; it
        // is cropped by a circle displayer and cached in memory.
        if (!StringUtils.isEmpty(fileId) && FileUtils.isStorageAvailable()) {
            DisplayImageOptions.Builder d = ImageLoader2.DisplayOptions.createBuilder();
            d.resetViewBeforeLoading(true);
            d.cacheInMemory(true);
            d.considerExifParams(true);
            d.imageScaleType(ImageScaleType.EXACTLY);
            d.showImageOnLoading(defaultResId);
            d.showImageForEmptyUri(defaultResId);
            d.showImageOnFail(defaultResId);
            d.displayer(new ImageLoader2.CircleDisplayer(true));
            DisplayImageOptions options = d.build();
            String thumbUrl = WebUrls.getThumbUrl(fileId);
            ImageLoader2.displayImage(avatarView, thumbUrl, options);
        } else {
            // Cancelling any pending load first keeps an older request from later replacing the
            // default icon.
            ImageLoader2.cancelDisplay(avatarView);
            avatarView.setImageResource(defaultResId);
        }
    }
}
