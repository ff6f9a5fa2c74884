package cn.soldalix.groups.ui.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * Row holders of the member, section and check lists. A list keeps one in its row's tag; the
 * rows fill the fields themselves or through bind/attach.
 */
public class GroupMemberItemViews {

    /** Base of the holders a list declares for itself. */
    public static class ViewHolderBase {
        public View itemView;
        /** The parts of a key-value row (pref_item and the rows built like it). */
        public View item;
        public TextView key;
        public TextView value;
        public ImageView arrow;
    }

    /** A member row of the online-users and choose lists. */
    public static class ViewHolder extends ViewHolderBase {
        public ImageView icon;
        public ImageView iconMask;
        public TextView name;
        public ImageView checkbox;
        public ImageView teamIcon;
        public TextView nameView;
        public CheckBox checkBox;
        public TextView keyView;
        public EditText valueView;
    }

    /** A group member row: avatar, name, subjects, phone, head teacher mark and a check box. */
    public static class GroupMemberViewHolder extends ViewHolderBase {
        public ImageView avatar;
        public TextView nameText;
        public ImageView icon;
        public TextView name;
        public TextView subjects;
        public TextView mobileNum;
        public TextView headTeacher;
        public CheckBox checkBox;

        public void attach(View view) {
            itemView = view;
        }
    }

    /** A section title row (list_section_item). */
    public static class SectionHolder extends ViewHolderBase {
        public TextView title;
        public TextView text;
        public TextView titleView;

        public void bind(View view) {
            itemView = view;
            // a section row (list_section_item) names its text section_title
            title = (TextView) view.findViewById(R.id.section_title);
            text = title;
            titleView = title;
        }

        public void bindView(View view) {
            bind(view);
        }

        public void initViews(View view) {
            bind(view);
        }
    }

    /** A row with a check box and a text. */
    public static class CheckItemHolder extends ViewHolderBase {
        public View group;
        public CheckBox checkBox;
        public TextView text;
    }

    /** A notification row (notify_list_item). */
    public static class NotifyItemHolder extends ViewHolderBase {
        public ImageView avatar;
        public TextView title;
        public TextView time;
        public TextView content;

        public void bind(View view) {
            itemView = view;
            avatar = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
            time = (TextView) view.findViewById(R.id.time);
            content = (TextView) view.findViewById(R.id.content);
        }
    }

    /** A ranking row (praxis_rank_item). */
    public static class RankItemHolder extends ViewHolderBase {
        public ImageView avatarView;
        public TextView nameView;
        public TextView countView;

        public void findViews(RankItemHolder holder, View view) {
            holder.itemView = view;
            holder.avatarView = (ImageView) view.findViewById(R.id.icon);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.countView = (TextView) view.findViewById(R.id.count);
        }
    }
}
