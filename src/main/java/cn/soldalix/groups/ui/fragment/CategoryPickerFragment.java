package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.utils.FragmentName;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks categories of one type starting from the categories already picked (a CategoryListFragment
 * given the picks themselves); the pick comes back as a JSON list under "json_string".
 */
@FragmentName("CategoryPickerFragment")
public class CategoryPickerFragment extends CategoryListFragment {

    /** selectMode 0 picks one, 1 several; picked: the categories already picked (may be null). */
    public static Intent createIntent(Context context, String type, int selectMode, String title,
                                      List<CategoryResp.Category> picked) {
        ArrayList<String> ids = null;
        if (picked != null) {
            ids = new ArrayList<>();
            for (CategoryResp.Category category : picked) {
                if (category != null && category.getId() != null) {
                    ids.add(String.valueOf(category.getId()));
                }
            }
        }
        return createIntent(context, CategoryPickerFragment.class, type, selectMode, title, ids);
    }
}
