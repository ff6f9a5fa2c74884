/*
 * Adapts a list of GroupInfo to a ListView with two row layouts, a group row and a section row,
 * chosen by whether the item has a type. Its state is the rows, the select mode and a set of
 * checked items. setItems and setSelectMode change that state and redraw, and getView binds each
 * check box to add or remove its item from the set. Because the set is a HashSet, selection goes
 * by GroupInfo's equals and hashCode.
 */
package school.org.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The groups and classes of a school's organisation, as list rows: each group shows its name and
 * member count; a group with no type (an empty GroupInfo) is a separator between the groups and
 * the classes. In select mode each group row has a check box, and the checked groups are kept.
 */
public class SchoolGroupAdapter extends BaseAdapter {
    /**
     * View type ids; each must stay below the 2 that getViewTypeCount returns.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_SEPARATOR = 1;

    private final LayoutInflater inflater;
    private final List<GroupInfo> items = new ArrayList<GroupInfo>();
    /**
     * Holds the checked items across redraws; after setItems it holds only items still in the
     * list.
     */
    private final Set<GroupInfo> selected = new HashSet<GroupInfo>();
    private boolean selectMode;

    public SchoolGroupAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Leaving select mode drops every check, so entering it again starts empty.
        if (!selectMode) {
            selected.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows; a null list empties the list.
     */
    public void setItems(List<GroupInfo> groups) {
        items.clear();
        if (groups != null) {
            items.addAll(groups);
        }
        // Checks on groups no longer listed are dropped, while a group that is listed again keeps
        // its check.
        selected.retainAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the rows are replaced.
        return position;
    }

    private static boolean isSeparator(GroupInfo info) {
        return StringUtils.isEmpty(info.getType());
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep a separator view from being recycled into a group row, and the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSeparator(items.get(position)) ? TYPE_SEPARATOR : TYPE_GROUP;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separators cannot be clicked or selected as list items.
        return !isSeparator(items.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GroupInfo info = items.get(position);
        if (isSeparator(info)) {
            // A recycled separator is returned as is, since it has nothing to bind.
            return convertView != null ? convertView : inflater.inflate(R.layout.school_group_section, parent, false);
        }
        View view = convertView != null ? convertView : inflater.inflate(R.layout.school_group_item, parent, false);
        ((TextView) view.findViewById(R.id.name)).setText(StringUtils.nullToEmpty(info.getName()));
        Integer count = info.getCount();
        ((TextView) view.findViewById(R.id.count)).setText(count == null ? "" : String.valueOf(count));
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        // The old listener is removed first. A recycled box still holds the listener of the row it
        // last showed, and setChecked below would otherwise add or remove that other row's group.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // The box is set from the set even when hidden, so showing it later needs only a redraw.
        checkBox.setChecked(selected.contains(info));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selected.add(info);
                } else {
                    selected.remove(info);
                }
            }
        });
        return view;
    }
}
