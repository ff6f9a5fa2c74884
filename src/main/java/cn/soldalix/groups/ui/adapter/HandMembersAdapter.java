/*
 * Supplies the member grid with one cell per user from the list passed to setUsers. getCount and
 * getItem expose that list, and createItemView inflates or reuses a cell, then fills in its avatar
 * and name.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.User;
import cn.soldalix.groups.ui.view.membergrid.BaseMemberProvider;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * The members with a raised hand, as cells of a member grid: avatar and name (the delete mark of
 * the cell layout stays hidden).
 */
public class HandMembersAdapter extends BaseMemberProvider {

    private final LayoutInflater inflater;
    private List<User> users;

    public HandMembersAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users == null || position < 0 || position >= users.size() ? null : users.get(position);
    }

    @Override
    public View createItemView(View convertView, LayoutInflater layoutInflater, ViewGroup parent, int position) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.members_grid_item_del, parent, false);
            // The delete mark is hidden once, when the cell is created; nothing here shows it
            // again, so reused cells keep it hidden.
            View delete = view.findViewById(R.id.delete);
            if (delete != null) {
                delete.setVisibility(View.GONE);
            }
        }
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView name = (TextView) view.findViewById(R.id.name);
        User user = (User) getItem(position);
        // A missing user or name gives an empty label, so a recycled cell does not keep the
        // previous user's name.
        name.setText(user == null ? "" : StringUtils.nullToEmpty(user.getName()));
        String avatar = user == null ? null : user.getAvatar();
        // Only an http or https address is loaded; any other value, including null, resets the
        // cell to the default avatar drawable.
        if (avatar != null && (avatar.startsWith("http://") || avatar.startsWith("https://"))) {
            ImageLoader2.displayImage(icon, avatar);
        } else {
            icon.setImageResource(R.drawable.ic_avatar_def_2);
        }
        return view;
    }
}
