package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.view.membergrid.FlaggedMemberProvider;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * The cells of a member grid showing categories (medals, options ...): each with its picture (the
 * category's value, when it is an address), its name, and a check mark while its id is among the
 * selected ids.
 */
public class MemberGridAdapter extends FlaggedMemberProvider {

    private final LayoutInflater inflater;
    private List<CategoryResp.Category> data;
    private List<String> selectedIds;

    /** userId: the signed-in user, unused by category cells (may be null). */
    public MemberGridAdapter(Context context, String userId) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<CategoryResp.Category> data) {
        this.data = data;
    }

    public List<CategoryResp.Category> getData() {
        return data;
    }

    /** The ids (as text) of the categories shown checked. */
    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null || position < 0 || position >= data.size() ? null : data.get(position);
    }

    @Override
    public View createItemView(View convertView, LayoutInflater layoutInflater, ViewGroup parent, int position) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.grid_item_select, parent, false);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView name = (TextView) view.findViewById(R.id.name);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        CategoryResp.Category category = (CategoryResp.Category) getItem(position);
        if (category == null) {
            icon.setImageDrawable(null);
            name.setText("");
            checkBox.setChecked(false);
            return view;
        }
        name.setText(StringUtils.nullToEmpty(category.getName()));
        String picture = category.getValue();
        if (picture != null && (picture.startsWith("http://") || picture.startsWith("https://"))) {
            ImageLoader2.displayImage(icon, picture);
        } else {
            icon.setImageDrawable(null);
        }
        Long id = category.getId();
        checkBox.setChecked(id != null && selectedIds != null && selectedIds.contains(String.valueOf(id)));
        return view;
    }
}
