/*
 * Runs the form that publishes or edits a style post for one student or teacher in a group: an
 * image, a chosen person, role categories, a title, text and, when the raw message type is "1160",
 * a display range of places. onViewCreated binds the views and onActivityCreated restores or loads
 * the chosen person. Clicks open pickers under request codes 306 to 309, and onActivityResult
 * writes their results into the shared fields. Server responses reach dispatchResponse by request
 * id; they either fill in the chosen person, the place list or an existing message to prefill
 * through saveDraft. buildMessage checks and assembles those fields, and sendMessage updates
 * rather than sends when an existing message with an id was loaded.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationList;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.SelectNoticeGroup;
import cn.soldalix.groups.utils.BitmapLoader;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import common.app.ui.intent.IntentFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 发学生风采/发教师风采/编辑学生风采/编辑教师风采
 *
 */
@FragmentName("PublishStyleFragment")
public class PublishStyleFragment extends BasePublishFragment {

    /**
     * Shows the chosen image as a circle, using imageOptions from onViewCreated.
     */
    private ImageView avatarView;
    private DisplayImageOptions imageOptions;
    private TextView nameView;
    private TextView roleKeyView;
    private TextView roleValueView;
    private TextView rangeView;

    /**
     * Set in onActivityCreated to "student" for 1163, "teacher" for 1161 and "1" otherwise; it
     * picks the stored selection, the member query and the missing-person toast.
     */
    private String identityType;
    /**
     * True for group managers and for student style; it decides whether the person may be changed
     * and which member is picked by default.
     */
    private boolean canEditName;

    private List<CategoryResp.Category> selectedCategories;
    /**
     * The single person the post is about; buildMessage refuses to build without it.
     */
    private GroupRelationInfo selectedRelation;

    private LoadingDialog identityDialog;

    /**
     * Either a local path from the image picker or the first media file id of a loaded message;
     * buildMessage only uploads it when it starts with "/".
     */
    private String imagePath;
    /**
     * School id passed to restoreDraft's group request; it is assigned after the early return in
     * onActivityCreated, so it stays null on that path.
     */
    private String cacheKey;
    private EditText titleEdit;

    /**
     * Message being edited; when it has an id, buildMessage reuses that id and sendMessage updates
     * it instead of sending a new one.
     */
    private Message originalMessage;

    /**
     * Bound only when exitDeleteMode() is true, like rangeView; both are null otherwise.
     */
    private View rangeItem;

    /**
     * Places the post is shown at; they are sent as "place" receivers. It is replaced by the range
     * picker result or by a filtered server list.
     */
    private List<GroupInfo> placeList;
    /**
     * True when the range picker chose "select all"; the place count is then not shown and no
     * preselection is passed back to the picker.
     */
    private boolean showAllRange;
    private View iconItem;

