/*
 * Opens a group's notices screen: newIntent stores the group's id, number, name and type as
 * extras, and createFragment loads the notices fragment by class name and passes it the launching
 * intent.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * The notices of a group (ui.fragment.NotifyListFragment, named, not linked): the group's id,
 * number, name and type.
 */
public class NotifyList extends MGBaseFragmentActivity {

    /**
     * Loaded by reflection, so renaming or moving that class fails only at runtime.
     */
    private static final String NOTIFY_FRAGMENT = "cn.soldalix.groups.ui.fragment.NotifyListFragment";

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName,
                                   String groupType) {
        return new Intent(context, NotifyList.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType);
    }

    @Override
    protected Fragment createFragment() {
        try {
            // asSubclass throws ClassCastException if the named class is not a Fragment.
            return MGBaseFragmentActivity.newFragment(Class.forName(NOTIFY_FRAGMENT).asSubclass(Fragment.class),
                    getIntent());
        } catch (ClassNotFoundException e) {
            // Wrapped as unchecked because this override does not declare checked exceptions.
            throw new IllegalStateException("No fragment " + NOTIFY_FRAGMENT, e);
        }
    }
}
