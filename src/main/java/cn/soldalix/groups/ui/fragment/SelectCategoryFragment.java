package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * Picks one category of a type for a publish screen (a column, a kind of message ...): the list of
 * {@link CategoryListFragment}, the category already chosen marked; a tap returns the category as
 * JSON under "text".
 */
@FragmentName("SelectCategoryFragment")
public class SelectCategoryFragment extends CategoryListFragment {

    /** type: the categories' type; selectedId: the category chosen so far (none: null). */
    public static Intent createIntent(Context context, String type, String title, String selectedId) {
        ArrayList<String> selectedIds = null;
        if (selectedId != null) {
            selectedIds = new ArrayList<>();
            selectedIds.add(selectedId);
        }
        return createIntent(context, SelectCategoryFragment.class, type, 0, title, selectedIds);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("text", JsonUtils.getGson().toJson(category));
        returnResult(data);
    }
}
