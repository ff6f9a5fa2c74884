package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * Hosts one fragment screen: the intent names the fragment class, and its extras become the
 * fragment's arguments. Style flags in the intent set up the window first.
 */
public class NormalActivity extends MGBaseFragmentActivity {

    /** The class name of the hosted fragment. */
    public static final String EXTRA_FRAGMENT = "fragment_class";
    /** Bits of the window set up, see the STYLE_ constants. */
    public static final String EXTRA_STYLE_FLAGS = "style_flags";

    /** The window resizes for the soft keyboard (forms). */
    public static final int STYLE_ADJUST_RESIZE = 1;
    /** The soft keyboard stays hidden when the screen opens. */
    public static final int STYLE_KEYBOARD_HIDDEN = 2;
    /** The screen stays on. */
    public static final int STYLE_KEEP_SCREEN_ON = 4;
    /** Full screen, no title. */
    public static final int STYLE_FULL_SCREEN = 8;

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return new Intent(context, NormalActivity.class).putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
    }

    public static Intent newIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass);
    }

    public static Intent a(Context context, Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass);
    }

    public static Intent buildIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass);
    }

    public static Intent createFragmentIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass);
    }

    /** The messages its options name (BaseListFragment2, the options as JSON under "options"). */
    public static Intent createMessageIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return createIntent(context, BaseListFragment2.class).putExtra("options", args.toJson());
    }

    /**
     * The screen of the user's own info (the row ContentHelper.LeaveTypeLogic keeps: name, mobile,
     * avatar), which Main opens instead of the home while that info waits to be entered: for the
     * user (id is the user id) or for a stored entry (isEntry, id is the entry's id). Named, not
     * linked, so the home does not build on it.
     */
    public static Intent createEntryIntent(Context context, String id, boolean isEntry) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.SettingsFragment");
        intent.putExtra(isEntry ? "entry_id" : "user_id", id);
        return intent;
    }

    /** A painter event for a group member marked "2": the group's page (PainterEventManager). */
    public static Intent createDetailIntent(Context context, String userId, String groupNumber) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GroupDetailFragment")
                .putExtra("user_id", userId)
                .putExtra("group_number", groupNumber);
    }

    /** A painter event from outside a classroom: the group's conversation, from the user who drew. */
    public static Intent createGroupIntent(Context context, String groupNumber, String userId, String userName) {
        return Chat.createIntent(context, groupNumber, null, userName).putExtra("user_id", userId);
    }

    /** A painter event from a classroom: the answer page of the group's question. */
    public static Intent createAnswerIntent(Context context, String userId, String groupNumber) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.PublishAnswerFragment")
                .putExtra("user_id", userId)
                .putExtra("group_number", groupNumber);
    }

    /** A member's card (PersonCardHeaderView's screen), opened from a list of people. */
    public static Intent createPersonInfoIntent(Context context, String userId, String groupNumber, String name, boolean isManager) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.PersonCardFragment")
                .putExtra("user_id", userId)
                .putExtra("group_number", groupNumber)
                .putExtra("name", name)
                .putExtra("is_manager", isManager);
    }

    private static Intent createIntent(Context context, String fragmentClassName) {
        return new Intent(context, NormalActivity.class).putExtra(EXTRA_FRAGMENT, fragmentClassName);
    }

    /** True when the fragment is shown in this activity. */
    public static boolean isHosting(Fragment fragment) {
        return fragment.getActivity() instanceof NormalActivity;
    }

    private static void addStyle(Intent intent, int flag) {
        intent.putExtra(EXTRA_STYLE_FLAGS, intent.getIntExtra(EXTRA_STYLE_FLAGS, 0) | flag);
    }

    public static void applyStyleFlags(Intent intent) {
        addStyle(intent, STYLE_ADJUST_RESIZE);
    }

    public static void e(Intent intent) {
        applyStyleFlags(intent);
    }

    public static void applyExtraStyleFlags(Intent intent) {
        addStyle(intent, STYLE_KEYBOARD_HIDDEN);
    }

    public static void prepareIntent(Intent intent) {
        addStyle(intent, STYLE_KEEP_SCREEN_ON);
    }

    public static void setFullScreen(Intent intent) {
        addStyle(intent, STYLE_FULL_SCREEN);
    }

    public static void putGroupInfo(Intent intent, String groupId, String groupNumber, String groupName, String groupType) {
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
    }

    public static void putGroupExtras(Intent intent, String groupId, String groupNumber, String groupName, String groupType) {
        putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
    }

    /** The text handed to the screen, under the key its result comes back with ("text"). */
    public static void putText(Intent intent, String text) {
        intent.putExtra("text", text);
    }

    public static void putUserType(Intent intent, String userType) {
        intent.putExtra("user_type", userType);
    }

    public static void setMessageType(Intent intent, String messageType) {
        intent.putExtra("message_type", messageType);
    }

    public static void setGroupNumber(Intent intent, String groupNumber) {
        intent.putExtra("group_number", groupNumber);
    }

    public static void setParentId(Intent intent, String parentId) {
        intent.putExtra("parent_id", parentId);
    }

    public static void setFromVc(Intent intent, boolean fromVc) {
        intent.putExtra("from_vc", fromVc);
    }

    public static void setPreviewMode(Intent intent) {
        intent.putExtra("preview_mode", true);
    }

    @Override
    protected void configureWindow() {
        int flags = getIntent().getIntExtra(EXTRA_STYLE_FLAGS, 0);
        Window window = getWindow();
        if ((flags & STYLE_FULL_SCREEN) != 0) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if ((flags & STYLE_KEEP_SCREEN_ON) != 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        int softInput = 0;
        if ((flags & STYLE_ADJUST_RESIZE) != 0) {
            softInput |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }
        if ((flags & STYLE_KEYBOARD_HIDDEN) != 0) {
            softInput |= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        }
        if (softInput != 0) {
            window.setSoftInputMode(softInput);
        }
    }

    @Override
    protected boolean hasRequiredExtras() {
        return getIntent().hasExtra(EXTRA_FRAGMENT);
    }

    @Override
    protected Fragment createFragment() {
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        try {
            Class<? extends Fragment> cls = Class.forName(name).asSubclass(Fragment.class);
            return MGBaseFragmentActivity.newFragment(cls, getIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No fragment " + name, e);
        }
    }

    /**
     * The camera scan screen (ScanQrFragment); the code read comes back under "text". Callers add
     * "scan_result" / "get_terminal_info" as they need.
     */
    public static Intent createScanIntent(Context context) {
        return createIntent(context, "cn.soldalix.architecture.scan.ScanQrFragment");
    }

    /**
     * The tag code screen (ScanTagCodeTipFragment): the tag's info as JSON under "text" and the
     * group the tag is sent to (that screen reads no group name).
     */
    public static Intent createTagCodeIntent(Context context, String json, String groupId, String groupNumber,
                                             String groupName, String messageType) {
        return createIntent(context, "cn.soldalix.architecture.scancode.ScanTagCodeTipFragment")
                .putExtra("text", json)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("message_type", messageType);
    }

    /**
     * The edit screen of a published message (CrmPlanDetailFragment for a CRM plan): its group, the
     * message type and id, the sender and the message's text.
     */
    public static Intent newEditIntent(Context context, String groupNumber, String groupId, String messageType,
                                       String groupName, String fromUserId, String msgId, String text,
                                       Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass)
                .putExtra("group_number", groupNumber)
                .putExtra("group_id", groupId)
                .putExtra("message_type", messageType)
                .putExtra("group_name", groupName)
                .putExtra("messaeg_from_user_id", fromUserId)
                .putExtra("msg_id", msgId)
                .putExtra("text", text);
    }

    /** A CRM project (ModifyProjectFragment) of the group: the project's message id and its sender. */
    public static Intent modifyProject(Context context, String groupName, String groupNumber, String msgId,
                                       String fromUserId, String groupType) {
        return createIntent(context, "cn.soldalix.architecture.crm.publish.ModifyProjectFragment")
                .putExtra("group_name", groupName)
                .putExtra("group_number", groupNumber)
                .putExtra("msg_id", msgId)
                .putExtra("messaeg_from_user_id", fromUserId)
                .putExtra("group_type", groupType);
    }

    /** A message's detail page (ShowMessageDetailFragment): the message id and its group. */
    public static Intent createMessageDetailIntent(Context context, String msgId, String groupNumber) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.ShowMessageDetailFragment")
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber);
    }

    /**
     * A message's detail page (ShowMessageDetailFragment) from a notice list: the group, the message
     * id, the messages' content Uri; isRecord marks a content record of another type than the
     * list's, fromChannel a list of the channel.
     */
    public static Intent createMessageDetailIntent(Context context, String groupId, String groupNumber,
                                                   String groupType, String groupName, String msgId,
                                                   boolean isRecord, Uri contentUri, boolean fromChannel) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.ShowMessageDetailFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", groupType)
                .putExtra("group_name", groupName)
                .putExtra("msg_id", msgId)
                .putExtra("is_record", isRecord)
                .putExtra("content_uri", contentUri)
                .putExtra("from_channel", fromChannel);
    }

    /** A found message's detail page (ShowMessageDetailFragment). */
    public static Intent newMessageDetail(Context context, String msgId, String groupNumber) {
        return createMessageDetailIntent(context, msgId, groupNumber);
    }

    /** The essay question editor (AddEssayQuestionFragment): the question as JSON under "text", or none for a new one. */
    public static Intent createEssayQuestionIntent(Context context, String json) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.AddEssayQuestionFragment");
        if (json != null) {
            intent.putExtra("text", json);
        }
        return intent;
    }

    /**
     * A completion question, in the same editor (AddEssayQuestionFragment, type "11"): the question
     * as JSON, the editor's title and the answer's longest length.
     */
    public static Intent createCompletionQuestionIntent(Context context, String json, String title, int maxLength) {
        return createEssayQuestionIntent(context, json)
                .putExtra("title", title)
                .putExtra("max_length", maxLength)
                .putExtra("type", "11");
    }

    /** A school's info page (SchoolInfoFragment): the school group's id and name. */
    public static Intent createSchoolInfoIntent(Context context, String groupId, String groupName) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SchoolInfoFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName);
    }

    /** The school's info page (SchoolInfoFragment) of an organisation and its campus. */
    public static Intent schoolInfo(Context context, String orgId, String campusId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SchoolInfoFragment")
                .putExtra("group_id", orgId)
                .putExtra("campus_id", campusId);
    }

    /** A subscription group's page (SubscriberDetailFragment). */
    public static Intent createSubscriberInfoIntent(Context context, String groupId, String groupNumber) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SubscriberDetailFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber);
    }

    /**
     * Edits one field of a group (EditGroupInfoFieldFragment): type 0 the name, 1 the description.
     * Callers add the text editor's extras (EditSingleText.putExtras).
     */
    public static Intent editGroupInfo(Context context, int type, String groupId, String groupNumber) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.EditGroupInfoFieldFragment")
                .putExtra("type", type)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber);
    }

    public static Intent editGroupTextIntent(Context context, int type, String groupId, String groupNumber) {
        return editGroupInfo(context, type, groupId, groupNumber);
    }

    /** Edits a subscription group's name (type 0) or description (1), as editGroupInfo. */
    public static Intent createSubscriberEditIntent(Context context, int type, String groupId, String groupNumber) {
        return editGroupInfo(context, type, groupId, groupNumber);
    }

    /** Edits a CRM channel (AddCrmChannelFragment); callers add the record's "msg_id". */
    public static Intent newEditChannelIntent(Context context, String groupId, String groupNumber, String groupName,
                                              String groupType) {
        return createIntent(context, "cn.soldalix.architecture.crm.AddCrmChannelFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType);
    }

    /** A member's card (as createPersonInfoIntent): the user, the group, the name shown, manager or not. */
    public static Intent createMemberInfoIntent(Context context, String userId, String groupNumber, String name,
                                                boolean isManager) {
        return createPersonInfoIntent(context, userId, groupNumber, name, isManager);
    }

    public static Intent newUserInfoIntent(Context context, String userId, String groupNumber, String name,
                                           boolean isManager) {
        return createPersonInfoIntent(context, userId, groupNumber, name, isManager);
    }

    public static Intent buildMemberDetailIntent(Context context, String userId, String groupNumber, String name,
                                                 boolean isManager) {
        return createPersonInfoIntent(context, userId, groupNumber, name, isManager);
    }

    /** A person's card from another card (PersonCardHeaderView): the user and the group's id. */
    public static Intent newPersonCardIntent(Context context, String userId, String groupId, String name,
                                             boolean isManager) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.PersonCardFragment")
                .putExtra("user_id", userId)
                .putExtra("group_id", groupId)
                .putExtra("name", name)
                .putExtra("is_manager", isManager);
    }

    /** The messages its options name (as createMessageIntent). */
    public static Intent createMessageListIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return createMessageIntent(context, args);
    }

    /**
     * Removes members from a group (RemoveGroupMembersFragment): the group, whether several may be
     * picked, and the user ids picked at the start.
     */
    public static Intent createRemoveMembersIntent(Context context, String groupId, String groupNumber, String groupName,
                                                   boolean multiSelect, String groupType, ArrayList<String> selectedIds) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.RemoveGroupMembersFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("multi_select", multiSelect)
                .putExtra("group_type", groupType)
                .putStringArrayListExtra("selected_ids_in", selectedIds);
    }

    public static Intent buildRemoveMembersIntent(Context context, String groupId, String groupNumber, String groupName,
                                                  boolean multiSelect, String groupType, ArrayList<String> selectedIds) {
        return createRemoveMembersIntent(context, groupId, groupNumber, groupName, multiSelect, groupType, selectedIds);
    }

    /**
     * A group's members (GroupMembersFragment) for a message of the given type: the groups picked
     * (as JSON under "picked_infos") and the ids picked in the header.
     */
    public static Intent newGroupMembersIntent(Context context, String groupId, String groupName, String groupNumber,
                                               String messageType, ArrayList<?> pickedInfos,
                                               ArrayList<String> selectedIds) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.GroupMembersFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName)
                .putExtra("group_number", groupNumber)
                .putExtra("message_type", messageType)
                .putStringArrayListExtra("selected_ids_in", selectedIds);
        if (pickedInfos != null) {
            intent.putExtra("picked_infos", JsonUtils.getGson().toJson(pickedInfos));
        }
        return intent;
    }

    /** A question's detail (PraxisDetailFragment): its id, whether it is picked, and its place in the list. */
    public static Intent createPraxisDetailIntent(Context context, String questionId, boolean selected, int position) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.PraxisDetailFragment")
                .putExtra("question_id", questionId)
                .putExtra("is_selected", selected)
                .putExtra("position", position);
    }

    /** Picks one of the user's courses (SelectMyCourseListFragment) for a message of the given type. */
    public static Intent createCourseSelectIntent(Context context, String groupNumber, String groupName,
                                                  String messageType, String groupId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelectMyCourseListFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("message_type", messageType)
                .putExtra("group_id", groupId);
    }

    /** The audit list of an entry message (PublishEnterAuditListFragment). */
    public static Intent createAuditIntent(Context context, String groupNumber, String msgId) {
        return createIntent(context, "cn.soldalix.architecture.publishentry.PublishEnterAuditListFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("msg_id", msgId);
    }

    /** Picks the members who answer again (SelectAgainAnswerFragment): the group and the message. */
    public static Intent createAnswerAgainIntent(Context context, String groupId, String groupName, String groupNumber,
                                                 String groupType, String msgId, String messageType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelectAgainAnswerFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", groupType)
                .putExtra("msg_id", msgId)
                .putExtra("message_type", messageType);
    }

    /** A message of a special type opened from a web page: its detail page, as createMessageDetailIntent. */
    public static Intent activityMessageIntent(Context context, String groupId, String groupNumber, String groupType,
                                               String groupName, String msgId, boolean isRecord, Uri contentUri,
                                               boolean fromChannel) {
        return createMessageDetailIntent(context, groupId, groupNumber, groupType, groupName, msgId, isRecord,
                contentUri, fromChannel);
    }

    /** The exam grade settings of a group (ExamGradeSettingFragment) for a message type. */
    public static Intent newExamGradeSetIntent(Context context, String groupNumber, String messageType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.ExamGradeSettingFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("message_type", messageType);
    }

    /**
     * A summary under a title (SummaryFragment): the category (a message type) and its id, the group,
     * the kind of time span and whether it has a history.
     */
    public static Intent newSummaryIntent(Context context, String title, String categoryId, String category,
                                          String groupNumber, String timeType, boolean hasHistory) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SummaryFragment")
                .putExtra("title", title)
                .putExtra("category_id", categoryId)
                .putExtra("message_type", category)
                .putExtra("group_number", groupNumber)
                .putExtra("timeType", timeType)
                .putExtra("has_history", hasHistory);
    }

    /**
     * A student's record (StudentRecordFragment): the student, the name shown, the archive's id and
     * the viewer's role (the EDITOR status may edit).
     */
    public static Intent newStudentRecordIntent(Context context, String contactId, String contactName, String archiveId,
                                                String role) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.StudentRecordFragment")
                .putExtra("contact_id", contactId)
                .putExtra("contact_name", contactName)
                .putExtra("ArchiveId", archiveId)
                .putExtra("role", role);
    }

    /** The camera scan screen, as createScanIntent. */
    public static Intent newScanIntent(Context context) {
        return createScanIntent(context);
    }

    /** Edits a course group's name (type 0) or description (1), as editGroupInfo. */
    public static Intent createEditCourseInfoIntent(Context context, int type, String groupId, String groupNumber) {
        return editGroupInfo(context, type, groupId, groupNumber);
    }

    /** Forwards a shared web page (SelectForwardUrlFragment): its url and title, as a message of the given type. */
    public static Intent forwardIntent(Context context, String url, String groupNumber, String messageType, String title) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelectForwardUrlFragment")
                .putExtra("extra_url", url)
                .putExtra("group_number", groupNumber)
                .putExtra("message_type", messageType)
                .putExtra("title", title);
    }

    /** Picks the managers of a group's app (SelectGroupAppManagerMembersFragment) for a message type. */
    public static Intent newAppManagerIntent(Context context, String groupId, String groupNumber, String groupName,
                                             String groupType, String title, String messageType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelectGroupAppManagerMembersFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType)
                .putExtra("title", title)
                .putExtra("message_type", messageType);
    }

    /** The parent group of the group a members screen shows (GroupMembersFragment's parent_ keys). */
    public static void putParentGroup(Intent intent, String groupId, String groupNumber, String groupName, String groupType) {
        intent.putExtra("parent_id", groupId);
        intent.putExtra("parent_group_number", groupNumber);
        intent.putExtra("parent_group_name", groupName);
        intent.putExtra("parent_group_type", groupType);
    }

    /** Searches the groups (SearchAllGroupFragment). */
    public static Intent newSearchGroupIntent(Context context) {
        return createIntent(context, "cn.soldalix.oem.SearchAllGroupFragment");
    }

    /** The results of a reading task (ReadTaskRankListFragment): the task's message and its group. */
    public static Intent readTaskResultIntent(Context context, String msgId, String groupId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.ReadTaskRankListFragment")
                .putExtra("msg_id", msgId)
                .putExtra("group_id", groupId);
    }

    /** Picks a post (SelectPostionCategoryFragment) of the group for a message type; the post comes back under "text". */
    public static Intent newPostSelectIntent(Context context, String groupNumber, String messageType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelectPostionCategoryFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("message_type", messageType);
    }

    /** A course group's info page (CourseInfoDetailFragment). */
    public static Intent createCourseIntent(Context context, String groupId, String groupNumber, String groupName,
                                            String groupType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.CourseInfoDetailFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType);
    }

    /**
     * Picks a course's chapter with its counts (CourseCategoryCountFragment) for a message type: the
     * course group, the resource mode, the textbook version and subject (empty: none). Callers add
     * the group type.
     */
    public static Intent createCourseCategoryListIntent(Context context, String groupNumber, String groupName,
                                                        String resourceModel, String messageType, String versionId,
                                                        String subjectId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.CourseCategoryCountFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("resource_model", resourceModel)
                .putExtra("message_type", messageType)
                .putExtra("version_id", versionId)
                .putExtra("subject_id", subjectId);
    }

    /**
     * Picks a chapter of a class group's resources (ResourceChapterFragment) for a message type: the
     * group, the resource mode, the textbook version and subject (empty: none). Callers add the
     * group type.
     */
    public static Intent createChapterSelectIntent(Context context, String groupId, String groupName,
                                                   String resourceModel, String messageType, String versionId,
                                                   String subjectId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.ResourceChapterFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName)
                .putExtra("resource_model", resourceModel)
                .putExtra("message_type", messageType)
                .putExtra("version_id", versionId)
                .putExtra("subject_id", subjectId);
    }

    /** A group's home page (GroupBaseInfoFragment); callers add "group_online" and the avatar. */
    public static Intent groupHomePage(Context context, String groupId, String groupNumber, String groupName,
                                       String groupType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GroupBaseInfoFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType);
    }

    /** A group opened from the contacts: its home page, as groupHomePage; callers add the avatar. */
    public static Intent buildGroupIntent(Context context, String groupId, String groupNumber, String groupName,
                                          String groupType) {
        return groupHomePage(context, groupId, groupNumber, groupName, groupType);
    }
}
