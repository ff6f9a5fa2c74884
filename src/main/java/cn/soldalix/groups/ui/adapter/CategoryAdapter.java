package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The categories of a level (courses, grades ...), one row each with its name and an arrow to the
 * next level.
 */
public class CategoryAdapter extends BaseListAdapter<CategoryResp.Category> {

    public CategoryAdapter(Context context) {
        super(context);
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
        return view;
    }
}
