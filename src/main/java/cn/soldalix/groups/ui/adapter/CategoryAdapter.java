package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * The categories of a level (courses, grades ...), one row each with its name and an arrow to the
 * next level; a row whose id is among the checked ids shows the "selected" mark instead.
 */
public class CategoryAdapter extends BaseListAdapter<CategoryResp.Category> {

    private List<String> checkedIds;

    public CategoryAdapter(Context context) {
        super(context);
    }

    /** The ids (as text) of the categories shown checked; null: none. */
    public void setCheckedIds(List<String> checkedIds) {
        this.checkedIds = checkedIds;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = getInflater().inflate(R.layout.pref_item, parent, false);
        }
        CategoryResp.Category category = getItem(position);
        TextView key = (TextView) view.findViewById(R.id.key);
        key.setText(category == null ? "" : StringUtils.nullToEmpty(category.getName()));
        boolean checked = category != null && category.getId() != null && checkedIds != null
                && checkedIds.contains(String.valueOf(category.getId()));
        TextView value = (TextView) view.findViewById(R.id.value);
        if (value != null) {
            value.setText(checked ? getString(R.string.category_checked) : "");
        }
        View arrow = view.findViewById(R.id.arrow);
        if (arrow != null) {
            arrow.setVisibility(checked ? View.GONE : View.VISIBLE);
        }
        return view;
    }
}
