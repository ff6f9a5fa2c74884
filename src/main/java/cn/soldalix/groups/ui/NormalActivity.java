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
    public static final String EXTRA_FRAGMENT = "na_zz";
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

    /** The screen of a group (its type and number under "group_type" / "group_number"). */
    public static Intent createIntent(Context context, String groupType, String groupNumber,
                                      Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass)
                .putExtra("group_type", groupType)
                .putExtra("group_number", groupNumber);
    }

    public static Intent buildIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass);
    }

    public static Intent createFragmentIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass);
    }

    /** The messages its options name (MessageSearchFragment, the options as JSON under "options"). */
    public static Intent createMessageIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return createIntent(context, cn.soldalix.groups.ui.fragment.MessageSearchFragment.class).putExtra("options", args.toJson());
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
     * picked, and the user ids that are left out (the callers pass the user: no one removes themself).
     */
    public static Intent createRemoveMembersIntent(Context context, String groupId, String groupNumber, String groupName,
                                                   boolean multiSelect, String groupType, ArrayList<String> selectedIds) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.RemoveGroupMembersFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("multi_select", multiSelect)
                .putExtra("group_type", groupType)
                .putStringArrayListExtra("filter_ids", selectedIds);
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

    /** Picks one of the user's courses (SelectMyCourseListFragment, which loads them for a publish: isFromPush) for a message of the given type. */
    public static Intent createCourseSelectIntent(Context context, String groupNumber, String groupName,
                                                  String messageType, String groupId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelectMyCourseListFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("message_type", messageType)
                .putExtra("group_id", groupId)
                .putExtra("isFromPush", true);
    }

    /**
     * The audits of an entry message by state (PublishEnterAuditStateListFragment, which opens a state's
     * list with its type and name).
     */
    public static Intent createAuditIntent(Context context, String groupNumber, String msgId) {
        return createIntent(context, "cn.soldalix.architecture.publishentry.PublishEnterAuditStateListFragment")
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
     * the group type. course_updata_tag makes the page a picker: the chapter tapped comes back as
     * JSON under "text".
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
                .putExtra("subject_id", subjectId)
                .putExtra("course_updata_tag", "TURE");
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

    /** The group's management, from a publish screen's app panel: the group's home page. */
    public static Intent createManagerIntent(Context context, String groupId, String groupNumber, String groupName,
                                             String groupType) {
        return groupHomePage(context, groupId, groupNumber, groupName, groupType);
    }

    /**
     * Picks children (members) of the group, several at once (GroupMembers' picker), starting from
     * selectedIds; they come back as a JSON list under "text".
     */
    public static Intent childSelectIntent(Context context, String groupId, String groupNumber, String groupName,
                                           ArrayList<String> selectedIds) {
        return GroupMembers.getSelectIntent(context, groupId, groupNumber, groupName, true, selectedIds, null, null,
                null);
    }

    /**
     * Picks one category of type (SelectCategoryFragment) under the title titleRes, the one with
     * id selectedId marked; it comes back as JSON under "text". A picker for one pick only, as
     * all callers ask (multiSelect false).
     */
    public static Intent getCategoryListIntent(Context context, String selectedId, String selectedName,
                                               String groupNumber, boolean multiSelect, int titleRes, String type) {
        return getSelectCategoryIntent(context, selectedId, selectedName, multiSelect, titleRes, type);
    }

    public static Intent getSelectCategoryIntent(Context context, String selectedId, String selectedName,
                                                 boolean multiSelect, int titleRes, String type) {
        return cn.soldalix.groups.ui.fragment.SelectCategoryFragment.createIntent(context, type, context.getString(titleRes), selectedId);
    }

    /** Picks one category of type for a message of the group (SelectCategoryFragment) under title. */
    public static Intent createSelectCategoryIntent(Context context, String groupNumber, String messageType,
                                                    String type, String title) {
        return cn.soldalix.groups.ui.fragment.SelectCategoryFragment.createIntent(context, type, title, null);
    }

    /** Picks one column (category) of the group's messages of messageType (SelectCategoryFragment). */
    public static Intent createCategoryListIntent(Context context, String title, String groupNumber, String groupId,
                                                  String groupName, String groupType, String messageType) {
        return cn.soldalix.groups.ui.fragment.SelectCategoryFragment.createIntent(context, messageType, title, null);
    }

    /**
     * Picks the category of a message of messageType (SelectCategoryFragment), the one with id
     * categoryId marked; it comes back as JSON under "text".
     */
    public static Intent createCategoryIntent(Context context, String categoryId, String categoryName,
                                              String messageType, String groupId, String groupNumber,
                                              String groupName) {
        return cn.soldalix.groups.ui.fragment.SelectCategoryFragment.createIntent(context, messageType, categoryName,
                categoryId);
    }

    /**
     * Picks the type of a leave of messageType (app.teacherleave.LeaveCategoryFragment), the one with id
     * categoryId marked; callers add the leave kind under "appCategoryId" (see that screen for the result).
     */
    public static Intent newLeaveCategoryIntent(Context context, String categoryId, String categoryName,
                                                String messageType, String groupId, String groupNumber,
                                                String groupName) {
        Intent intent = createIntent(context, "app.teacherleave.LeaveCategoryFragment")
                .putExtra("type", messageType)
                .putExtra("select_mode", 0)
                .putExtra("title", context.getString(cn.soldalix.groups.R.string.teacher_leave_type_title));
        if (categoryId != null) {
            ArrayList<String> selectedIds = new ArrayList<>();
            selectedIds.add(categoryId);
            intent.putStringArrayListExtra("selected_ids", selectedIds);
        }
        return intent;
    }

    /** Picks the member a word is left for (GroupMembers' picker, one member); it comes back under "text". */
    public static Intent leaveWordPersonIntent(Context context, String groupId, String groupType, String groupNumber,
                                               String groupName) {
        return GroupMembers.getSelectIntent(context, groupId, groupNumber, groupName, false, null, null, groupType,
                null);
    }

    /** Picks the member a word is left from (GroupMembers' picker, one member); it comes back under "text". */
    public static Intent leaveWordFromPersonIntent(Context context, String groupId, String groupType,
                                                   String groupNumber, String groupName) {
        return leaveWordPersonIntent(context, groupId, groupType, groupNumber, groupName);
    }

    /**
     * Shows the images picked so far (PreviewSelectedImagesFragment), at most maxCount, with the
     * choice of originals when originalEnable; the pick comes back under "selected_paths",
     * "select_original" and "completed".
     */
    public static Intent createIntent(Context context, ArrayList<String> selectedPaths, boolean selectOriginal,
                                      boolean originalEnable, int maxCount) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.PreviewSelectedImagesFragment")
                .putStringArrayListExtra("selected_paths", selectedPaths)
                .putExtra("select_original", selectOriginal)
                .putExtra("original_enable", originalEnable)
                .putExtra("max_count", maxCount);
    }

    /** Picks a client of the CRM group (SelectCrmClientFragment); it comes back as JSON under "text". */
    public static Intent createClientSelectIntent(Context context, String groupNumber, String groupName) {
        return cn.soldalix.groups.ui.fragment.SelectCrmClientFragment.createIntent(context, groupNumber, groupName);
    }

    /** Picks a client of the CRM group, as createClientSelectIntent. */
    public static Intent newClientIntent(Context context, String groupId, String groupNumber, String groupName) {
        return createClientSelectIntent(context, groupNumber, groupName);
    }

    /** Edits the key words of a model essay (EditKeyWordsFragment); callers add the current ones under "text". */
    public static Intent createKeyWordIntent(Context context, String groupNumber, String groupName, String groupType,
                                             String messageType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.EditKeyWordsFragment");
    }

    /** Picks the background music of a model essay (SelectBackgroundMusicFragment); a Media comes back under "text". */
    public static Intent createBackgroundMusicIntent(Context context, String groupNumber, String groupId,
                                                     String messageType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelectBackgroundMusicFragment");
    }

    /** Picks a contact of the CRM client clientId (SelectClientContactFragment); it comes back as JSON under "text". */
    public static Intent createClientContactSelectIntent(Context context, String clientId) {
        return cn.soldalix.groups.ui.fragment.SelectClientContactFragment.createIntent(context, clientId);
    }

    /** Shows message before it is published (PreviewMessageFragment), which publishes it and closes with RESULT_OK. */
    public static Intent createIntent(Context context, cn.soldalix.groups.logic.transport.data.Message message) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.PreviewMessageFragment")
                .putExtra("message", message.toJsonString());
    }

    /**
     * Confirms a message before it is published (PreviewMessageFragment, as createIntent(context,
     * message)) under title; RESULT_OK once it is published.
     */
    public static Intent getPublishConfirmIntent(Context context, cn.soldalix.groups.logic.transport.data.Message message,
                                                 String title, String groupNumber, String groupType) {
        return createIntent(context, message).putExtra("title", title);
    }

    /**
     * Picks persons of the group (GroupMembers' picker, several), starting from the persons of
     * selectedJson (a GroupRelationInfo JSON list); they come back as a JSON list under "text".
     */
    public static Intent getPersonSelectIntent(Context context, String groupId, String groupNumber, String selectedJson,
                                               boolean showSelf, String title) {
        ArrayList<String> ids = null;
        java.util.List<cn.soldalix.groups.logic.transport.data.GroupRelationInfo> selected =
                cn.soldalix.groups.utils.Utility.parseJsonList(selectedJson,
                        cn.soldalix.groups.logic.transport.data.GroupRelationInfo.class);
        if (selected != null) {
            ids = new ArrayList<>();
            for (cn.soldalix.groups.logic.transport.data.GroupRelationInfo info : selected) {
                ids.add(info.getUserId());
            }
        }
        Intent intent = GroupMembers.getSelectIntent(context, groupId, groupNumber, null, true, ids, null, null, null);
        if (title != null) {
            GroupMembers.setTitle(intent, title);
        }
        return intent;
    }

    /** Picks one template text of type (SelectCategoryFragment); it comes back as a category's JSON under "text". */
    public static Intent getTemplateListIntent(Context context, String groupNumber, String type, String selectedId,
                                               String title) {
        return cn.soldalix.groups.ui.fragment.SelectCategoryFragment.createIntent(context, type, title, selectedId);
    }

    /**
     * Picks how a message of messageType is answered (SelectCategoryFragment over the type's
     * categories), the one with id categoryId marked; callers add the "title". It comes back as a
     * category's JSON under "text".
     */
    public static Intent createAnswerWaySelectIntent(Context context, String categoryId, String groupNumber,
                                                     String categoryName, String messageType) {
        return cn.soldalix.groups.ui.fragment.SelectCategoryFragment.createIntent(context, messageType, null, categoryId);
    }

    /** Adds (json null) or edits a single ("1") or multiple ("2") choice question (AddChoiceQuestionFragment). */
    public static Intent createChoiceQuestionIntent(Context context, String type, String json) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.AddChoiceQuestionFragment")
                .putExtra("type", type);
        if (json != null) {
            intent.putExtra("text", json);
        }
        return intent;
    }

    /** Adds or edits a statistics question ("4": a range of numbers with its unit; AddChoiceQuestionFragment). */
    public static Intent createStatisticsQuestionIntent(Context context, String json) {
        return createChoiceQuestionIntent(context, "4", json);
    }

    /** The same question of type "4" as SelectQuestionFragment names it. */
    public static Intent createStarQuestionIntent(Context context, String json) {
        return createStatisticsQuestionIntent(context, json);
    }

    /** Adds or edits a score question ("5": its highest score; AddChoiceQuestionFragment). */
    public static Intent createScoreQuestionIntent(Context context, String json) {
        return createChoiceQuestionIntent(context, "5", json);
    }

    /**
     * Picks classes of the school of the group (SelectClassGroupsFragment), all of them checked
     * first when selectAllFirst; callers add the ids already chosen under "is_selected".
     */
    public static Intent createClassSelectIntent(Context context, String groupNumber, boolean selectAllFirst) {
        return cn.soldalix.groups.ui.fragment.SelectClassGroupsFragment.createIntent(context, groupNumber,
                selectAllFirst);
    }

    /** Picks groups of every kind of the school of the group (SelectClassGroupsFragment), as createClassSelectIntent. */
    public static Intent createSchoolGroupSelectIntent(Context context, String groupNumber, boolean selectAllFirst) {
        return createClassSelectIntent(context, groupNumber, selectAllFirst).putExtra("all_types", true);
    }

    /**
     * Picks the evaluation template of a class message of messageType (SelectCategoryFragment over
     * the type's categories); it comes back as JSON (id, name) under "text".
     */
    public static Intent newEvaluationTemplateIntent(Context context, String groupId, String groupNumber,
                                                     String messageType) {
        return cn.soldalix.groups.ui.fragment.SelectCategoryFragment.createIntent(context, messageType, null, null);
    }

    /** Picks a tag of the group (SelectTagFragment); the tag comes back under "text". */
    public static Intent createTagIntent(Context context, String groupId, String groupNumber) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelectTagFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber);
    }

    /**
     * Picks who may see a message of messageType in the group (SelectVisualRangeFragment); the
     * VisualRange comes back as JSON under "text".
     */
    public static Intent createVisualRangeIntent(Context context, String groupId, String groupNumber, String groupName,
                                                 String groupType, String messageType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelectVisualRangeFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType)
                .putExtra("message_type", messageType);
    }

    /** The detail of a practice message the user has done (ShowMessageDetailFragment). */
    public static Intent newPracticeDetail(Context context, String msgId, String groupNumber) {
        return createMessageDetailIntent(context, msgId, groupNumber);
    }

    /** A message of type messageType in its group, to be done there (ShowMessageDetailFragment). */
    public static Intent newGroupMessage(Context context, String groupNumber, String msgId, String messageType) {
        return createMessageDetailIntent(context, msgId, groupNumber).putExtra("type", messageType);
    }

    /** The members who passed a practice message, ranked (PraxisRankFragment). */
    public static Intent newSearchMessages(Context context, String msgId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.PraxisRankFragment").putExtra("msg_id", msgId);
    }

    /**
     * Edits the user's nickname in a group (fragmentClass, EditNameFragment): the member row's id,
     * the group, the name and the current nickname, the row's member type and the group's type.
     */
    public static Intent createEditNicknameIntent(Context context, String memberId, String groupNumber, String name,
                                                  String nickname, String memberType, String groupType,
                                                  Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass)
                .putExtra("member_id", memberId)
                .putExtra("group_number", groupNumber)
                .putExtra("name", name)
                .putExtra("nickname", nickname)
                .putExtra("member_type", memberType)
                .putExtra("group_type", groupType);
    }

    /** The managers of a group (GroupManagersFragment). */
    public static Intent createManagersIntent(Context context, String groupId, String groupNumber, String groupName,
                                              String groupType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GroupManagersFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType);
    }

    /** The QR code of the group numbered groupNumber (GroupQrCodeFragment); the group is read from uri. */
    public static Intent createGroupQrCodeIntent(Context context, String groupNumber, Uri uri) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.GroupQrCodeFragment")
                .putExtra("group_number", groupNumber);
        if (uri != null) {
            intent.putExtra("content_uri", uri);
        }
        return intent;
    }

    /** Binds a course group to a course label: the group's tags (SelectTagFragment). */
    public static Intent createCourseTitleIntent(Context context, String groupNumber, String groupName) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelectTagFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName);
    }

    /**
     * The user's scores in a course group (CourseScoreFragment) under a title: path is the score
     * request's path template (the group number, then a timestamp).
     */
    public static Intent createScoreQueryIntent(Context context, String groupNumber, String title, String path) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.CourseScoreFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("title", title)
                .putExtra("path", path);
    }

    /** Joins a course: the course categories from the top (AddCourse, type "5"; named, not linked). */
    public static Intent createJoinCourseIntent(Context context) {
        return new Intent().setClassName(context, "cn.soldalix.groups.ui.AddCourse").putExtra("type", "5");
    }

    /** Joins the course courseId, reached through the categories under title (JoinCourseFragment). */
    public static Intent createJoinCourseIntent(Context context, String courseId, String title) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.JoinCourseFragment")
                .putExtra("course_id", courseId)
                .putExtra("title", title);
    }

    /** Edits the exam grade setting gradeId titled title of a group for a message type (ExamGradeEditFragment). */
    public static Intent createGradeEditIntent(Context context, String title, String gradeId, String groupNumber,
                                               String messageType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.ExamGradeEditFragment")
                .putExtra("title", title)
                .putExtra("grade_id", gradeId)
                .putExtra("group_number", groupNumber)
                .putExtra("message_type", messageType);
    }

    /** One person's messages among those args name (BaseListFragment2): the person's id and name, the name as title. */
    public static Intent createHonorRecordIntent(Context context, BaseListFragment2.HonorRecordArgs args, String userId,
                                                 String userName) {
        args.setUserId(userId);
        args.setUserName(userName);
        args.setTitle(userName);
        return createMessageIntent(context, args);
    }

    /** Publishes a message of messageType (an app's key) to the group (PublishMessage). */
    public static Intent createPublishIntent(Context context, String groupId, String groupNumber, String groupName,
                                             String groupType, String messageType) {
        return PublishMessage.createIntent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    /**
     * An app's publish screen for some members (app 1005, the evaluation: PublishEvaluateFragment): the
     * group, the app's type, the members (a list of User, under "datas") and a text to preselect by.
     */
    public static Intent createModuleIntent(Context context, String groupId, String groupName, String groupNumber,
                                            String messageType, ArrayList<?> users, String text) {
        Intent intent = createIntent(context, "app.publish.evaluate.PublishEvaluateFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName)
                .putExtra("group_number", groupNumber)
                .putExtra("message_type", messageType)
                .putExtra("text", text);
        if (users != null) {
            intent.putExtra("datas", users);
        }
        return intent;
    }

    /** Edits and saves the user's own name (EditUserNameFragment; callers put the form with EditSingleText.putExtras). */
    public static Intent editNameIntent(Context context, String userId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.EditUserNameFragment").putExtra("user_id", userId);
    }

    /** Asks for the user's new mobile number under title (VerifyPhoneFragment); it comes back under "text". */
    public static Intent editMobileIntent(Context context, String title, String userId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.VerifyPhoneFragment")
                .putExtra("title", title)
                .putExtra("user_id", userId);
    }

    /** The user's state (UserStateFragment, named): the state as JSON under "user_state". */
    public static Intent userStateIntent(Context context, String userId,
                                         cn.soldalix.groups.logic.transport.data.UserBaseInfoResp.UserState state) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.UserStateFragment")
                .putExtra("user_id", userId)
                .putExtra("user_state", cn.soldalix.groups.utils.JsonUtils.getGson().toJson(state));
    }

    /** The user's groups, to order and manage (GroupManageFragment, named). */
    public static Intent groupManageIntent(Context context) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GroupManageFragment");
    }

    /** The app's language (LanguageSettingFragment, named). */
    public static Intent languageSettingIntent(Context context) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.LanguageSettingFragment");
    }

    /** A recitation to be done by the user (ReciteFragment): the message, its sender and its text. */
    public static Intent createReciteIntent(Context context, String groupId, String groupNumber, String groupType,
            String schoolId, String msgId, String messageType, String senderId, String text, String userId) {
        return createIntent(context, "app.recite.ReciteFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", groupType)
                .putExtra("school_id", schoolId)
                .putExtra("msg_id", msgId)
                .putExtra("message_type", messageType)
                .putExtra("messaeg_from_user_id", senderId)
                .putExtra("text", text)
                .putExtra("user_id", userId);
    }

    /** The recitations of a message (the message list args name, as createMessageIntent). */
    public static Intent createReciteListIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return createMessageIntent(context, args);
    }

    /** What can be done with message msgId of messageType in the group: its detail page. */
    public static Intent createMessageActionIntent(Context context, String msgId, String groupNumber, String messageType) {
        return createMessageDetailIntent(context, msgId, groupNumber).putExtra("message_type", messageType);
    }

    /** Reports message msgId (ReportFragment; type "1": a message). */
    public static Intent createReportIntent(Context context, String msgId, String type) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.ReportFragment")
                .putExtra("msg_id", msgId)
                .putExtra("type", type);
    }

    /** Forwards message msgId of the group to other groups (ForwardMessageFragment). */
    public static Intent createForwardIntent(Context context, String msgId, String groupNumber, Uri contentUri) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.ForwardMessageFragment")
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber)
                .putExtra("content_uri", contentUri);
    }

    /** Pushes message msgId to the campus TV channel channelId (SchoolTvPushFragment). */
    public static Intent createSchoolTvIntent(Context context, String msgId, String channelId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SchoolTvPushFragment")
                .putExtra("msg_id", msgId)
                .putExtra("channel_id", channelId);
    }

    /** Edits a daily report (PublishReportFragment): its category as JSON under "text". */
    public static Intent createEditReportIntent(Context context, String categoryJson, String msgId, String groupNumber,
            String schoolId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.PublishReportFragment")
                .putExtra("text", categoryJson)
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber)
                .putExtra("school_id", schoolId);
    }

    /** Edits a research work or bug message of messageType (1203, 1306) on its publish screen (PublishResearchWorkFragment, workAction 2). */
    public static Intent createRepairEditIntent(Context context, String msgId, String messageType, String groupId,
            String groupNumber, String schoolId) {
        return createIntent(context, "cn.soldalix.groups.ui.publish2.PublishResearchWorkFragment")
                .putExtra("workAction", 2)
                .putExtra("msg_id", msgId)
                .putExtra("message_type", messageType)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("school_id", schoolId);
    }

    /** Edits a task message (PublishTaskFragment): its content under "text". */
    public static Intent createEditTaskIntent(Context context, String groupId, String groupNumber, String schoolId,
            String groupType, String messageType, String content, String msgId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.PublishTaskFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("school_id", schoolId)
                .putExtra("group_type", groupType)
                .putExtra("message_type", messageType)
                .putExtra("text", content)
                .putExtra("msg_id", msgId);
    }

    /** Picks the course a course card of messageType moves to (SelectMyCourseListFragment). */
    public static Intent createMoveCourseIntent(Context context, String groupNumber, String schoolId, String groupId,
            String messageType, String groupName, String title) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelectMyCourseListFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("school_id", schoolId)
                .putExtra("group_id", groupId)
                .putExtra("message_type", messageType)
                .putExtra("group_name", groupName)
                .putExtra("title", title);
    }

    /** Corrects one's own homework (SelfCorrectFragment): the message as JSON under "text". */
    public static Intent createSelfCorrectIntent(Context context, cn.soldalix.groups.logic.transport.data.Message message,
            String groupId, String groupNumber, String schoolId, String groupType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelfCorrectFragment")
                .putExtra("text", JsonUtils.getGson().toJson(message))
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("school_id", schoolId)
                .putExtra("group_type", groupType);
    }

    /** Answers the question of message msgId (PublishAnswerFragment). */
    public static Intent createQuestionReplyIntent(Context context, String groupId, String groupNumber, String groupType,
            String schoolId, String msgId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.PublishAnswerFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", groupType)
                .putExtra("school_id", schoolId)
                .putExtra("msg_id", msgId);
    }

    /** The replies of the message args name (MessageFragment reads the message under "msg_id"; the options as JSON under "options"). */
    public static Intent createReplyListIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.MessageFragment")
                .putExtra("msg_id", args.getMessageId())
                .putExtra("options", args.toJson());
    }

    /** The detail page of message msgId of the group, opened from source. */
    public static Intent createOpenDetailIntent(Context context, String groupNumber, String msgId, String source) {
        return createMessageDetailIntent(context, msgId, groupNumber).putExtra("source", source);
    }

    /** Carries out a message of messageType ("1104", "1105"): the delivery page (ConfirmDeliveryFragment, named). */
    public static Intent createExecuteIntent(Context context, String groupNumber, String msgId, String messageType) {
        return createIntent(context, "cn.soldalix.architecture.crm.publishlendgoods.ConfirmDeliveryFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("msg_id", msgId)
                .putExtra("message_type", messageType);
    }

    /** A reading record (ReadTaskDetailFragment): the record's id under "msg_id", its title under "text". */
    public static Intent createRecordDetailIntent(Context context, String groupId, String groupNumber, String schoolId,
            String groupType, String recordId, String title) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.ReadTaskDetailFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("school_id", schoolId)
                .putExtra("group_type", groupType)
                .putExtra("msg_id", recordId)
                .putExtra("text", title);
    }

    /** A task message of messageType (TaskDetailFragment): who published it, where, and the user's parent id. */
    public static Intent createTaskIntent(Context context, String groupNumber, String msgId, boolean readOnly,
            String publisher, String publisherAvatar, String categoryName, int sourceType, String schoolId,
            String groupId, String groupType, String parentId, String messageType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.TaskDetailFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("msg_id", msgId)
                .putExtra("read_only", readOnly)
                .putExtra("name", publisher)
                .putExtra("avatar", publisherAvatar)
                .putExtra("title", categoryName)
                .putExtra("source_type", sourceType)
                .putExtra("school_id", schoolId)
                .putExtra("group_id", groupId)
                .putExtra("group_type", groupType)
                .putExtra("parent_id", parentId)
                .putExtra("message_type", messageType);
    }

    /** A group's page (GroupDetailFragment), opened from the group parentGroupNumber. */
    public static Intent createGroupDetailIntent(Context context, String groupId, String groupNumber, String groupName,
            String parentGroupNumber) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GroupDetailFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("parent_group_number", parentGroupNumber);
    }

    /** Appraises message msgId of the group (AppraiseFragment) as the appraisal type type. */
    public static Intent createAppraiseIntent(Context context, String groupNumber, String msgId, String title,
            Integer type) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.AppraiseFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("msg_id", msgId)
                .putExtra("title", title)
                .putExtra("type", type);
    }

    /** A practice message's members ranked by their answers (PraxisRankFragment), as the card of a "1047" message opens it. */
    public static Intent createSignReceiverIntent(Context context, String groupNumber, String msgId, String source) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.PraxisRankFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("msg_id", msgId)
                .putExtra("user_id", source);
    }

    /** Sends message msgId again to those it did not reach (ResendFragment): the resource resourceId. */
    public static Intent createResendIntent(Context context, String groupName, String groupNumber, String groupType,
            String schoolId, String msgId, String resourceId, Uri contentUri) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.ResendFragment")
                .putExtra("group_name", groupName)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", groupType)
                .putExtra("school_id", schoolId)
                .putExtra("msg_id", msgId)
                .putExtra("resource_id", resourceId)
                .putExtra("content_uri", contentUri);
    }

    /** A year's calendar of a group (YearCalendarFragment, named); the year picked comes back under "year". */
    public static Intent yearCalendarIntent(Context context, String groupNumber, String contactId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.YearCalendarFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("contact_id", contactId);
    }

    /** A school group's info page (SchoolInfoFragment, named; WebPageFragment opens it for type "5"). */
    public static Intent groupInfoIntent(Context context, String groupId, String groupName) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SchoolInfoFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName);
    }

    /** The evaluation of a grade (GradeEvaluateFragment, named) in a group. */
    public static Intent gradeEvaluateIntent(Context context, String gradeId, String gradeName, String groupId,
                                             String groupNumber) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GradeEvaluateFragment")
                .putExtra("grade_id", gradeId)
                .putExtra("grade_name", gradeName)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber);
    }

    /**
     * Picks a member of a group (the group's member picker, GroupMembers) of the given user type under parent
     * parentId; the member comes back as JSON under "text".
     */
    public static Intent selectRelationIntent(Context context, String groupNumber, String parentId, String userType,
                                              boolean single) {
        return cn.soldalix.groups.ui.GroupMembers.getSelectIntent(context, null, groupNumber, null, !single, null, null,
                        null, java.util.Collections.singletonList(userType))
                .putExtra("parent_id", parentId);
    }

    /** A group's page by its id (GroupDetailFragment). */
    public static Intent groupDetailIntent(Context context, String groupId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GroupDetailFragment")
                .putExtra("group_id", groupId);
    }

    /** A graduating class (GraduatingClassFragment, named): its id, group number and name. */
    public static Intent graduatingClassIntent(Context context, String id, String groupNumber, String name) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GraduatingClassFragment")
                .putExtra("id", id)
                .putExtra("group_number", groupNumber)
                .putExtra("name", name);
    }

    /** The evaluations of one subject (EvaluateFragment, named): the one evaluated, the kind or date, the group or subject. */
    public static Intent evaluateIntent(Context context, String id, String type, String subjectId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.EvaluateFragment")
                .putExtra("id", id)
                .putExtra("type", type)
                .putExtra("subject_id", subjectId);
    }

    /**
     * A group's album: the pictures of the message type category (a "1173" card lists "1132"), laid
     * out as a table, as createLinkedTypeGalleryIntent; "category" stays an extra as well.
     */
    public static Intent albumIntent(Context context, String groupId, String groupNumber, String groupName,
                                     String groupType, String category) {
        return createLinkedTypeGalleryIntent(context, groupId, groupNumber, groupName, groupType, category)
                .putExtra("category", category);
    }

    /**
     * The details of a record (RecordDetailFragment, named): its date, title and message type, the
     * group, whether it is a summary, the kind of time span with its start and end, and extras.
     */
    public static Intent recordDetailIntent(Context context, String date, String title, String messageType,
                                            String groupId, String groupType, boolean summary, String timeType,
                                            String startDate, String endDate, String extension, String json) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.RecordDetailFragment")
                .putExtra("date", date)
                .putExtra("title", title)
                .putExtra("message_type", messageType)
                .putExtra("group_id", groupId)
                .putExtra("group_type", groupType)
                .putExtra("summary", summary)
                .putExtra("timeType", timeType)
                .putExtra("start_date", startDate)
                .putExtra("end_date", endDate)
                .putExtra("extension", extension)
                .putExtra("json", json);
    }

    /** A student's growth record (GrowRecordFragment, named) between two dates. */
    public static Intent growRecordIntent(Context context, String studentId, String schoolId, String startDate,
                                          String endDate) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GrowRecordFragment")
                .putExtra("student_id", studentId)
                .putExtra("school_type_id", schoolId)
                .putExtra("start_date", startDate)
                .putExtra("end_date", endDate);
    }

    /** A student's grades (GradeFragment, named) of one kind and subject. */
    public static Intent gradeIntent(Context context, String studentId, String type, String subjectId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GradeFragment")
                .putExtra("student_id", studentId)
                .putExtra("type", type)
                .putExtra("subject_id", subjectId);
    }

    /** What a student shows of their growth (GrowShowFragment, named) in a group. */
    public static Intent growShowIntent(Context context, String groupId, String groupNumber, String groupName,
                                        String groupType, String studentId, String acquisitionId) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.GrowShowFragment");
        putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent.putExtra("student_id", studentId)
                .putExtra("acquisition_id", acquisitionId);
    }

    /** Picks another course of the group's (SelectMyCourseListFragment) for messageType; the course comes back as group_number, group_name, group_type. */
    public static Intent createCourseSelectIntent(Context context, String groupId, String groupNumber, String groupName,
                                                  String groupType, String messageType) {
        return createCourseSelectIntent(context, groupNumber, groupName, messageType, groupId)
                .putExtra("group_type", groupType);
    }

    /**
     * The resources of a category of a course for messageType (ResourceLibMessage, named, not
     * linked): the group, the course (type, number, name) and the category.
     */
    public static Intent createCategoryResourceIntent(Context context, String groupId, String groupNumber,
                                                      String groupName, String groupType, String courseType,
                                                      String courseNumber, String courseName, String categoryId,
                                                      String categoryName, String messageType) {
        return new Intent().setClassName(context, "cn.soldalix.groups.ui.ResourceLibMessage")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType)
                .putExtra("course_type", courseType)
                .putExtra("course_number", courseNumber)
                .putExtra("course_name", courseName)
                .putExtra("category_id", categoryId)
                .putExtra("category_name", categoryName)
                .putExtra("message_type", messageType);
    }

    /** The classroom library's items of a category (app 1073): as createCategoryResourceIntent. */
    public static Intent createVcCategoryIntent(Context context, String groupId, String groupNumber, String groupName,
                                                String groupType, String messageType, String courseType,
                                                String courseNumber, String courseName, String categoryId,
                                                String categoryName) {
        return createCategoryResourceIntent(context, groupId, groupNumber, groupName, groupType, courseType,
                courseNumber, courseName, categoryId, categoryName, messageType);
    }

    /**
     * The questions of a practice category whose questions are grouped (SelectPraxisList, named, not
     * linked): the group, the course and the category, for messageType.
     */
    public static Intent createPraxisCategoryIntent(Context context, String groupId, String groupNumber,
                                                    String groupName, String groupType, String courseType,
                                                    String courseNumber, String courseName, String categoryId,
                                                    String categoryName, String messageType) {
        return new Intent().setClassName(context, "cn.soldalix.groups.ui.SelectPraxisList")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType)
                .putExtra("course_type", courseType)
                .putExtra("course_number", courseNumber)
                .putExtra("course_name", courseName)
                .putExtra("chapter_id", categoryId)
                .putExtra("chapter_name", categoryName)
                .putExtra("message_type", messageType)
                .putExtra("praxis_fold", true);
    }

    /** A group's managers, as createManagersIntent. */
    public static Intent groupManagers(Context context, String groupId, String groupNumber, String groupName,
                                       String groupType) {
        return createManagersIntent(context, groupId, groupNumber, groupName, groupType);
    }

    /**
     * Asks for a group to be authenticated under a school campus (GroupAuthFragment, named): type 0
     * a class ("2"), 1 the other groups.
     */
    public static Intent groupAuth(Context context, String groupId, String groupNumber, String groupName, int type) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GroupAuthFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("type", type);
    }

    /** The words of a group's teacher or head (SendWordFragment, named). */
    public static Intent sendWord(Context context, String groupId, String groupNumber, String groupName) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SendWordFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName);
    }

    /** A group's QR code, as createGroupQrCodeIntent. */
    public static Intent groupQrCode(Context context, String groupNumber, Uri uri) {
        return createGroupQrCodeIntent(context, groupNumber, uri);
    }

    /** A group's settings (GroupSettingsFragment, named). */
    public static Intent groupSettings(Context context, String groupId, String groupNumber, String groupName,
                                       String groupType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GroupSettingsFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType);
    }

    /** A group's settings, as groupSettings. */
    public static Intent createGroupSettingsIntent(Context context, String groupId, String groupNumber, String groupName,
                                                   String groupType) {
        return groupSettings(context, groupId, groupNumber, groupName, groupType);
    }

    /** A group's managers, as createManagersIntent. */
    public static Intent createGroupManagersIntent(Context context, String groupId, String groupNumber, String groupName,
                                                   String groupType) {
        return createManagersIntent(context, groupId, groupNumber, groupName, groupType);
    }

    /** The answers to a practice message, one row each (SearchPracticeMessageListFragment, named). */
    public static Intent createAnswerSheetIntent(Context context, String msgId, String groupNumber) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SearchPracticeMessageListFragment")
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber);
    }

    /** One user's answers to a practice message (UserAnswerFragment, named) under the user's name. */
    public static Intent createUserAnswerIntent(Context context, String msgId, String userId, String name) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.UserAnswerFragment")
                .putExtra("msg_id", msgId)
                .putExtra("user_id", userId)
                .putExtra("name", name);
    }

    /** A member's answers to a message of a type (MemberAnswerFragment, named); callers add "contact_id". */
    public static Intent createMemberAnswerIntent(Context context, String msgId, String groupNumber, String name,
                                                  String messageType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.MemberAnswerFragment")
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber)
                .putExtra("name", name)
                .putExtra("message_type", messageType);
    }

    /**
     * The filter of a group's practice items (PraxisFilterFragment, named): only the user's own
     * (mine) or all; the filter comes back as PraxisCategory JSON under "text".
     */
    public static Intent createPraxisFilterIntent(Context context, String groupNumber, boolean mine) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.PraxisFilterFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("is_myself", mine);
    }

    /** Adds a practice item under a chapter (AddPraxisFragment, named). */
    public static Intent createAddPraxisIntent(Context context, String chapterId, String chapterName) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.AddPraxisFragment")
                .putExtra("chapter_id", chapterId)
                .putExtra("chapter_name", chapterName);
    }

    /**
     * Picks the type of a homework (SelectCategoryFragment over the categories of messageType), the one
     * with id categoryId marked; it comes back as the category's JSON under "text".
     */
    public static Intent createHomeworkTypeIntent(Context context, String categoryId, String groupNumber,
                                                  String categoryName, String messageType) {
        return cn.soldalix.groups.ui.fragment.SelectCategoryFragment.createIntent(context, messageType, null, categoryId);
    }

    /**
     * Picks who may see a homework (SelectCategoryFragment over the categories of type, the visible
     * ranges), the one with id categoryId marked; it comes back as the category's JSON under "text".
     */
    public static Intent createVisibleRangeIntent(Context context, String categoryId, String groupNumber,
                                                  String categoryName, String type, String messageType) {
        return cn.soldalix.groups.ui.fragment.SelectCategoryFragment.createIntent(context, type, null, categoryId);
    }

    /**
     * Picks a chapter (catalogue) of a course group's resources (ResourceChapterFragment); it comes back as
     * the chapter's category JSON under "text".
     */
    public static Intent createCatalogueIntent(Context context, String groupId, String groupName, String resourceModel,
                                               String groupNumber, String versionId, String subjectId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.ResourceChapterFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName)
                .putExtra("resource_model", resourceModel)
                .putExtra("group_number", groupNumber)
                .putExtra("version_id", versionId)
                .putExtra("subject_id", subjectId);
    }

    /** Writes the reference answer of a homework of the group named groupName (PublishAnswerFragment). */
    public static Intent createAnswerIntent(Context context, String groupName) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.PublishAnswerFragment")
                .putExtra("group_name", groupName);
    }

    /** The history of records a query names (SearchMessage with the query's options). */
    public static Intent searchHistoryIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return SearchMessage.createIntent(context, args);
    }

    /** A group's home page, as groupHomePage; callers add the avatar, parent and "group_online". */
    public static Intent newGroupIntent(Context context, String groupId, String groupNumber, String groupName,
                                        String groupType) {
        return groupHomePage(context, groupId, groupNumber, groupName, groupType);
    }

    /**
     * Edits a member row's text (nickname, student number ...) in fragmentClass: the row memberId of
     * the group numbered groupNumber, the person's id, the current text (under "nickname"), the
     * row's member type and the group's type, as EditNameFragment reads them.
     */
    public static Intent newEditIntent(Context context, String memberId, String groupNumber, String personId,
                                       String text, String memberType, String groupType,
                                       Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass)
                .putExtra("member_id", memberId)
                .putExtra("group_number", groupNumber)
                .putExtra("person_id", personId)
                .putExtra("nickname", text)
                .putExtra("member_type", memberType)
                .putExtra("group_type", groupType);
    }

    /**
     * Picks an area (SelectRegionFragment): from the provinces (type "1"), the cities ("2") or the
     * areas ("3") under parentId; the area comes back as RegionResponse.AreaItem JSON under "text".
     */
    public static Intent buildSelectIntent(Context context, String type, String parentId, String title) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelectRegionFragment")
                .putExtra("type", type)
                .putExtra("parent_id", parentId)
                .putExtra("title", title);
    }

    /** Picks an area, as buildSelectIntent. */
    public static Intent getSelectRegionIntent(Context context, String type, String parentId, String title) {
        return buildSelectIntent(context, type, parentId, title);
    }

    /** Picks an area, as buildSelectIntent. */
    public static Intent createRegionIntent(Context context, String type, String parentId, String title) {
        return buildSelectIntent(context, type, parentId, title);
    }

    /** Picks a school and campus (SelectSchoolFragment); the card comes back as EduInfo.ContactCard JSON under "text". */
    public static Intent createSchoolListIntent(Context context) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelectSchoolFragment");
    }

    /** A text field of a student's record (EditSingleText; callers put the form): the student and the field. */
    private static Intent studentFieldIntent(Context context, String contactId, String archiveId, String field) {
        return EditSingleText.newIntent(context)
                .putExtra("contact_id", contactId)
                .putExtra("ArchiveId", archiveId)
                .putExtra("field", field);
    }

    /** Edits a student's name (EditSingleText). */
    public static Intent createEditNameIntent(Context context, String contactId) {
        return studentFieldIntent(context, contactId, null, "name");
    }

    /** Edits a student's registration number (EditSingleText). */
    public static Intent createEditRegistrationIntent(Context context, String contactId) {
        return studentFieldIntent(context, contactId, null, "registrationNo");
    }

    /** Edits a student's id card number (EditSingleText). */
    public static Intent createEditIdCardIntent(Context context, String contactId) {
        return studentFieldIntent(context, contactId, null, "idCard");
    }

    /** Edits the target in a student's archive (EditSingleText). */
    public static Intent createEditTargetIntent(Context context, String contactId, String archiveId) {
        return studentFieldIntent(context, contactId, archiveId, "target");
    }

    /** Edits the interests in a student's archive (EditSingleText with the current interests). */
    public static Intent createInterestSpecialtyIntent(Context context, String contactId, String contactName,
                                                       String interests, String archiveId) {
        Intent intent = studentFieldIntent(context, contactId, archiveId, "interestSpecialty");
        EditSingleText.putExtras(intent, contactName, interests, null, 0, null, 3, false, 1000);
        return intent;
    }

    /**
     * Picks a category of type for a student (SelectCategoryFragment, the selected id marked, the
     * student's name as title); mode 1 one, 2 several.
     */
    public static Intent createCategorySelectIntent(Context context, String selectedId, String selectedName,
                                                    String type, String contactId, String contactName, int mode) {
        return cn.soldalix.groups.ui.fragment.SelectCategoryFragment.createIntent(context, type, contactName, selectedId)
                .putExtra("selected_name", selectedName)
                .putExtra("contact_id", contactId)
                .putExtra("select_mode", mode);
    }

    /**
     * Picks a category of a student's archive (SelectCategoryFragment under titleRes): its kind
     * (type), the class of item (sizeType: 1 coat, 2 trousers, 3 shoe), the one chosen before.
     */
    public static Intent createArchiveCategoryIntent(Context context, String classifyId, String name, boolean multiSelect,
                                                     int titleRes, String type, String contactId, String contactName,
                                                     int sizeType, String itemId, String archiveId) {
        return cn.soldalix.groups.ui.fragment.SelectCategoryFragment.createIntent(context, type,
                        context.getString(titleRes), itemId)
                .putExtra("classify_id", classifyId)
                .putExtra("selected_name", name)
                .putExtra("multi_select", multiSelect)
                .putExtra("contact_id", contactId)
                .putExtra("contact_name", contactName)
                .putExtra("size_type", sizeType)
                .putExtra("ArchiveId", archiveId);
    }

    // ---- pickers of the architecture screens (arch) ----

    /**
     * Picks a CRM project (crm.select.ProjectListFragment, message type "1039"): the one chosen
     * before marked; type 0 returns the tapped project, 1 edits it, 2 sets its approvers.
     */
    public static Intent newProjectSelectIntent(Context context, String selectedId, String categoryName,
                                                String groupNumber, int type) {
        Intent intent = createIntent(context, "cn.soldalix.architecture.crm.select.ProjectListFragment");
        if (selectedId != null && selectedId.length() > 0) {
            ArrayList<String> ids = new ArrayList<>();
            ids.add(selectedId);
            intent.putExtra("selected_ids_in", ids);
        }
        return intent.putExtra("category_name", categoryName)
                .putExtra("is_first", false)
                .putExtra("message_type", "1039")
                .putExtra("type", type)
                .putExtra("group_number", groupNumber);
    }

    public static Intent createProjectSelectIntent(Context context, String selectedId, String categoryName,
                                                   String groupNumber, int type) {
        return newProjectSelectIntent(context, selectedId, categoryName, groupNumber, type);
    }

    /**
     * Renames a category of type categoryType in the group numbered groupNumber (ui.fragment.
     * CategoryEditFragment); callers put the form with EditSingleText.setupIntent.
     */
    public static Intent createEditCategoryIntent(Context context, String groupNumber, String categoryId,
                                                  String categoryType) {
        return createIntent(context, cn.soldalix.groups.ui.fragment.CategoryEditFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("category_id", categoryId)
                .putExtra("category_type", categoryType);
    }

    /**
     * Picks a project of a CRM client for a contract (crm.select.SelectProjectFragment, the project
     * list) with the client under "client_id" / "client_name"; the project comes back as JSON
     * (ApprovalScheme.ProjectInfo) under "text".
     */
    public static Intent pickCrmProject(Context context, String clientId, String clientName, String groupNumber,
                                        Integer type) {
        return createIntent(context, "cn.soldalix.architecture.crm.select.SelectProjectFragment")
                .putExtra("group_number", groupNumber).putExtra("type", type == null ? 0 : type)
                .putExtra("client_id", clientId)
                .putExtra("client_name", clientName);
    }

    /**
     * A CRM client's info page (createClientGroupInfoIntent) kept locally: the client group's number and
     * id, its type, and the group it was opened from.
     */
    public static Intent crmClientDetail(Context context, String clientGroupNumber, String groupId, String groupType,
                                         String fromGroupNumber) {
        return createClientGroupInfoIntent(context, groupId, clientGroupNumber)
                .putExtra("group_type", groupType)
                .putExtra("parent_group_number", fromGroupNumber);
    }

    /**
     * The modification records of a CRM entry (crm.publish.ModifyRecordFragment, named): the kind of
     * entry (relationType, "108501" a project) and its id.
     */
    public static Intent crmModifyRecord(Context context, String relationType, Long relationId) {
        return createIntent(context, "cn.soldalix.architecture.crm.publish.ModifyRecordFragment")
                .putExtra("relation_type", relationType)
                .putExtra("relation_id", relationId == null ? null : String.valueOf(relationId));
    }

    /** Picks a contract of a CRM client to renew (selectContractIntent); it comes back as JSON under "text". */
    public static Intent pickRelativeContract(Context context, String clientId) {
        return selectContractIntent(context, clientId, null, null, null);
    }

    /**
     * Picks products of the product category categoryId (the product picker of newFragmentIntent,
     * mode 2: several); the keys chosen before under "selected_ids_in"; the products come back as a
     * JSON list under "text".
     */
    public static Intent pickProducts(Context context, ArrayList<String> productKeys, String categoryId) {
        return newFragmentIntent(context, null, categoryId, 2, null, true)
                .putStringArrayListExtra("selected_ids_in", productKeys)
                .putExtra("category_id", categoryId);
    }

    /**
     * Edits a payment of a contract (ui.fragment.CustomFieldFragment, "pay_type"): the payment as
     * JSON, null for a new one; it comes back as JSON under "text".
     */
    public static Intent editPayType(Context context, String content) {
        return createIntent(context, cn.soldalix.groups.ui.fragment.CustomFieldFragment.class)
                .putExtra("pay_type", true)
                .putExtra("text", content);
    }

    /**
     * Edits an entry of a form in the screen fragmentClass: the entry as JSON under "text", the group
     * it belongs to and its kind ("item_type").
     */
    public static Intent editCustomField(Context context, String content, String groupNumber, String type,
                                         Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass)
                .putExtra("text", content)
                .putExtra("group_number", groupNumber)
                .putExtra("item_type", type);
    }

    /** Picks a client of the CRM group, as createClientSelectIntent. */
    public static Intent selectClientIntent(Context context, String groupNumber, String groupName) {
        return createClientSelectIntent(context, groupNumber, groupName);
    }

    /**
     * Picks a contract of a CRM client (crm.contract.SelectContractFragment); the one chosen before
     * under "text"; the contract comes back as JSON under "text".
     */
    public static Intent selectContractIntent(Context context, String clientId, String groupNumber, String clientName,
                                              String selectedJson) {
        return createIntent(context, "cn.soldalix.architecture.crm.contract.SelectContractFragment")
                .putExtra("client_id", clientId)
                .putExtra("group_number", groupNumber)
                .putExtra("client_name", clientName)
                .putExtra("text", selectedJson);
    }

    /**
     * The goods of a lend / return message (crm.publishlendgoods.GoodsListFragment) of a user: mode 1
     * picks the goods to borrow, 2 the receiving address, 3 shows the goods borrowed (read only);
     * callers put the current list as JSON under "text".
     */
    public static Intent createGoodsIntent(Context context, String userName, String groupNumber, int mode,
                                           String messageType) {
        return createIntent(context, "cn.soldalix.architecture.crm.publishlendgoods.GoodsListFragment")
                .putExtra("user_name", userName)
                .putExtra("group_number", groupNumber)
                .putExtra("mode", mode)
                .putExtra("message_type", messageType);
    }

    public static Intent newGoodsIntent(Context context, String userName, String groupNumber, int mode,
                                        String messageType) {
        return createGoodsIntent(context, userName, groupNumber, mode, messageType);
    }

    /**
     * Picks a product of the CRM group (crm.purchase.SelectProductFragment): mode 1 one product;
     * the product comes back as JSON under "text".
     */
    public static Intent newFragmentIntent(Context context, String groupName, String groupNumber, int mode,
                                           String groupType, boolean selectable) {
        return createIntent(context, "cn.soldalix.architecture.crm.purchase.SelectProductFragment")
                .putExtra("group_name", groupName)
                .putExtra("group_number", groupNumber)
                .putExtra("mode", mode)
                .putExtra("group_type", groupType)
                .putExtra("selectable", selectable);
    }

    /**
     * Picks groups (classes) of the school group (SelectClassGroupsFragment): the ids chosen before
     * under "is_selected"; selectAll starts with every group chosen (none chosen before).
     */
    public static Intent newGroupSelectIntent(Context context, String groupNumber, boolean selectAll) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelectClassGroupsFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("select_all", selectAll);
    }

    public static Intent createSelectGroupsIntent(Context context, String groupNumber, boolean selectAll) {
        return newGroupSelectIntent(context, groupNumber, selectAll);
    }

    /**
     * Picks a meeting place of the group free from start to end (server times;
     * app.meeting.SelectMeetingAddressFragment); a MeetingAddressInfo.Address comes back as JSON under "text".
     */
    public static Intent createMeetingAddressIntent(Context context, String groupNumber, String startTime,
                                                    String endTime) {
        return createIntent(context, "app.meeting.SelectMeetingAddressFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("start_time", startTime)
                .putExtra("end_time", endTime);
    }

    /** Picks a kind of place (place_reserve.SelectPlaceTypeFragment); "name" and "type" come back. */
    public static Intent createPlaceTypeIntent(Context context) {
        return createIntent(context, "cn.soldalix.architecture.place_reserve.SelectPlaceTypeFragment");
    }

    /** Picks the value of a tag code (scancode.SelectTagValueFragment); a ValueInfo comes back as JSON under "text". */
    public static Intent createValueSelectIntent(Context context, String groupNumber) {
        return createIntent(context, "cn.soldalix.architecture.scancode.SelectTagValueFragment")
                .putExtra("group_number", groupNumber);
    }

    /** Binds a V-screen device (hardware.terminal.vscreen.VScreenBindFragment): its number, binding and status. */
    public static Intent createVScreenBindIntent(Context context, String deviceNo, String bindId, String status) {
        return createIntent(context, "cn.soldalix.hardware.terminal.vscreen.VScreenBindFragment")
                .putExtra("device_no", deviceNo)
                .putExtra("bind_id", bindId)
                .putExtra("status", status);
    }

    /** Picks a client of the CRM group, as createClientSelectIntent. */
    public static Intent createSelectClientIntent(Context context, String groupNumber, String groupName) {
        return createClientSelectIntent(context, groupNumber, groupName);
    }

    /** Picks a contract of a CRM client for a message of messageType (as selectContractIntent). */
    public static Intent createSelectContractIntent(Context context, String clientId, String groupNumber,
                                                    String clientName, String messageType) {
        return selectContractIntent(context, clientId, groupNumber, clientName, null)
                .putExtra("message_type", messageType);
    }

    /** Picks a region, as createRegionIntent. */
    public static Intent createSelectRegionIntent(Context context, String type, String parentId, String title) {
        return createRegionIntent(context, type, parentId, title);
    }

    /**
     * Picks an agent of the CRM group (crm.SelectAgentFragment); type 1 one agent, 2 for a record
     * (sale, delivery); the agent comes back as JSON under "text".
     */
    public static Intent createSelectAgentIntent(Context context, String groupNumber, int type) {
        return createIntent(context, "cn.soldalix.architecture.crm.SelectAgentFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("type", type);
    }

    public static Intent newAgentListIntent(Context context, String groupNumber, int type) {
        return createSelectAgentIntent(context, groupNumber, type);
    }

    public static Intent selectAgentIntent(Context context, String groupNumber, int type) {
        return createSelectAgentIntent(context, groupNumber, type);
    }

    public static Intent pickAgent(Context context, String groupNumber, int type) {
        return createSelectAgentIntent(context, groupNumber, type);
    }

    /** Picks a client of the CRM group, as createClientSelectIntent. */
    public static Intent pickCrmClient(Context context, String groupNumber, String groupName) {
        return createClientSelectIntent(context, groupNumber, groupName);
    }

    /** A group's page (GroupDetailFragment) by its number, opened from the group fromGroupNumber. */
    public static Intent newGroupDetailIntent(Context context, String groupNumber, String groupName, String groupType,
            String fromGroupNumber) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GroupDetailFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType)
                .putExtra("parent_group_number", fromGroupNumber);
    }

    /** A member's card (PersonCardFragment) in the group: the member's id, name and avatar. */
    public static Intent newMemberInfoIntent(Context context, String groupNumber, String groupId, String userId,
            String userName, String avatar) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.PersonCardFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("group_id", groupId)
                .putExtra("user_id", userId)
                .putExtra("name", userName)
                .putExtra("avatar", avatar);
    }

    /** The group's messages of messageType (BaseListFragment2), under title. */
    public static Intent newTypeRecordsIntent(Context context, String groupId, String groupNumber, String groupName,
            String groupType, String messageType, String title) {
        BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType,
                groupName);
        args.setMessageType(messageType);
        args.setTitle(title);
        return createMessageIntent(context, args);
    }

    /** Picks members of the group to mention in a reply to message msgId (GroupMembers, several). */
    public static Intent newMentionMembersIntent(Context context, String groupId, String groupName, String groupNumber,
            String groupType, String msgId) {
        return GroupMembers.newSelectIntent(context, groupId, groupNumber, groupName, true, null, null)
                .putExtra("group_type", groupType)
                .putExtra("msg_id", msgId);
    }

    /** The page of a signature's school (GroupDetailFragment): the school's id and name. */
    public static Intent newFamilyIntent(Context context, String groupId, String groupName) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GroupDetailFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName);
    }

    /** The page of a signature's group (GroupDetailFragment) under its parent. */
    public static Intent newCommunityIntent(Context context, String groupId, String groupNumber, String groupName,
            String parentId, String groupType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GroupDetailFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("parent_id", parentId)
                .putExtra("group_type", groupType);
    }

    /** The detail of an approval: its message's detail page. */
    public static Intent newApprovalDetailIntent(Context context, String msgId, String groupNumber) {
        return createMessageDetailIntent(context, msgId, groupNumber);
    }

    /** Edits a text (EditSingleText; callers put the form with EditSingleText.setupArguments); it comes back under "text". */
    public static Intent createEditTextIntent(Context context) {
        return EditSingleText.newIntent(context);
    }

    /**
     * The members of a message's "to" or "cc" list (MessageMembersFragment), editable or not, in the
     * group; title: the screen's title.
     */
    public static Intent newMessageMembersIntent(Context context, String msgId, String field, boolean editable,
                                                 String groupNumber, String groupId, String groupName,
                                                 String groupType, String title) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.MessageMembersFragment")
                .putExtra("msg_id", msgId)
                .putExtra("field", field)
                .putExtra("editable", editable)
                .putExtra("title", title);
        putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    public static Intent createMemberListIntent(Context context, String msgId, String field, boolean editable,
                                                String groupNumber, String groupId, String groupName,
                                                String groupType, String title) {
        return newMessageMembersIntent(context, msgId, field, editable, groupNumber, groupId, groupName, groupType,
                title);
    }

    /**
     * A contact of a CRM client as its record shows it (crm.ContactInfoFragment): the group, the
     * record's sender, the contact's id, the record's message id and time, and the message type.
     */
    public static Intent newContactInfoIntent(Context context, String groupNumber, String groupName, String senderId,
                                              String contactId, String messageId, String senderName,
                                              String createTime, String messageType) {
        return createIntent(context, "cn.soldalix.architecture.crm.ContactInfoFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("sender_id", senderId)
                .putExtra("contact_id", contactId)
                .putExtra("msg_id", messageId)
                .putExtra("sender_name", senderName)
                .putExtra("create_time", createTime)
                .putExtra("message_type", messageType);
    }

    /**
     * Adds or edits a contact of a CRM client (crm.ContactInfoFragment): the CRM group, the message
     * type, the client's group id, a name to start from, the contact (JSON) when editing, and
     * whether it may be changed; the contact comes back as JSON under "text".
     */
    public static Intent createContactIntent(Context context, String groupNumber, String groupName, String messageType,
                                             String groupId, String name, String contactJson, boolean editable) {
        return createIntent(context, "cn.soldalix.architecture.crm.ContactInfoFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("message_type", messageType)
                .putExtra("group_id", groupId)
                .putExtra("name", name)
                .putExtra("text", contactJson)
                .putExtra("editable", editable);
    }

    /**
     * Picks a meta value of the CRM group (crm.SelectMetaFragment): type 2 a channel, 3 a related
     * school; the pick comes back as JSON under "text".
     */
    public static Intent createMetaPickerIntent(Context context, String groupNumber, int type) {
        return createIntent(context, "cn.soldalix.architecture.crm.SelectMetaFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("type", type);
    }

    /** An app page of a group by its app type (type 1173: the album, as albumIntent). */
    public static Intent createFeatureIntent(Context context, String groupId, String groupNumber, String groupName,
                                             String groupType, String appType) {
        return albumIntent(context, groupId, groupNumber, groupName, groupType, appType);
    }

    /** An application of a class for a course (CourseApplyFragment, named): the class and the application message. */
    public static Intent createCourseApplyIntent(Context context, String classGroupNumber, String applyMsgId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.CourseApplyFragment")
                .putExtra("group_number", classGroupNumber)
                .putExtra("msg_id", applyMsgId);
    }

    /** An application to a half-open group (SemiOpenApplyFragment, named): the group, the application; audit mode. */
    public static Intent createSemiOpenApplyIntent(Context context, String groupNumber, String applyId, boolean audit) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SemiOpenApplyFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("apply_id", applyId)
                .putExtra("audit", audit);
    }

    /**
     * Picks classes under a group (SelectClassFragment, named): the group's content uri and the
     * classes picked before (GroupInfo JSON list); the pick comes back under "json_string".
     */
    public static Intent createSelectClassIntent(Context context, String contentUri, String classJson) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelectClassFragment")
                .putExtra("content_uri", contentUri)
                .putExtra("json_string", classJson);
    }

    /**
     * Picks members of a group (SelectMemberFragment, named): those picked before as JSON (a map of
     * a kind to its members); the pick comes back the same way under "json_string".
     */
    public static Intent createSelectMemberIntent(Context context, String groupNumber, String memberJson) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelectMemberFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("json_string", memberJson);
    }

    /** The practice of a book of a reading task, as done (ReadPraxisFragment, named): the book, the task message and group. */
    public static Intent readPraxisIntent(Context context, String bookId, String bookName, String msgId, String groupId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.ReadPraxisFragment")
                .putExtra("book_id", bookId)
                .putExtra("book_name", bookName)
                .putExtra("msg_id", msgId)
                .putExtra("group_id", groupId);
    }

    /**
     * Starts the practice of a book of a reading task (StartPraxisFragment, named): the group, the
     * task message, the practice's message type and parent message, the book.
     */
    public static Intent startPraxisIntent(Context context, String groupId, String msgId, String messageType,
                                           String parentMsgId, String bookId, String bookName) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.StartPraxisFragment")
                .putExtra("group_id", groupId)
                .putExtra("msg_id", msgId)
                .putExtra("message_type", messageType)
                .putExtra("parent_msg_id", parentMsgId)
                .putExtra("book_id", bookId)
                .putExtra("book_name", bookName);
    }

    /** The page of a signature's class (GroupDetailFragment): the class's id and number. */
    public static Intent newClassIntent(Context context, String groupId, String groupNumber) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GroupDetailFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber);
    }

    /** The messages of one type that a summary row names (SearchMessage with the options). */
    public static Intent newTypeListIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return SearchMessage.createIntent(context, args);
    }

    /** The history of messages a summary row names (SearchMessage with the options). */
    public static Intent newHistoryIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return SearchMessage.createIntent(context, args);
    }

    /** The messages a summary row names, laid out as a table (SearchMessage's table form). */
    public static Intent newMessageTableIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return SearchMessage.newTableIntent(context, args);
    }

    /**
     * The messages a summary row names for one person (SearchMessage): whether it is the user's own
     * list, the person, the kind of list and the message it relates to.
     */
    public static Intent newWipedListIntent(Context context, BaseListFragment2.HonorRecordArgs args, boolean own,
                                            String userId, int listType, String msgId) {
        args.setUserId(userId);
        args.setListType(listType);
        if (msgId != null) {
            args.setMsgId(msgId);
        }
        return SearchMessage.createIntent(context, args).putExtra("own", own);
    }

    /** A model essay's detail (ModelEssayDetailFragment, named) with the list's options (JSON under "options"). */
    public static Intent newModelEssayDetailIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.ModelEssayDetailFragment").putExtra("options", args.toJson());
    }

    /** A recitation's detail (RecitationDetailFragment, named) with the list's options (JSON under "options"). */
    public static Intent newRecitationDetailIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.RecitationDetailFragment").putExtra("options", args.toJson());
    }

    /** The titles (posts) a group's app gives its members (TitleActionFragment, named). */
    public static Intent newTitleActionIntent(Context context, String groupId, String groupNumber, String groupName,
                                              String groupType) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.TitleActionFragment");
        putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    /** The approval record of a report (ApproveRecordFragment, named). */
    public static Intent newApproveRecordIntent(Context context, String reportId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.ApproveRecordFragment").putExtra("report_id", reportId);
    }

    /** The push settings of a group's app (PushSettingFragment, named); editable or only shown. */
    public static Intent newPushSettingIntent(Context context, String groupId, String groupNumber, String groupName,
                                              String groupType, String messageType, boolean editable) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.PushSettingFragment");
        putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent.putExtra("message_type", messageType).putExtra("editable", editable);
    }

    /** The push settings of a school's app (SchoolPushSettingFragment, named). */
    public static Intent newSchoolPushSettingIntent(Context context, String groupId, String groupNumber, String groupName,
                                                    String groupType, String messageType) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.SchoolPushSettingFragment");
        putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent.putExtra("message_type", messageType);
    }

    /** The people in charge of a group's app (PrincipalFragment, named). */
    public static Intent newPrincipalIntent(Context context, String groupId, String groupNumber, String groupName,
                                            String groupType, String messageType) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.PrincipalFragment");
        putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent.putExtra("message_type", messageType);
    }

    /**
     * An assessment report of a span (AssessReportFragment, named): its title (date), the group,
     * the app's type, whether it has a history, a category, the span and its kind, and a state.
     */
    public static Intent newAssessReportIntent(Context context, String title, String groupName, String messageType,
                                               String groupNumber, String groupType, boolean hasHistory, String categoryId,
                                               String startDate, String endDate, String timeType, String state) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.AssessReportFragment")
                .putExtra("title", title)
                .putExtra("group_name", groupName)
                .putExtra("message_type", messageType)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", groupType)
                .putExtra("has_history", hasHistory)
                .putExtra("category_id", categoryId)
                .putExtra("start_date", startDate)
                .putExtra("end_date", endDate)
                .putExtra("timeType", timeType)
                .putExtra("state", state);
    }

    /** A past span of a schedule summary: the summary's table over the span (SummaryHistoryFragment, named; newHistoryListIntent's keys). */
    public static Intent newScheduleHistoryIntent(Context context, String title, String groupName, String messageType,
                                                  String groupNumber, String startDate, String endDate, boolean hasHistory) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SummaryHistoryFragment")
                .putExtra("title", title)
                .putExtra("grade_name", groupName)
                .putExtra("message_type", messageType)
                .putExtra("group_number", groupNumber)
                .putExtra("start_time", startDate)
                .putExtra("end_time", endDate)
                .putExtra("has_history", hasHistory);
    }

    /**
     * A past span of an evaluation summary (EvaluationHistoryFragment, named): its title (date),
     * the group, the app's type, whether it has a history, the kind of span, the span, the user.
     */
    public static Intent newEvaluationHistoryIntent(Context context, String title, String groupName, String messageType,
                                                    String groupNumber, String groupType, boolean hasHistory,
                                                    String timeType, String startDate, String endDate, String userId,
                                                    String state) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.EvaluationHistoryFragment")
                .putExtra("title", title)
                .putExtra("group_name", groupName)
                .putExtra("message_type", messageType)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", groupType)
                .putExtra("has_history", hasHistory)
                .putExtra("timeType", timeType)
                .putExtra("start_date", startDate)
                .putExtra("end_date", endDate)
                .putExtra("user_id", userId)
                .putExtra("state", state);
    }

    /**
     * The span of a summary item whose action is "history" (SummaryHistoryFragment, named): as
     * newHistoryListIntent, the keys SummaryFragment reads.
     */
    public static Intent newDayHistoryIntent(Context context, String title, String groupType, String gradeName,
                                             String messageType, String groupNumber, String startDate, String endDate) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SummaryHistoryFragment")
                .putExtra("title", title)
                .putExtra("group_type", groupType)
                .putExtra("grade_name", gradeName)
                .putExtra("message_type", messageType)
                .putExtra("group_number", groupNumber)
                .putExtra("start_time", startDate)
                .putExtra("end_time", endDate);
    }

    /** The approval settings of an app (fragment: the school's or the group's settings screen) for a group. */
    public static Intent newApprovalSettingIntent(Context context, String groupType, String groupNumber,
                                                  Class<? extends Fragment> fragment) {
        return createIntent(context, fragment)
                .putExtra("group_type", groupType)
                .putExtra("group_number", groupNumber);
    }

    /**
     * A past span of a summary (fragment: the history screen of the app): its title, the group, the
     * app's type, the span and whether it has a history itself.
     */
    public static Intent newHistoryListIntent(Context context, String title, String groupType, String groupName,
                                              String messageType, String groupNumber, String startDate, String endDate,
                                              boolean hasHistory, Class<? extends Fragment> fragment) {
        return createIntent(context, fragment)
                .putExtra("title", title)
                .putExtra("group_type", groupType)
                .putExtra("grade_name", groupName)
                .putExtra("message_type", messageType)
                .putExtra("group_number", groupNumber)
                .putExtra("start_time", startDate)
                .putExtra("end_time", endDate)
                .putExtra("has_history", hasHistory);
    }

    /**
     * The tab screen of an app (fragment) for a group over a span: the app's type, a category and
     * its name ("" for all).
     */
    public static Intent newTabIntent(Context context, String groupId, String startDate, String endDate,
                                      String messageType, String categoryId, String categoryName,
                                      Class<? extends Fragment> fragment) {
        return createIntent(context, fragment)
                .putExtra("group_id", groupId)
                .putExtra("start_date", startDate)
                .putExtra("end_date", endDate)
                .putExtra("message_type", messageType)
                .putExtra("category_id", categoryId)
                .putExtra("category_name", categoryName);
    }

    /** The managers of a group (GroupManagersFragment), as createManagersIntent. */
    public static Intent managersIntent(Context context, String groupId, String groupNumber, String groupName,
                                        String groupType) {
        return createManagersIntent(context, groupId, groupNumber, groupName, groupType);
    }

    /** The managers of a school (GroupManagersFragment) of one of its campuses. */
    public static Intent newManagersIntent(Context context, String groupId, String groupNumber, String groupName,
                                           String campusId) {
        return createManagersIntent(context, groupId, groupNumber, groupName, null).putExtra("campus_id", campusId);
    }

    /** The QR code of a group (GroupQrCodeFragment), as createGroupQrCodeIntent. */
    public static Intent groupQrCodeIntent(Context context, String groupNumber, Uri uri) {
        return createGroupQrCodeIntent(context, groupNumber, uri);
    }

    /** Picks a course to put in a group (CourseSelectFragment; putCourseArgs adds the group); it comes back as the result. */
    public static Intent createSelectCourseIntent(Context context) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.CourseSelectFragment");
    }

    /** The group and message type a course picker works for, and whether several may be picked. */
    public static void putCourseArgs(Intent intent, boolean multiSelect, String groupId, String groupNumber,
                                     String messageType) {
        intent.putExtra("multi_select", multiSelect);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
    }

    /**
     * Edits a field (type) of a course group (EditGroupInfoFieldFragment), as editGroupInfo; with
     * newApi the field goes through the course group request (type 2 name, 3 notice, 4 introduction).
     */
    public static Intent editCourseTextIntent(Context context, int type, String groupId, String groupNumber,
                                              boolean newApi) {
        return editGroupInfo(context, type, groupId, groupNumber).putExtra("new_api", newApi);
    }

    /** Picks a client of the CRM group, as createClientSelectIntent. */
    public static Intent createClientPickerIntent(Context context, String groupNumber, String groupName) {
        return createClientSelectIntent(context, groupNumber, groupName);
    }

    /**
     * Picks products of the CRM group for a message of messageType (crm.purchase.SelectProductFragment,
     * as newFragmentIntent); callers put the current products as JSON under "text".
     */
    public static Intent createProductPickerIntent(Context context, String groupName, String groupNumber, int mode,
                                                   String messageType, boolean selectable) {
        return newFragmentIntent(context, groupName, groupNumber, mode, null, selectable)
                .putExtra("message_type", messageType);
    }

    /**
     * The receive info (phone, area, address) of an exchange (crm.exchange.ExchangeInfoFragment): the
     * CRM group, a title, the kind (type) and the message type; callers put the current info as
     * JSON under "text" and the form comes back the same way.
     */
    public static Intent createAddressIntent(Context context, String groupName, String groupNumber, String groupId,
                                             String title, int type, String messageType, boolean editable) {
        return createIntent(context, "cn.soldalix.architecture.crm.exchange.ExchangeInfoFragment")
                .putExtra("group_name", groupName)
                .putExtra("group_number", groupNumber)
                .putExtra("group_id", groupId)
                .putExtra("title", title)
                .putExtra("type", type)
                .putExtra("message_type", messageType)
                .putExtra("editable", editable);
    }

    /**
     * The page of a group a message links to (GroupDetailFragment, as newGroupDetailIntent): its number, id and
     * name, opened from the group fromGroupNumber.
     */
    public static Intent newDetailIntent(Context context, String groupNumber, String groupId, String groupName,
                                         String fromGroupNumber) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GroupDetailFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName)
                .putExtra("parent_group_number", fromGroupNumber);
    }

    /** Picks the client of a CRM project (as createClientSelectIntent; the client comes back as JSON under "text"). */
    public static Intent crmEditClient(Context context, String groupNumber, String groupName) {
        return createClientSelectIntent(context, groupNumber, groupName);
    }

    /** The detail of message msgId of the group (ShowMessageDetailFragment), opened from a list of groupName. */
    public static Intent newDetailIntent(Context context, String groupName, String groupNumber, String msgId,
                                         String userId, String groupType) {
        return createMessageDetailIntent(context, msgId, groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("user_id", userId)
                .putExtra("group_type", groupType);
    }

    /** Adds or edits a contact of a CRM client, as createContactIntent. */
    public static Intent newContactIntent(Context context, String groupNumber, String groupName, String messageType,
                                          String groupId, String name, String contactJson, boolean editable) {
        return createContactIntent(context, groupNumber, groupName, messageType, groupId, name, contactJson, editable);
    }

    /** Picks an address on the map for a CRM client (crm.SelectAddressFragment) under the title. */
    public static Intent newAddressIntent(Context context, String title) {
        return createIntent(context, "cn.soldalix.architecture.crm.SelectAddressFragment").putExtra("title", title);
    }

    /** Picks an address for a CRM channel, as newAddressIntent. */
    public static Intent createPlaceIntent(Context context, String title) {
        return newAddressIntent(context, title);
    }

    /** Adds or edits a contact of a CRM channel (message type "1087"), as createContactIntent. */
    public static Intent createMessageIntent(Context context, String groupNumber, String groupName, String messageType,
                                             String groupId, String name, String contactJson, boolean editable) {
        return createContactIntent(context, groupNumber, groupName, messageType, groupId, name, contactJson, editable);
    }

    /** A group's page opened from another group's screen, as newDetailIntent (GroupDetailFragment). */
    public static Intent groupDetailIntent(Context context, String groupId, String groupNumber, String groupName,
                                           String fromGroupNumber) {
        return newDetailIntent(context, groupNumber, groupId, groupName, fromGroupNumber);
    }

    /**
     * The money items (budget) of a CRM project (crm.publish.MoneyItemsFragment) under the title; the
     * items so far as JSON under "text", and they come back the same way.
     */
    public static Intent moneyItemsIntent(Context context, String groupNumber, String itemsJson, String title) {
        return createIntent(context, "cn.soldalix.architecture.crm.publish.MoneyItemsFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("text", itemsJson)
                .putExtra("title", title);
    }

    /** The info page of a class or group (types "1"/"2"), as groupInfoPageIntent. */
    public static Intent createClassGroupInfoIntent(Context context, String groupNumber, String groupId, String groupName) {
        return groupInfoPageIntent(context, groupId, groupNumber, groupName, null);
    }

    /** The contact list (ContactListView) order of createClassGroupInfoIntent's arguments. */
    public static Intent buildClassInfoIntent(Context context, String groupNumber, String groupId, String groupName) {
        return createClassGroupInfoIntent(context, groupNumber, groupId, groupName);
    }

    /**
     * The contacts of a client group (type "16"): the client is the group, so its id is the client id
     * (SelectClientContactFragment, opened to look at them).
     */
    public static Intent createClientContactsIntent(Context context, String groupId, String groupNumber, String groupName) {
        return createClientContactSelectIntent(context, groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName);
    }

    public static Intent buildClientContactIntent(Context context, String groupId, String groupNumber, String groupName) {
        return createClientContactsIntent(context, groupId, groupNumber, groupName);
    }

    /** The members of a group who have not signed in yet (GroupUnSignMembersFragment). */
    public static Intent createUnSignMembersIntent(Context context, String groupNumber, String groupName, String groupType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GroupUnSignMembersFragment")
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType);
    }

    public static Intent buildUnSignMembersIntent(Context context, String groupNumber, String groupName, String groupType) {
        return createUnSignMembersIntent(context, groupNumber, groupName, groupType);
    }

    /**
     * Adds members to a group (GroupAddMembersFragment) from its parent group's members; existIds are
     * already in it. Closes with RESULT_OK once they are saved.
     */
    public static Intent createAddMembersIntent(Context context, String groupId, String groupNumber, String groupName,
                                                String groupType, ArrayList<String> existIds) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GroupAddMembersFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType)
                .putStringArrayListExtra("selected_ids_in", existIds);
    }

    public static Intent buildAddMembersIntent(Context context, String groupId, String groupNumber, String groupName,
                                               String groupType, ArrayList<String> existIds) {
        return createAddMembersIntent(context, groupId, groupNumber, groupName, groupType, existIds);
    }

    /** Adds members of the parent group (a client group's service staff) to the client group groupNumber. */
    public static Intent createAddClientMembersIntent(Context context, String parentGroupNumber, String parentGroupName,
                                                      String groupType, ArrayList<String> existIds, String groupNumber) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GroupAddMembersFragment")
                .putExtra("parent_group_number", parentGroupNumber)
                .putExtra("parent_group_name", parentGroupName)
                .putExtra("group_type", groupType)
                .putExtra("group_number", groupNumber)
                .putStringArrayListExtra("selected_ids_in", existIds);
    }

    public static Intent buildAddClientMembersIntent(Context context, String parentGroupNumber, String parentGroupName,
                                                     String groupType, ArrayList<String> existIds, String groupNumber) {
        return createAddClientMembersIntent(context, parentGroupNumber, parentGroupName, groupType, existIds, groupNumber);
    }

    /** Creates a class (the first-commit AddClassGroup screen, opened by name). */
    public static Intent buildAddClassGroupIntent(Context context) {
        return new Intent().setClassName(context, "cn.soldalix.groups.ui.AddClassGroup");
    }

    /** The graduated classes of the school schoolId (GroupGraduateListFragment). */
    public static Intent buildGraduateIntent(Context context, String schoolId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.GroupGraduateListFragment")
                .putExtra("school_id", schoolId);
    }

    /** A group's info page (OfflineGroupInfoFragment), as groupInfoPageIntent. */
    public static Intent createGroupInfoIntentByType(Context context, String groupId, String groupNumber,
                                                     String groupType) {
        return groupInfoPageIntent(context, groupId, groupNumber, null, groupType);
    }

    /** A group's info page, as createGroupInfoIntentByType without a type. */
    public static Intent createGroupInfoIntent(Context context, String groupId, String groupNumber) {
        return createGroupInfoIntentByType(context, groupId, groupNumber, null);
    }

    /** A client group's info: the CRM client it stands for (architecture.crm.CRMClientInfoFragment). */
    public static Intent createClientGroupInfoIntent(Context context, String groupId, String groupNumber) {
        // with the number of the client's CRM group (its parent), where its contacts and channels are kept
        cn.soldalix.groups.logic.content.ContentHelper.ContentRecord client = groupNumber == null ? null
                : cn.soldalix.groups.logic.content.ContentHelper.ContentRecord.query(context, groupNumber);
        return createIntent(context, "cn.soldalix.architecture.crm.CRMClientInfoFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("parent_group_number", client == null || client.getParentId() == null ? null
                        : cn.soldalix.groups.logic.content.ContentHelper.ContentRecord.queryGroupNumber(context, client.getParentId()));
    }

    /**
     * Picks one member of the group of the identity identityType ("teacher" or "2": teachers,
     * "student" or "4": students; another value: that user type) in GroupMembers' picker; the
     * member comes back as one GroupRelationInfo's JSON under "text".
     */
    public static Intent getSelectIdentityIntent(Context context, String groupNumber, String identityType) {
        String userType = "teacher".equals(identityType) ? "2" : ("student".equals(identityType) ? "4" : identityType);
        ArrayList<String> userTypes = new ArrayList<>();
        userTypes.add(userType);
        return GroupMembers.getSelectIntent(context, null, groupNumber, null, false, null, null, null, userTypes);
    }

    /**
     * Picks categories of type (CategoryListFragment under titleRes; several when multiSelect),
     * those of selectedIds checked; the pick comes back as a JSON list under "json_string".
     */
    public static Intent getSelectCategoryIntent(Context context, ArrayList<String> selectedIds, String groupNumber,
                                                 boolean multiSelect, int titleRes, String type) {
        return cn.soldalix.groups.ui.fragment.CategoryListFragment.createIntent(context, type, multiSelect ? 1 : 0,
                context.getString(titleRes), selectedIds).putExtra("group_number", groupNumber);
    }

    // Group and school info pages (GroupInfoLayout, SchoolInfoLayout). Screens the tree does not hold yet
    // are named, not linked.

    /** Asks for the group to be authenticated under a campus, as groupAuth (type 0 a class, 1 the other groups). */
    public static Intent selectCampusIntent(Context context, String groupId, String groupNumber, String groupName,
                                            int type) {
        return groupAuth(context, groupId, groupNumber, groupName, type);
    }

    /** The info page of a campus, the school group (SchoolInfoFragment, named, as createSchoolInfoIntent): its id and name. */
    public static Intent campusInfoIntent(Context context, String campusId, String campusName) {
        return createSchoolInfoIntent(context, campusId, campusName)
                .putExtra("campus_id", campusId)
                .putExtra("campus_name", campusName);
    }

    /** The words of a group's teacher or head, as sendWord. */
    public static Intent sendWordIntent(Context context, String groupId, String groupNumber, String groupName) {
        return sendWord(context, groupId, groupNumber, groupName);
    }

    /** A group's settings, as groupSettings. */
    public static Intent groupSettingIntent(Context context, String groupId, String groupNumber, String groupName,
                                            String groupType) {
        return groupSettings(context, groupId, groupNumber, groupName, groupType);
    }

    /** A school's settings, as groupSettings (the school's type last). */
    public static Intent newGroupSettingIntent(Context context, String groupId, String groupNumber, String groupName,
                                               String groupType) {
        return groupSettings(context, groupId, groupNumber, groupName, groupType);
    }

    /**
     * Picks the tag (a chapter of its course) of a course group: CourseCategoryCountFragment (named), which
     * "course_updata_tag" turns into a picker; callers put title, course_updata_tag, group_number, group_id,
     * text and is_manager; the chapter picked comes back as JSON under "text".
     */
    public static Intent courseTagIntent(Context context) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.CourseCategoryCountFragment");
    }

    /**
     * The messages of a course group by its columns (CourseColumnFragment, named): the group, a title,
     * the column shown first (empty: all) and whether the columns may be edited.
     */
    public static Intent courseColumnIntent(Context context, String groupId, String groupNumber, String title,
                                            String categoryId, boolean editable) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.CourseColumnFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("title", title)
                .putExtra("category_id", categoryId)
                .putExtra("editable", editable);
    }

    /**
     * Edits the columns of a course group (CourseCategoryEditFragment, named); callers put the columns
     * as CategoryResp JSON under "text", group_number, group_id and course_section_edit.
     */
    public static Intent courseCategoryIntent(Context context) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.CourseCategoryEditFragment");
    }

    /** The campuses of school schoolId (CampusSettingFragment) under the title. */
    public static Intent newCampusSettingIntent(Context context, String schoolId, String title) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.CampusSettingFragment")
                .putExtra("school_id", schoolId)
                .putExtra("title", title);
    }

    /** The addresses of a school (its m_school_address settings; SchoolAddressFragment, named). */
    public static Intent newSchoolAddressIntent(Context context, String groupNumber) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SchoolAddressFragment")
                .putExtra("group_number", groupNumber);
    }

    /** Picks the organisation a school belongs to (SelectBelongFragment, named). */
    public static Intent newSelectBelongIntent(Context context, String groupId, String groupNumber, String groupName) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.SelectBelongFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName);
    }

    /** The organisation a school belongs to (SchoolInfoFragment, named, as createSchoolInfoIntent): its id and name. */
    public static Intent newBelongInfoIntent(Context context, String schoolId, String schoolName) {
        return createSchoolInfoIntent(context, schoolId, schoolName)
                .putExtra("school_id", schoolId)
                .putExtra("school_name", schoolName);
    }

    // A group's home page (GroupBaseInfoFragment): its panel entries and apps. Screens the tree does
    // not hold yet are named, not linked.

    /** An app of a group (GroupAppFragment, named): the app, its type and the group. */
    public static Intent createAppIntent(Context context, String appId, String groupName, String groupId,
                                         String messageType, String groupNumber, String groupType) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.GroupAppFragment")
                .putExtra("app_id", appId)
                .putExtra("message_type", messageType);
        putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    /** An app that opens on a page of its own (1203, 1306), as createAppIntent marked "special". */
    public static Intent createSpecialAppIntent(Context context, String appId, String groupName, String groupId,
                                                String messageType, String groupNumber, String groupType) {
        return createAppIntent(context, appId, groupName, groupId, messageType, groupNumber, groupType)
                .putExtra("special", true);
    }

    /** An app opened by a manager of the group (1123), as createAppIntent with "is_manager". */
    public static Intent createAdminAppIntent(Context context, String appId, String groupName, String groupId,
                                              String messageType, String groupNumber, String groupType) {
        return createAppIntent(context, appId, groupName, groupId, messageType, groupNumber, groupType)
                .putExtra("is_manager", true);
    }

    /** An app only managers open (1056), as createAppIntent with "is_manager". */
    public static Intent createManagerAppIntent(Context context, String appId, String groupNumber, String groupName) {
        return createAppIntent(context, appId, groupName, null, null, groupNumber, null)
                .putExtra("is_manager", true);
    }

    /**
     * The vitality indices of a group: the statistics report GroupBaseInfoFragment's entry checks for, as a
     * web page (ViewWebPage): a subject group's (12, 13, 14) merged summary, else the report of the group's
     * school (with the group's number unless it is the school, type 5); the app and the group go with it.
     */
    public static Intent createVitalityIntent(Context context, String appId, String groupName, String groupId,
                                              String messageType, String groupNumber, String groupType) {
        String path;
        if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
            path = cn.soldalix.groups.logic.web.WebUrls.format("/rest/subjectmerge/query/data/summary/%1$s", groupNumber);
        } else {
            String userId = cn.soldalix.groups.logic.UserInfo.getInstance().getUserId();
            cn.soldalix.groups.logic.content.ContentHelper.ContentRecord info =
                    cn.soldalix.groups.logic.content.ContentHelper.ContentRecord.query(context,
                            cn.soldalix.groups.logic.content.ContentUris2.AppType.CONTENT_URI, groupNumber, userId);
            if (info == null) {
                info = cn.soldalix.groups.logic.content.ContentHelper.ContentRecord.query(context,
                        cn.soldalix.groups.logic.content.ContentUris2.AppType.ONLINE_CONTENT_URI, groupNumber, userId);
            }
            path = cn.soldalix.groups.logic.web.WebUrls.format("/rest/statistics/report/%1$s",
                    info == null ? null : info.getSchoolId());
            if (!"5".equals(groupType)) {
                path += "?groupId=" + groupNumber;
            }
        }
        Intent intent = cn.soldalix.groups.ui.ViewWebPage.newIntent(context,
                context.getString(cn.soldalix.groups.R.string.vitality_indices), path)
                .putExtra("app_id", appId)
                .putExtra("message_type", messageType);
        putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    /** The user's own messages in the group (createHonorRecordIntent), with the avatar. */
    public static Intent createMyMessagesIntent(Context context, String userId, String groupNumber, String groupId,
                                                String groupName, String name, String avatar, String groupType) {
        BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType,
                groupName);
        return createHonorRecordIntent(context, args, userId, name).putExtra("avatar", avatar);
    }

    /** The topics of a group (GroupTopicFragment, named). */
    public static Intent createTopicIntent(Context context, String groupId, String groupNumber, String groupName,
                                           String groupType) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.GroupTopicFragment");
        putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    /** The pictures of a group: its album, as albumIntent of every kind. */
    public static Intent createImagesIntent(Context context, String groupId, String groupNumber, String groupName,
                                            String groupType) {
        return albumIntent(context, groupId, groupNumber, groupName, groupType, null);
    }

    /** The info of a subject group (12, 13, 14, 20): the group info page, as groupInfoPageIntent. */
    public static Intent createSubjectGroupInfoIntent(Context context, String groupId, String groupNumber,
                                                      String groupType) {
        return groupInfoPageIntent(context, groupId, groupNumber, null, groupType);
    }

    /**
     * A group's info page (OfflineGroupInfoFragment, named: a class's, a work group's, a personal group's ...):
     * it starts from the group as GroupInfo JSON under "json" (id, number, name, type) and asks for it afresh.
     */
    private static Intent groupInfoPageIntent(Context context, String groupId, String groupNumber, String groupName,
                                              String groupType) {
        cn.soldalix.groups.logic.transport.data.GroupInfo info = new cn.soldalix.groups.logic.transport.data.GroupInfo();
        try {
            info.setId(groupId == null ? null : Long.valueOf(groupId));
        } catch (NumberFormatException e) {
            info.setId(null);
        }
        info.setGroupId(groupNumber);
        info.setName(groupName);
        info.setType(groupType);
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.OfflineGroupInfoFragment")
                .putExtra("json", info.toJson());
        putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    /** The card of a client group (type 16): the CRM client it stands for, as createClientGroupInfoIntent. */
    public static Intent createGroupCardIntent(Context context, String groupId, String groupNumber) {
        return createClientGroupInfoIntent(context, groupId, groupNumber);
    }

    /** The contacts of a client group, as createClientContactsIntent. */
    public static Intent createClientContactIntent(Context context, String groupId, String groupNumber, String groupName) {
        return createClientContactsIntent(context, groupId, groupNumber, groupName);
    }

    /** The class a group stands for, as createClassGroupInfoIntent. */
    public static Intent createClassGroupIntent(Context context, String groupNumber, String groupId, String groupName) {
        return createClassGroupInfoIntent(context, groupNumber, groupId, groupName);
    }

    /** The evaluations of the user in a class (EvaluateFragment, named, as evaluateIntent). */
    public static Intent createEvaluateIntent(Context context, String userId, String name, String groupId,
                                              String groupNumber, String groupName) {
        return evaluateIntent(context, userId, null, groupId)
                .putExtra("name", name)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName);
    }

    /** The ratings of a class (ClassRatingFragment, named). */
    public static Intent createClassRatingIntent(Context context, String groupId, String groupNumber) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.ClassRatingFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber);
    }

    /** The apps a group can add (AppCenterFragment, named). */
    public static Intent createAppCenterIntent(Context context, String groupId, String groupNumber, String groupName,
                                               String groupType) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.AppCenterFragment");
        putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    /** The apps a school can add, as createAppCenterIntent for the school. */
    public static Intent createSchoolAppCenterIntent(Context context, String groupId, String groupNumber,
                                                     String groupType, String groupName) {
        return createAppCenterIntent(context, groupId, groupNumber, groupName, groupType).putExtra("is_school", true);
    }

    /** The apps of a group (GroupAppListFragment, named; app 1011 and 1078). */
    public static Intent createAppListIntent(Context context, String groupId, String groupNumber, String groupName,
                                             String groupType) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.GroupAppListFragment");
        putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    /** The apps of a group (app 1011), as createAppListIntent. */
    public static Intent createGroupAppIntent(Context context, String groupId, String groupNumber, String groupType,
                                              String groupName) {
        return createAppListIntent(context, groupId, groupNumber, groupName, groupType);
    }

    /** The detail of an app of a group (AppDetailFragment, named). */
    public static Intent createAppDetailIntent(Context context, String groupId, String groupNumber, String groupName,
                                               String appId) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.AppDetailFragment")
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("app_id", appId);
    }

    /** The messages of the type an app links to (1165 lists 1157) in the group (SearchMessage, search type 2). */
    public static Intent createLinkedTypeIntent(Context context, String groupId, String groupNumber, String groupName,
                                                String groupType, String messageType) {
        BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType,
                groupName);
        args.setSearchType(2);
        args.setMessageType(messageType);
        return SearchMessage.newIntent(context, args);
    }

    /** The messages of the type an app links to (1173 lists 1132), laid out as a table (SearchMessage's table form). */
    public static Intent createLinkedTypeGalleryIntent(Context context, String groupId, String groupNumber,
                                                       String groupName, String groupType, String messageType) {
        BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType,
                groupName);
        args.setSearchType(2);
        args.setMessageType(messageType);
        return SearchMessage.newTableIntent(context, args);
    }

    /** The conversation of an app in the group (app 1001): the group's conversation (Chat). */
    public static Intent createAppChatIntent(Context context, String groupId, String groupNumber, String groupName,
                                             String groupType, String appKey) {
        return Chat.createIntent(context, groupNumber, groupType, groupName).putExtra("group_id", groupId);
    }

    /** The settings of an app in the group (1047, 1072; AppSettingFragment, named). */
    public static Intent createAppSettingsIntent(Context context, String groupId, String groupNumber, String groupName,
                                                 String groupType, String appKey) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.AppSettingFragment")
                .putExtra("message_type", appKey);
        putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    /** Turns an app of the group on or off (1106 outside schools; AppSwitchFragment, named). */
    public static Intent createAppSwitchIntent(Context context, String groupId, String groupNumber, String groupName,
                                               String groupType, String appKey, String appId) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.AppSwitchFragment")
                .putExtra("message_type", appKey)
                .putExtra("app_id", appId);
        putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    /** The messages between the user and one member that args name, as newHistoryIntent. */
    public static Intent createChatHistoryIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return newHistoryIntent(context, args);
    }

    /** The info of a personal group (type 22): the group info page, as groupInfoPageIntent. */
    public static Intent createVShowInfoIntent(Context context, String groupId, String groupNumber, String groupName,
                                               String groupType) {
        return groupInfoPageIntent(context, groupId, groupNumber, groupName, groupType);
    }

    /** The reply of a message, as createMessageDetailIntent with the group and the title. */
    public static Intent createReplyDetailIntent(Context context, String groupId, String groupNumber, String groupName,
                                                 String groupType, String msgId, String title) {
        Intent intent = createMessageDetailIntent(context, msgId, groupNumber).putExtra("title", title);
        putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    /**
     * A photo shown in class to doodle on together (VcPhotoFragment, named): the class's painter data
     * (DoodleData JSON), the class's users (RollCallInfo JSON list), the picture and its Media JSON, and
     * the user's role in the class ("1" the creator).
     */
    public static Intent createVcPhotoIntent(Context context, String vcData, String users, String imageUrl,
                                             String mediaJson, String role) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.VcPhotoFragment")
                .putExtra("text", vcData)
                .putExtra("users", users)
                .putExtra("image_url", imageUrl)
                .putExtra("media", mediaJson)
                .putExtra("role", role);
        prepareIntent(intent);
        return intent;
    }

    /**
     * A screen pushed to chosen students in class (VcPushScreenFragment, named): the push's painter data
     * (DoodleData JSON), the students (RollCallInfo JSON list), its extra, "1" when the user created the
     * class, and whether it fills the screen.
     */
    public static Intent createVcPushScreenIntent(Context context, String pushData, String users, String extra,
                                                  String isCreator, boolean fullScreen) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.VcPushScreenFragment")
                .putExtra("text", pushData)
                .putExtra("users", users)
                .putExtra("extra", extra)
                .putExtra("is_creator", isCreator);
        prepareIntent(intent);
        if (fullScreen) {
            setFullScreen(intent);
        }
        return intent;
    }

    // A member's card (PersonCardHeaderView).

    /**
     * The courses a teacher gives in the class (TeacherCourseFragment, named) under the title: those of
     * courseIds are checked; the member row, the person and the row's types go with them.
     */
    public static Intent newTeacherCourseIntent(Context context, ArrayList<String> courseIds, String groupNumber,
                                                String title, String memberId, String personId, String memberType,
                                                String groupType) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.TeacherCourseFragment")
                .putStringArrayListExtra("selected_ids", courseIds)
                .putExtra("group_number", groupNumber)
                .putExtra("title", title)
                .putExtra("member_id", memberId)
                .putExtra("person_id", personId)
                .putExtra("member_type", memberType)
                .putExtra("group_type", groupType);
    }

    /** The scores of each subject of a member, as createScoreQueryIntent (path: the score request's template). */
    public static Intent newCourseScoreIntent(Context context, String groupNumber, String title, String path) {
        return createScoreQueryIntent(context, groupNumber, title, path);
    }

    /** The medals of a member (MedalFragment, named): the person, the name and the group. */
    public static Intent newMedalIntent(Context context, String personId, String name, String groupNumber) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.MedalFragment")
                .putExtra("person_id", personId)
                .putExtra("name", name)
                .putExtra("group_number", groupNumber);
    }

    /** A reading assignment (type 1069) of a course's resources: its reading (ReadTaskDetailFragment) under the title. */
    public static Intent createReadingAssignmentIntent(Context context, String readingId, String groupNumber, String title) {
        return createRecordDetailIntent(context, null, groupNumber, null, null, readingId, title);
    }

    /** A dictation (type 1208) of a course's resources (DictationDetailFragment): the course's name, the dictation's content. */
    public static Intent createDictationIntent(Context context, String courseName, String content) {
        return createIntent(context, "cn.soldalix.groups.ui.fragment.DictationDetailFragment")
                .putExtra("title", courseName)
                .putExtra("text", content);
    }

    /** An app (messageType) of a group opened from its query page, under title (GroupAppFragment, named). */
    public static Intent newGroupAppIntent(Context context, String groupId, String groupNumber, String groupName,
                                           String groupType, String title, String messageType) {
        Intent intent = createIntent(context, "cn.soldalix.groups.ui.fragment.GroupAppFragment")
                .putExtra("message_type", messageType)
                .putExtra("title", title);
        putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    /**
     * The history messages of one summary item (key, search type 9, as ChannelInfoFragment opens them) of the app
     * messageType in the group: name is the title, value the item's target.
     */
    public static Intent newHistoryIntent(Context context, String key, String groupType, String groupName,
                                          String messageType, String groupNumber, String name, String value) {
        BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(null, groupNumber, groupType,
                groupName);
        args.setSearchType(9);
        args.setKey(key);
        args.setMessageType(messageType);
        args.setTargetId(value);
        args.setTitle(name);
        return newHistoryIntent(context, args);
    }

    /** The page clazz of one item (name, value) of the app messageType in the group. */
    public static Intent newFragmentIntent(Context context, String groupNumber, String name, String value,
                                           String messageType, String groupId, String groupType,
                                           Class<? extends Fragment> clazz) {
        return createIntent(context, clazz)
                .putExtra("group_number", groupNumber)
                .putExtra("name", name)
                .putExtra("value", value)
                .putExtra("message_type", messageType)
                .putExtra("group_id", groupId)
                .putExtra("group_type", groupType);
    }

    /** The statistics of the app messageType in the group, opened alone (CommonTableFragment, named). */
    public static Intent newReportTableIntent(Context context, String messageType, String groupNumber, String groupType,
                                              String groupId, String groupName, String title) {
        return createIntent(context, "cn.soldalix.architecture.reports.CommonTableFragment")
                .putExtra("type", messageType)
                .putExtra("group_number", groupNumber)
                .putExtra("standalone", true)
                .putExtra("group_type", groupType)
                .putExtra("group_id", groupId)
                .putExtra("title", title)
                .putExtra("group_name", groupName);
    }
}
