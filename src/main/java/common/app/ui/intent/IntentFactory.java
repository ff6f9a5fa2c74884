package common.app.ui.intent;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.fragment.CategoryListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Intents of the shared pickers.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    /**
     * Picks categories of type (CategoryListFragment; selectMode 0 picks one, 1 several), with
     * those of selected already checked; the pick comes back as a JSON list under "json_string".
     * The group number goes along under "group_number".
     */
    public static Intent createSelectIntent(Context context, String type, String groupNumber, int selectMode,
                                            String title, List<CategoryResp.Category> selected) {
        ArrayList<String> ids = null;
        if (selected != null && !selected.isEmpty()) {
            ids = new ArrayList<>(selected.size());
            for (CategoryResp.Category category : selected) {
                if (category != null && category.getId() != null) {
                    ids.add(String.valueOf(category.getId()));
                }
            }
        }
        Intent intent = CategoryListFragment.createIntent(context, type, selectMode, title, ids);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }
}
