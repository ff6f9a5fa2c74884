/*
 * Builds the intents that open a group's members, either as a plain list or as a picker, and
 * chooses which fragment to show. The picker builders set a private flag. createFragment reads
 * that flag and loads SelectGroupMembersFragment or GroupMembersFragment by class name. The many
 * static setters only write extras into an intent that one of the builders has made, so they must
 * be called after it. Later calls replace earlier values, except setShowSelf, which adds to the
 * "filter_ids" list.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The members of a group. Opened as a list (GroupMembersFragment) or as a picker
 * (SelectGroupMembersFragment), which returns the picked member(s) as JSON under "text"
 * (one GroupRelationInfo for a single pick, a list for a multiple pick) and "select_all".
 * The picker's extras are the ones SelectGroupMembersFragment reads.
 */
public class GroupMembers extends MGBaseFragmentActivity {

    /** Set by the picker builders: the activity hosts SelectGroupMembersFragment. */
    private static final String EXTRA_PICKER = "members_picker";

    /** The member list of the group. */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName,
                                      String groupType) {
        // No picker flag is set, so createFragment shows the plain member list.
        Intent intent = new Intent(context, GroupMembers.class);
        NormalActivity.putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName,
                                   String groupType) {
        return createIntent(context, groupId, groupNumber, groupName, groupType);
    }

    /**
     * A picker of the group's members: selectedIds start checked, filterIds (user ids) are left out.
     */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName,
                                      boolean multiSelect, Collection<?> selectedIds, Collection<?> filterIds) {
        Intent intent = new Intent(context, GroupMembers.class);
        // Without this flag createFragment would show the plain list even though the picker extras
        // are present.
        intent.putExtra(EXTRA_PICKER, true);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("multi_select", multiSelect);
        // A null collection leaves the extra out rather than storing an empty list.
        if (selectedIds != null) {
            intent.putStringArrayListExtra("selected_ids_in", toStrings(selectedIds));
        }
        if (filterIds != null) {
            intent.putStringArrayListExtra("filter_ids", toStrings(filterIds));
        }
        return intent;
    }

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName,
                                   boolean multiSelect, Collection<?> selectedIds, Collection<?> filterIds) {
        return createIntent(context, groupId, groupNumber, groupName, multiSelect, selectedIds, filterIds);
    }

    /**
     * This builder and the ones below it, up to newIntentForMember, pass their arguments to the
     * picker createIntent unchanged.
     */
    public static Intent newSelectIntent(Context context, String groupId, String groupNumber, String groupName,
                                         boolean multiSelect, Collection<?> selectedIds, Collection<?> filterIds) {
        return createIntent(context, groupId, groupNumber, groupName, multiSelect, selectedIds, filterIds);
    }

    public static Intent createSelectIntent(Context context, String groupId, String groupNumber, String groupName,
                                            boolean multiSelect, Collection<?> selectedIds, Collection<?> filterIds) {
        return createIntent(context, groupId, groupNumber, groupName, multiSelect, selectedIds, filterIds);
    }

    public static Intent createPickerIntent(Context context, String groupId, String groupNumber, String groupName,
                                            boolean multiSelect, Collection<?> selectedIds, Collection<?> filterIds) {
        return createIntent(context, groupId, groupNumber, groupName, multiSelect, selectedIds, filterIds);
    }

    public static Intent selectMembersIntent(Context context, String groupId, String groupNumber, String groupName,
                                             boolean multiSelect, Collection<?> selectedIds, Collection<?> filterIds) {
        return createIntent(context, groupId, groupNumber, groupName, multiSelect, selectedIds, filterIds);
    }

    public static Intent newSelectMembersIntent(Context context, String groupId, String groupNumber, String groupName,
                                                boolean multiSelect, Collection<?> selectedIds, Collection<?> filterIds) {
        return createIntent(context, groupId, groupNumber, groupName, multiSelect, selectedIds, filterIds);
    }

    public static Intent newIntentForMember(Context context, String groupId, String groupNumber, String groupName,
                                            boolean multiSelect, Collection<?> selectedIds, Collection<?> filterIds) {
        return createIntent(context, groupId, groupNumber, groupName, multiSelect, selectedIds, filterIds);
    }

    /** A picker that also knows the group's type and shows only the given user types (null: all). */
    public static Intent getSelectIntent(Context context, String groupId, String groupNumber, String groupName,
                                         boolean multiSelect, Collection<?> selectedIds, Collection<?> filterIds,
                                         String groupType, Collection<?> userTypes) {
        Intent intent = createIntent(context, groupId, groupNumber, groupName, multiSelect, selectedIds, filterIds);
        // The key is written even when groupType is null.
        intent.putExtra("group_type", groupType);
        if (userTypes != null) {
            intent.putStringArrayListExtra("show_user_types", toStrings(userTypes));
        }
        return intent;
    }

    /** A picker of the members who hold the post postId (the picker's "category_id"). */
    public static Intent newPostMembersIntent(Context context, String groupNumber, String postId, boolean multiSelect) {
        // Only the group number is given. The group id and name are stored as null, and no ids
        // start checked or are left out.
        Intent intent = createIntent(context, null, groupNumber, null, multiSelect, null, null);
        intent.putExtra("category_id", postId);
        return intent;
    }

    /** Which members the picker lists (SelectGroupMembersFragment's selectType). */
    public static void setSelectType(Intent intent, int selectType) {
        // A later call replaces the value, so the last setter called wins.
        intent.putExtra("select_type", selectType);
    }

    /**
     * setSelectMode, setMode, setType, setMemberType and setScope all write "select_type". Only
     * putSelectMode writes the separate "select_mode" key.
     */
    public static void setSelectMode(Intent intent, int selectType) {
        setSelectType(intent, selectType);
    }

    /** The picker's mode, apart from the members it lists (its one caller sets select_type itself; nothing reads it). */
    public static void putSelectMode(Intent intent, int selectType) {
        intent.putExtra("select_mode", selectType);
    }

    public static void setMode(Intent intent, int selectType) {
        setSelectType(intent, selectType);
    }

    public static void setType(Intent intent, int selectType) {
        setSelectType(intent, selectType);
    }

    public static void setMemberType(Intent intent, int selectType) {
        setSelectType(intent, selectType);
    }

    public static void setScope(Intent intent, int selectType) {
        setSelectType(intent, selectType);
    }

    /**
     * This overrides the "multi_select" value that the picker builder wrote.
     */
    public static void setMultiSelect(Intent intent, boolean multiSelect) {
        intent.putExtra("multi_select", multiSelect);
    }

    public static void putMultiSelect(Intent intent, boolean multiSelect) {
        setMultiSelect(intent, multiSelect);
    }

    public static void setMultiChoice(Intent intent, boolean multiSelect) {
        setMultiSelect(intent, multiSelect);
    }

    /** The picker opens with everyone selected. */
    public static void setSelectAll(Intent intent, boolean selectAll) {
        intent.putExtra("select_all", selectAll);
    }

    /** Whether the picker offers "select all". */
    public static void setShowSelectAll(Intent intent, boolean show) {
        intent.putExtra("show_select_all", show);
    }

    public static void setSelectAllEnabled(Intent intent, boolean show) {
        setShowSelectAll(intent, show);
    }

    public static void setTitle(Intent intent, String title) {
        intent.putExtra("title", title);
    }

    public static void setTitleText(Intent intent, String title) {
        setTitle(intent, title);
    }

    /** At most max members; picking more shows errorRes formatted with max. */
    public static void setMaxCount(Intent intent, int max, int errorRes) {
        // Both keys are written together, so the limit and its message stay matched.
        intent.putExtra("max_count", max);
        intent.putExtra("max_count_error_msg", errorRes);
    }

    public static void setMaxSelectCount(Intent intent, int max, int errorRes) {
        setMaxCount(intent, max, errorRes);
    }

    public static void setMaxSelect(Intent intent, int max) {
        // Only the limit is written. A message set earlier by setMaxCount is kept.
        intent.putExtra("max_count", max);
    }

    /** A multiple pick may come back empty. */
    public static void setAllowEmpty(Intent intent, boolean allowEmpty) {
        intent.putExtra("allowEmpty", allowEmpty);
    }

    /** Without the current user: the user's id joins the ids left out. */
    public static void setShowSelf(Intent intent, boolean showSelf) {
        // true returns without touching the intent, so it does not undo an earlier call with
        // false.
        if (showSelf) {
            return;
        }
        // The list the picker builder wrote is extended rather than replaced.
        ArrayList<String> filter = intent.getStringArrayListExtra("filter_ids");
        if (filter == null) {
            filter = new ArrayList<>();
        }
        String self = UserInfo.get().getUserId();
        // With "filter_ids" ["7"] and user id "9" the list becomes ["7","9"]. A second call adds
        // nothing more.
        if (self != null && !filter.contains(self)) {
            filter.add(self);
        }
        // The list is written back even when the user id is null, so "filter_ids" is then present,
        // possibly as an empty list.
        intent.putStringArrayListExtra("filter_ids", filter);
    }

    public static void setIncludeSelf(Intent intent, boolean includeSelf) {
        // Same meaning as setShowSelf: false leaves the current user out.
        setShowSelf(intent, includeSelf);
    }

    /** The member list opens on the grid (1) or the list (0) (GroupMembersFragment's "default_show"). */
    public static void setListMode(Intent intent, int mode) {
        intent.putExtra("default_show", mode);
    }

    public static void setShowSearch(Intent intent, boolean show) {
        intent.putExtra("show_search", show);
    }

    public static void setSelectCount(Intent intent, int count) {
        intent.putExtra("select_count", count);
    }

    /**
     * Each id is turned into text with String.valueOf and null ids are dropped. For example, Long
     * ids 12, null and 34 give ["12","34"].
     */
    private static ArrayList<String> toStrings(Collection<?> ids) {
        ArrayList<String> out = new ArrayList<>();
        for (Object id : ids) {
            if (id != null) {
                out.add(String.valueOf(id));
            }
        }
        return out;
    }

    @Override
    protected boolean hasRequiredExtras() {
        // hasExtra is also true for a key stored with a null value, so a picker intent passes even
        // when its group number is null.
        return getIntent().hasExtra("group_number");
    }

    @Override
    protected Fragment createFragment() {
        // A missing flag reads as false and gives the plain member list.
        if (getIntent().getBooleanExtra(EXTRA_PICKER, false)) {
            return createNamedFragment("cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment");
        }
        return createNamedFragment("cn.soldalix.groups.ui.fragment.GroupMembersFragment");
    }

    /** The fragment named fragmentClassName (named, not linked: the screen does not build on it). */
    private Fragment createNamedFragment(String fragmentClassName) {
        try {
            // asSubclass throws ClassCastException if the named class is not a Fragment. A missing
            // class is rethrown as IllegalArgumentException.
            return MGBaseFragmentActivity.instantiateFragment(
                    Class.forName(fragmentClassName).asSubclass(Fragment.class), getIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No fragment " + fragmentClassName, e);
        }
    }
}