    private GroupManager groupManager;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_style;
    }

    @Override
    protected String getMessageType() {
        // Maps the raw type to the published type: "1162" becomes "1163" and "1160" becomes
        // "1161". Every other type falls through to the base class, so "1160" is handled as
        // teacher style everywhere this method is used.
        if ("1162".equals(messageType)) {
            return "1163";
        } else if ("1160".equals(messageType)) {
            return "1161";
        } else {
            return super.getMessageType();
        }
    }

    @Override
    protected int getTitleResId() {
        String type = getMessageType();
        if ("1163".equals(type)) {
            return R.string.publish_student_style_title;
        } else if ("1161".equals(type)) {
            return R.string.publish_teacher_style_title;
        } else {
            return super.getTitleResId();
        }
    }

    @Override
    protected boolean isBlankContentAllowed() {
        return false;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.style_self_criticism_tip;
    }

    @Override
    protected int getHintResId() {
        return R.string.style_self_criticism_hint;
    }

    @Override
    protected boolean hasContent() {
        // Any picked image, chosen person, chosen role or non-blank title counts as unsaved
        // content, in addition to what the base class checks.
        boolean has = !StringUtils.isEmpty(imagePath) || selectedRelation != null ||
                (selectedCategories != null && !selectedCategories.isEmpty()) || !StringUtils.isEmpty(titleEdit.getText().toString().trim());
        return has || super.hasContent();
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected Message buildMessage(boolean isRetry) {
        // Checks run in a fixed order and stop at the first failure: image, person, role (teacher
        // style only), then range (only when the raw type is "1160").
        if (StringUtils.isEmpty(imagePath)) {
            showShortToastResAlt(R.string.upload_style_img_empty_toast);
            return null;
        }

        if (selectedRelation == null) {
            int toastResId;
            // Only identity types "teacher" and "student" produce a toast. For any other value
            // this returns null with no message.
            if ("teacher".equals(identityType)) {
                toastResId = R.string.group_members_teacher;
            } else if ("student".equals(identityType)) {
                toastResId = R.string.user_base_info_student;
            } else {
                return null;
            }
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, toastResId));
            return null;
        }
        // A role is required only for teacher style; student style accepts no categories and sends
        // an empty list.
        if ((selectedCategories == null || selectedCategories.isEmpty()) && "1161".equals(getMessageType())) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.teacher_style_role_title));
            return null;
        }
        if (exitDeleteMode() && StringUtils.isEmpty(UIAction.getTextValue(rangeView))) {
            showShortToast(getFormattedString(R.string.please_input_fmt, R.string.show_rang));
            return null;
        }

        // The base message is built only after all local checks pass, so a rejected form never
        // reaches the base builder.
        Message message = super.buildMessage(isRetry);
        if (message == null) {
            return null;
        }

        Message original = originalMessage;
        if (original != null) {
            message.setId(original.getId());
        }

        List<Media> mediaList = new ArrayList<>();
        // Only a local path is uploaded. A file id kept from the loaded message leaves the media
        // list untouched, so the existing image stays. A local path that cannot be turned into an
        // existing upload file cancels the build without a toast.
        if (imagePath.startsWith("/")) {
            String path = BitmapLoader.getUploadFilePath(getActivity(), imagePath);
            if (StringUtils.isEmpty(path)) {
                return null;
            }
            File f = new File(path);
            if (!f.exists()) {
                return null;
            }
            Media media = new Media();
            media.setType("photo");
            media.setFileId(f.getPath());
            media.setFileName(f.getName());
            media.setSize(String.valueOf(f.length()));
            // The new photo is sent with action "1". Every media of the message being edited is
            // listed by id with action "d", so replacing the image also removes the old ones.
            media.setAction("1");
            mediaList.add(media);
            if (original != null) {
                List<Media> originalMedias = original.getMedias();
                if (originalMedias != null && !originalMedias.isEmpty()) {
                    for (Media originalMedia : originalMedias) {
                        Media removedMedia = new Media();
                        removedMedia.setId(originalMedia.getId());
                        removedMedia.setAction("d");
                        mediaList.add(removedMedia);
                    }
                }
            }
            message.setMedias(mediaList);
        }

        // The relation's user id must be a decimal number, because Long.parseLong throws
        // NumberFormatException otherwise.
        message.setUserIdCopy(Long.parseLong(selectedRelation.getUserId()));
        message.setExtensionType(StringUtils.emptyIfNull(selectedRelation.getName()));

        // Categories are copied with only id and name before being serialised into msgJson; with
        // none selected, an empty category list is still written.
        CategoryResp m = new CategoryResp();
        ArrayList<CategoryResp.Category> tempCategories = new ArrayList<>();
        if (selectedCategories != null && !selectedCategories.isEmpty()) {
            for (CategoryResp.Category category : selectedCategories) {
                CategoryResp.Category tempCategory = new CategoryResp.Category();
                tempCategory.setId(category.getId());
                tempCategory.setName(category.getName());
                tempCategories.add(tempCategory);
            }
        }
        m.setCategories(tempCategories);
        message.setMsgJson(m.toJson());
        message.setTitle(titleEdit.getText().toString().trim());

