/*
 * Lists group members as check rows: the caller sets data and selectedIds, and getView binds each
 * row from them, checking the box when the row's user id is in selectedIds at bind time. Neither
 * setter notifies the list view, so changes to either list show only on the next rebind.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.view.GroupMemberItemViews;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * The members of a group to pick from: avatar, name, phone and a check box, checked while the
 * member's user id is among the selected ids.
 */
public class GroupMemberAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<GroupRelationInfo> data;
    private List<String> selectedIds;

    public GroupMemberAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<GroupRelationInfo> data) {
        this.data = data;
    }

    /**
     * Returns the same list object that was passed to setSelectedIds, so a caller that edits it
     * changes which rows the next bind shows checked.
     */
    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Missing data or an out-of-range position gives null instead of an exception, and getView
        // relies on this to skip binding.
        return data == null || position < 0 || position >= data.size() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GroupMemberItemViews.GroupMemberViewHolder holder;
        // A new row looks up its views once and keeps them in a holder stored as the row's tag; a
        // recycled row reads that holder back from the tag instead of searching its views again.
        if (view == null) {
            view = inflater.inflate(R.layout.group_member_list_item, parent, false);
            holder = new GroupMemberItemViews.GroupMemberViewHolder();
            holder.attach(view);
            holder.avatar = (ImageView) view.findViewById(R.id.icon);
            holder.nameText = (TextView) view.findViewById(R.id.name);
            holder.mobileNum = (TextView) view.findViewById(R.id.mobile_num);
            holder.headTeacher = (TextView) view.findViewById(R.id.head_teacher);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            view.setTag(holder);
        } else {
            holder = (GroupMemberItemViews.GroupMemberViewHolder) view.getTag();
        }
        GroupRelationInfo info = (GroupRelationInfo) getItem(position);
        if (info == null) {
            // With no member at this position, the row is returned as it came, without being
            // rebound.
            return view;
        }
        holder.nameText.setText(StringUtils.nullToEmpty(info.getName()));
        if (holder.mobileNum != null) {
            holder.mobileNum.setText(StringUtils.nullToEmpty(info.getMobile()));
        }
        // The head-teacher label is always hidden in this list; the null check allows a row layout
        // that has no such label.
        if (holder.headTeacher != null) {
            holder.headTeacher.setVisibility(View.GONE);
        }
        ImageLoader2.displayAvatar(holder.avatar, info.getAvatar());
        // The box is checked only when selectedIds and the member's user id both exist and the id
        // is in the list; for example, selectedIds ["7"] checks the row whose user id is "7".
        holder.checkBox.setChecked(selectedIds != null && info.getUserId() != null
                && selectedIds.contains(info.getUserId()));
        return view;
    }
}
