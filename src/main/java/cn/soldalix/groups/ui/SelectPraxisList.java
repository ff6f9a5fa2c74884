package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * Picks questions of a chapter (ui.fragment.SelectPraxisListFragment, named, not linked): the
 * chapter, the group, the questions already picked, and the kind of chapter (setCategoryType).
 */
public class SelectPraxisList extends MGBaseFragmentActivity {

    private static final String PRAXIS_FRAGMENT = "cn.soldalix.groups.ui.fragment.SelectPraxisListFragment";

    public static Intent createIntent(Context context, String chapterId, String chapterName, String groupNumber,
                                      ArrayList<String> selectedIds) {
        Intent intent = new Intent(context, SelectPraxisList.class)
                .putExtra("chapter_id", chapterId)
                .putExtra("chapter_name", chapterName)
                .putExtra("group_number", groupNumber);
        if (selectedIds != null) {
            intent.putStringArrayListExtra("selected_ids_in", selectedIds);
        }
        return intent;
    }

    /** The kind (category type) of the chapter the questions come from. */
    public static void setCategoryType(Intent intent, String categoryType) {
        intent.putExtra("type", categoryType);
    }

    @Override
    protected Fragment createFragment() {
        try {
            return MGBaseFragmentActivity.newFragment(Class.forName(PRAXIS_FRAGMENT).asSubclass(Fragment.class),
                    getIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No fragment " + PRAXIS_FRAGMENT, e);
        }
    }
}
