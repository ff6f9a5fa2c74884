package cn.soldalix.hardware.terminal.vlocker;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.fragment.CategoryListFragment;

/**
 * Picks equipment for a locker cell: the category picker (CategoryListFragment) over the
 * categories of the equipment type. The pick comes back as a JSON list of categories under
 * "json_string"; the group number goes along under "group_number".
 */
public final class EquipmentPicker {

    private EquipmentPicker() {
    }

    /** type: the equipment categories' type; selectMode: 0 picks one; title: the screen's title. */
    public static Intent newIntent(Context context, String type, String groupNumber, int selectMode, String title) {
        Intent intent = CategoryListFragment.newIntent(context, type, selectMode, title, null);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }
}
