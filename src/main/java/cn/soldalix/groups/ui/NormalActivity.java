package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;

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
}