// 发送范围
        if (Utility.isNotEmpty(placeList)) {
            // Every entry in placeList is sent, including types "3" and "4", which
            // updateMembersText leaves out of the displayed count.
            List<MessageReceiver> list = new ArrayList<>();
            for (GroupBaseInfo info : placeList) {
                MessageReceiver receiver = new MessageReceiver();
                receiver.setId(info.getId());
                receiver.setName(info.getName());
                receiver.setType("place");
                list.add(receiver);
            }
            message.setToUsers(list);
        }
        return message;
    }

    @Override
    protected void dispatchResponse(Response r) {
        // Responses that arrive after the fragment is detached are dropped, because the handlers
        // below touch views.
        if (!isAdded()) {
            return;
        }

        int requestId = r.getRequestInfo().getRequestId();
        switch (requestId) {
            // A successful group response picks and stores the person through showGroupRelation; a
            // failed one is ignored.
            case 316: {
                GroupResp resp = (GroupResp) r.getData();
                if (resp != null && resp.getCode() == 1) {
                    showGroupRelation(resp);
                }
                break;
            }
            case 323: {
                dispatchError(r);
                break;
            }
            case 1024: {
                // Cleared first so that a failed or empty response leaves nothing to update. Only
                // the first returned message is kept, and saveDraft copies it into the form.
                originalMessage = null;
                MessageListResp resp = (MessageListResp) r.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<Message> messages = resp.getMessages();
                    if (messages == null || messages.isEmpty()) {
                        return;
                    }
                    originalMessage = messages.get(0);
                    saveDraft();
                }
                break;
            }
            default: {
                super.dispatchResponse(r);
                break;
            }
        }
    }

    /**
     * Despite its name, this also handles success. On a failed response it clears the places and
     * the range text. On success it keeps only places whose isGroupUser is "1", removing the rest
     * from the response's own list.
     */
    private void dispatchError(Response r) {
        GroupResp resp = (GroupResp) r.getData();
        if (resp == null || resp.getCode() != 1) {
            if (placeList != null) {
                placeList.clear();

                rangeView.setText("");
            }
            return;
        }
        placeList = resp.places;
        // An empty place list returns before the range text is refreshed, so the previous text
        // stays.
        if (Utility.isEmpty(placeList)) {
            return;
        }
        Iterator<GroupInfo> iterator = placeList.iterator();
        while (iterator.hasNext()) {
            GroupInfo info = iterator.next();
            if (!"1".equals(info.isGroupUser)) {
                iterator.remove();
            }
        }
        updateMembersText();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if ("1163".equals(getMessageType())) {
            roleKeyView.setText(R.string.student_style_role_title);
        } else if ("1161".equals(getMessageType())) {
            roleKeyView.setText(R.string.teacher_style_role_title);
        }

        // Derived from the mapped type, so a raw "1162" gives "student" and a raw "1160" gives
        // "teacher".
        identityType = "1163".equals(getMessageType()) ? "student" :
                ("1161".equals(getMessageType()) ? "teacher" : "1");

        GroupRelationList list = UserPreferences.getSelectedRelations(getActivity(), getCurrentUserId(), groupNumber, getMessageType(),
                "to", identityType);
        // With no stored selection, the person comes only from the server response. This early
        // return also skips setting cacheKey and the range restore below.
        if (list == null) {
            loadGroupData();
            return;
        } else {
            String otherUserId = getCurrentUserId();
            List<GroupRelationInfo> groupMemberList = list.getRelations();
            // 如果保存的信息中包含多个老师或多个学生，只显示第一个
            if (groupMemberList == null || groupMemberList.isEmpty()) {
                // A stored but empty selection falls back to the cached member list, and the
                // server list is still requested afterwards to refresh it.
                String key = GroupManager.buildGroupFileKey(otherUserId, identityType, groupNumber, null);
                GroupResp resp = Utility.readCachedResponse(getActivity(), otherUserId, key, GroupResp.class);
                if (resp != null && resp.getCode() == 1) {
                    showGroupRelation(resp);
                }
            } else {
                selectedRelation = groupMemberList.get(0);
                nameView.setText(StringUtils.emptyIfNull(selectedRelation.getName()));
            }
            loadGroupData();
        }

        cacheKey = Utility.getSchoolId(getActivity(), getCurrentUserId(), groupNumber);

        // restoreDraft() relies on groupManager, which loadGroupData() has created above.
        if (exitDeleteMode() && selectedRelation != null) {
            rangeItem.setVisibility(View.VISIBLE);
            restoreDraft();
        }
    }

    /**
     * Picks one member and stores it as the only saved selection. A current selection is kept if
     * it is still in the list. Otherwise users who may change the person get the first member, and
     * everyone else must find themselves in the list or the fragment closes. Example: a
     * non-manager teacher absent from the returned members closes the form.
     */
    private void showGroupRelation(GroupResp resp) {
        List<GroupRelationInfo> groupMemberList = resp.getRelations();
        // An empty member list only clears the name and leaves selectedRelation as it was.
        if (groupMemberList == null || groupMemberList.isEmpty()) {
            nameView.setText("");
            return;
        }
        GroupRelationInfo teacher = null;
        if (selectedRelation != null) {
            boolean isIn = false;
            String selectedId = selectedRelation.getUserId();
            for (GroupRelationInfo rl : groupMemberList) {
                if (StringUtils.isEqual(selectedId, rl.getUserId())) {
                    isIn = true;
                    teacher = selectedRelation;
                    break;
                }
            }
            if (!isIn) {
                if (canEditName) {
                    teacher = groupMemberList.get(0);
                } else {
                    for (GroupRelationInfo rl : groupMemberList) {
                        if (StringUtils.isEqual(rl.getUserId(), getCurrentUserId())) {
                            teacher = rl;
                            break;
                        }
                    }
                    if (teacher == null) {
                        closeSelf();
                        return;
                    }
                }
            }
        } else {
            if (!canEditName) {
                for (GroupRelationInfo rl : groupMemberList) {
                    if (StringUtils.isEqual(rl.getUserId(), getCurrentUserId())) {
                        teacher = rl;
                        break;
                    }
                }
                if (teacher == null) {
                    closeSelf();
                    return;
                }
            } else {
                teacher = groupMemberList.get(0);
            }
        }

        if (teacher == null) {
            return;
        }

        nameView.setText(StringUtils.emptyIfNull(teacher.getName()));

        GroupRelationList list = new GroupRelationList();
        ArrayList<GroupRelationInfo> temp = new ArrayList<>();
        temp.add(teacher);
        list.setRelations(temp);
        selectedRelation = teacher;

        UserPreferences.saveSelectedRelations(getActivity(), getCurrentUserId(), groupNumber, getMessageType(),
                "to", identityType, list);
    }

    /**
     * Asks for confirmation before changing an already chosen person, because changing it clears
     * the form in onActivityResult. The dialog is created once and reused, and it is not opened a
     * second time while it is showing.
     */
    private void showIdentityDialog() {
        GroupRelationInfo info = selectedRelation;
        if (info == null) {
            return;
        }

        LoadingDialog loadingDialog = identityDialog;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        if (loadingDialog == null) {
            identityDialog = UIAction.createDialog(getActivity());
            identityDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            identityDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming opens the identity picker under request 308, the same path as the
                    // first pick in onClick.
                    startActivityForResult(NormalActivity.getSelectIdentityIntent(getActivity(), groupNumber, identityType), 308);
                }
            });
        }

        String reName = getString(R.string.style_select_identity_confirm, StringUtils.emptyIfNull(info.getName()));

        identityDialog.setMessage(reName);
        identityDialog.show();
    }

    /**
     * Creates the GroupManager that restoreDraft depends on, so this must run before any range
     * restore. The listener is weak-referenced, so a response can arrive after the fragment is
     * gone; dispatchResponse checks isAdded for that case.
     */
    private void loadGroupData() {
        ensureHandler();

        groupManager = new GroupManager(getActivity().getApplicationContext());
        groupManager.getGroupUserInfosByQueryType(getCurrentUserId(), identityType, groupNumber, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled results change nothing, including the range, whose previous selection stays.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 306: {
                if (data == null) {
                    return;
                }
                String[] paths = data.getStringArrayExtra("selected_paths");
                if (paths != null && paths.length > 0) {
                    // Only the first selected path is used, since the picker is limited to one
                    // image in onClick.
                    imagePath = paths[0];
                    if (StringUtils.isEmpty(imagePath)) {
                        return;
                    }
                    ImageLoader2.displayImage(avatarView, imagePath, imageOptions);
                }
                break;
            }
            case 307:
                if (data == null) {
                    return;
                }
                if (data.hasExtra("json_string") || data.hasExtra("text")) {
                    String s = data.getStringExtra("json_string");
                    if (StringUtils.isEmpty(s)) {
                        s = data.getStringExtra("text");
                    }
                    if (!StringUtils.isEmpty(s)) {
                        selectedCategories = Utility.parseJsonArray(s, CategoryResp.Category.class);

                        StringBuilder builder = new StringBuilder();
                        // Non-empty names are joined with "、" and the trailing separator is
                        // removed; for example, names "A", "" and "B" give "A、B、" and then "A、B".
                        for (CategoryResp.Category c : selectedCategories) {
                            if (StringUtils.isEmpty(c.getName())) {
                                continue;
                            }
                            builder.append(c.getName()).append("、");
                        }
                        if (builder.length() > 1) {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        roleValueView.setText(builder.toString());
                        break;
                    }
                }
                // A result without usable JSON or text clears the roles.
                selectedCategories = null;
                roleValueView.setText("");
                break;
            case 308: {
                if (data == null) {
                    return;
                }
                if (!data.hasExtra("text")) {
                    return;
                }
                String student = data.getStringExtra("text");
                if (StringUtils.isEmpty(student)) {
                    return;
                }
                GroupRelationInfo reName = GroupRelationInfo.fromJson(student);
                if (reName == null) {
                    return;
                }

                // Picking the same user again keeps the form unchanged; only a different user
                // resets it.
                if (selectedRelation != null) {
                    if (StringUtils.isEqual(reName.getUserId(), selectedRelation.getUserId())) {
                        return;
                    }
                }

                // A new person invalidates everything entered for the old one, so the image, text,
                // title and roles are cleared before the name is shown and saved as the only
                // stored selection.
                selectedRelation = reName;
                avatarView.setImageResource(R.color.share_empty_color);
                imagePath = null;
                inputText.setText("");
                titleEdit.setText("");
                selectedCategories = null;
                roleValueView.setText("");

                nameView.setText(StringUtils.emptyIfNull(reName.getName()));

                GroupRelationList list = new GroupRelationList();
                List<GroupRelationInfo> temp = new ArrayList<>();
                temp.add(reName);
                list.setRelations(temp);

                UserPreferences.saveSelectedRelations(getActivity(), getCurrentUserId(), groupNumber, getMessageType(),
                        "to", identityType, list);

                // Reloads the display range for the new person; this does nothing unless the raw
                // type is "1160".
                restoreDraft();

                if (rangeItem != null) {
                    rangeItem.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 309: {
                if (data == null) {
                    return;
                }
                String groupsJson = data.getStringExtra("text");
                if (StringUtils.isEmpty(groupsJson)) {
                    return;
                }
                GroupResp resp = GroupResp.parseJson(groupsJson);
                if (resp == null) {
                    return;
                }
                // The picker's groups replace the place list entirely.
                placeList = resp.getGroups();
                showAllRange = data.getBooleanExtra("select_all", false);
                updateMembersText();
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String otherUserId = getCurrentUserId();
        // Managers may always choose the person. In student style anyone may, because the type is
        // "1163".
        canEditName = ContentHelper.GroupMember.isManager(getActivity(), groupNumber, otherUserId, otherUserId) ||
                "1163".equals(getMessageType());

        avatarView = (ImageView) view.findViewById(R.id.icon);
        avatarView.setOnClickListener(this);

        ContentHelper.ContentCache c = ContentHelper.ContentCache.query(getActivity(), groupNumber, getMessageType(), getCurrentUserId());
        int f = c != null ? c.getFlag() : 0;
        // The name row stays clickable when a cached content flag equals ENABLED, even for users
        // who cannot change the person; only the arrow is hidden for them.
        nameView = UIAction.bindItem(view, R.id.style_name_item, R.string.style_user_name_title, ((canEditName || f == Constants.AnswerFlags.ENABLED.intValue()) ? PublishStyleFragment.this : null));
        if (!canEditName) {
            view.findViewById(R.id.style_name_item).findViewById(R.id.arrow).setVisibility(View.GONE);
        }

        View roleItem = view.findViewById(R.id.style_role_item);
        roleItem.setOnClickListener(this);
        roleValueView = (TextView) roleItem.findViewById(R.id.value);
        roleKeyView = (TextView) roleItem.findViewById(R.id.key);

        titleEdit = (EditText) view.findViewById(R.id.style_title);
        roleValueView.setHint("1161".equals(getMessageType()) ? R.string.hint_should : R.string.hint_optional);

        iconItem = view.findViewById(R.id.icon_item);
        iconItem.setOnClickListener(this);

        // The text is limited to 400 and the title to 40 by Utility.LengthFilter.
        getInputEdit().setFilters(new InputFilter[]{new Utility.LengthFilter(getActivity(), 400)});
        titleEdit.setFilters(new InputFilter[]{new Utility.LengthFilter(getActivity(), 40)});

        DisplayImageOptions.Builder builder = ImageLoader2.DisplayOptions.createBuilder();
        builder.resetViewBeforeLoading(true);
        builder.cacheInMemory(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.white);
        builder.showImageForEmptyUri(R.drawable.white);
        builder.showImageOnFail(R.drawable.white);
        builder.displayer(new ImageLoader2.CircleDisplayer(true));
        imageOptions = builder.build();

        // The range row exists only when the raw type is "1160"; rangeView and rangeItem stay null
        // otherwise.
        if (exitDeleteMode()) {
            rangeView = UIAction.bindValueItem(view, R.id.publish_place, R.string.show_at_vscreen, this, false);
            view.findViewById(R.id.publish_place).setVisibility(View.VISIBLE);
            rangeItem = view.findViewById(R.id.publish_place);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int requestCode;
        switch (v.getId()) {
            // Both the image and its row open a single-image picker with cropping enabled.
            case R.id.icon:
            case R.id.icon_item: {
                intent = SelectImages.createIntent(getActivity());
                SelectImages.setMaxCount(intent, 1);
                SelectImages.setCropEnabled(intent, true);
                requestCode = 306;
                break;
            }
            case R.id.style_role_item: {
                focusAndShowInput();
                return;
            }
            case R.id.style_name_item: {
                // A first pick opens the picker directly; a later change goes through the
                // confirmation dialog first.
                if (selectedRelation == null) {
                    Activity activity = getActivity();
                    intent = NormalActivity.getSelectIdentityIntent(activity, groupNumber, identityType);
                    requestCode = 308;
                } else {
                    showIdentityDialog();
                    return;
                }
                break;
            }
            case R.id.publish_place: {
                ArrayList<GroupInfo> list = null;
                // The current places are passed as preselection unless "select all" is on, in
                // which case the picker gets the all flag instead.
                if (!showAllRange) {
                    list = Utility.toArrayList(placeList);
                }
                intent = SelectNoticeGroup.createIntent(getActivity(), getGroupId(), getGroupName(), getGroupNumber(),
                        list, showAllRange);
                SelectNoticeGroup.setTitle(intent, getString(R.string.show_rang));
                SelectNoticeGroup.setEmptyTip(intent, getFormattedString(R.string.please_select_fmt, R.string.show_rang));
                SelectNoticeGroup.setPlaceMode(intent, true);
                SelectNoticeGroup.setShowSelectAll(intent, true);
                SelectNoticeGroup.setMessageType(intent, this.messageType);
                requestCode = 309;
                break;
            }
            default: {
                super.onClick(v);
                return;
            }
        }

        startActivityForResult(intent, requestCode);
    }

    /**
     * Despite its name, this opens a role picker whose result returns as request 307. Teacher
     * style uses a generic selector with the current categories. Student style passes the ids of
     * the current categories, skipping null ids, with select_mode 2. Any other type opens nothing.
     */
    private void focusAndShowInput() {
        Intent intent;
        int requestCode = 307;
        String msgType = getMessageType();
        if ("1161".equals(msgType)) {
            Activity activity = getActivity();
            intent = IntentFactory.createSelectIntent(activity, "106", groupNumber, 1,
                    ResourceUtils.getString(R.string.style_select_role),
                    selectedCategories);
            intent.putExtra("message_type", getMessageType());
        } else if ("1163".equals(msgType)) {
            String targetType;
            if ("2".equals(identityType)) {
                targetType = "106";
            } else {
                targetType = "92";
            }

            ArrayList<String> selLis = null;
            if (selectedCategories != null && !selectedCategories.isEmpty()) {
                selLis = new ArrayList<>();
                for (CategoryResp.Category category : selectedCategories) {
                    if (category.getId() == null) {
                        continue;
                    }
                    selLis.add(String.valueOf(category.getId()));
                }
            }

            intent = NormalActivity.getSelectCategoryIntent(getActivity(), selLis, groupNumber, false,
                    R.string.style_select_role, targetType);
            intent.putExtra("message_type", getMessageType());
            intent.putExtra("select_mode", 2);
        } else {
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns true only for the raw type "1160", not for the mapped type; it gates the range row,
     * the range check in buildMessage and restoreDraft.
     */
    public boolean exitDeleteMode() {
        String msgType = messageType;
        return msgType != null && "1160".equals(msgType);
    }

    /**
     * Fills the form from the loaded message. The first media's file id becomes imagePath and is
     * displayed through WebUrls.getFileUrl. The title, text and roles are copied, and the roles
     * are kept in selectedCategories so that buildMessage sends them again.
     */
    private void saveDraft() {
        Message ms = originalMessage;
        if (ms == null) {
            return;
        }

        List<Media> list = ms.getMedias();
        if (list != null && !list.isEmpty()) {
            Media m = list.get(0);
            if (m != null && !StringUtils.isEmpty(m.getFileIdValue())) {
                imagePath = m.getFileIdValue();
                ImageLoader2.displayImage(avatarView, WebUrls.getFileUrl(imagePath), imageOptions);
            }
        }
        titleEdit.setText(StringUtils.emptyIfNull(originalMessage.getTitle()));
        inputText.setText(StringUtils.emptyIfNull(originalMessage.getContent()));

        String msgJson = originalMessage.getMsgJson();
        if (StringUtils.isEmpty(msgJson)) {
            roleValueView.setText("");
            return;
        }
        CategoryResp category = CategoryResp.fromJson(msgJson);
        if (category == null) {
            roleValueView.setText("");
        } else {
            ArrayList<CategoryResp.Category> data = category.getCategories();
            if (data == null || data.isEmpty()) {
                roleValueView.setText("");
            } else {
                StringBuilder builder = new StringBuilder();
                // Unlike the picker result, empty names are not skipped here; for example, names
                // "A" and "" give "A、、" and then "A、".
                for (CategoryResp.Category category1 : data) {
                    builder.append(StringUtils.emptyIfNull(category1.getName())).append("、");
                }
                if (builder.length() > 1) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                selectedCategories = data;
                roleValueView.setText(builder.toString());
            }
        }
    }

    /**
     * Needs groupManager, selectedRelation and cacheKey to be set. It clears "select all" so the
     * range is rebuilt from the place list in the response for the chosen person's user id.
     */
    private void restoreDraft() {
        if (!exitDeleteMode()) {
            return;
        }
        showAllRange = false;
        groupManager.getSchoolGroupList(selectedRelation.getUserId(), cacheKey, messageType, true, new WeakRefResponseListener(this));
    }

    @Override
    protected void sendMessage() {
        Message message = originalMessage;
        // A message without an id goes through the base send path. For an edited message,
        // pendingMessage is sent as an update to the group's message URI.
        if (!(message != null && message.getId() != null)) {
            super.sendMessage();
            return;
        }
        ensureHandler();
        MessageService s = MessageService.getInstance(getActivity().getApplicationContext());
        s.updateMessage(pendingMessage, getCurrentUserId(), 1, new WeakRefResponseListener(this), MessageService.getMessageUri(groupNumber));
    }

    /**
     * Shows the "all" label, an empty text, or the number of places whose type is not "3" or "4".
     * For example, places of types "1", "3" and "2" display a count of 2, and a count of 0 shows
     * an empty text.
     */
    private void updateMembersText() {
        String text = "";
        if (showAllRange) {
            rangeView.setText(R.string.publish_vscreen_rang_all);
        } else if (placeList == null || placeList.isEmpty()) {
            rangeView.setText(text);
        } else {
            int sum = 0;
            for (GroupInfo info : placeList) {
                if ("3".equals(info.getType()) || "4".equals(info.getType())) {
                    continue;
                }
                sum++;
            }

            if (sum > 0) {
                text = getString(R.string.publish_school_notice_members_fmt, sum);
                rangeView.setText(text);
            } else {
                rangeView.setText(text);
            }
        }
    }
}
