/*
 * Shows the picked members as a RecyclerView strip. setData swaps in the list, refreshes every
 * cell and scrolls the strip to its end, and each bound cell passes taps to the ItemClickListener
 * with the cell's current adapter position. The list is held by reference, so the caller's later
 * edits show once it notifies.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * The strip of members picked so far: each with its avatar and name; tapping one tells the
 * listener (which removes it). The list is the caller's own, shown as it changes.
 */
public class MemberSelectedAdapter extends RecyclerView.Adapter<MemberSelectedAdapter.Holder> {

    /** A picked member was tapped (one of the two methods is overridden). */
    public interface ItemClickListener {
        /**
         * By default a tap is reported as a removal, so a listener that overrides only
         * onSelectedItemRemoved still receives taps; overriding onItemClick replaces that path.
         */
        default void onItemClick(View view, int position) {
            onSelectedItemRemoved(view, position);
        }

        default void onSelectedItemRemoved(View view, int position) {
        }
    }

    /**
     * Looks up the avatar and name views once per inflated cell, so binding does not search the
     * view tree.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }

    private final LayoutInflater inflater;
    private List<GroupRelationInfo> members;
    private ItemClickListener itemClickListener;
    private View memberView;

    public MemberSelectedAdapter(List<GroupRelationInfo> members, Context context) {
        this.members = members;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<GroupRelationInfo> members) {
        this.members = members;
        notifyDataSetChanged();
        // Scrolls only when a RecyclerView was given through setMemberView and there is at least
        // one member; for example, five members scroll to position 4, the latest pick.
        if (memberView instanceof RecyclerView && getItemCount() > 0) {
            ((RecyclerView) memberView).scrollToPosition(getItemCount() - 1);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** The view showing the strip; it is scrolled to the last member when the members change. */
    public void setMemberView(View memberView) {
        this.memberView = memberView;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.members_grid_item_del, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // A null entry is drawn with an empty name and a null avatar address instead of failing.
        GroupRelationInfo info = members.get(position);
        if (holder.name != null) {
            holder.name.setText(info == null ? "" : StringUtils.nullToEmpty(info.getName()));
        }
        ImageLoader2.displayAvatar(holder.avatar, info == null ? null : info.getAvatar());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than captured at bind time, so
                // after earlier members are removed the tap still names the right one.
                // NO_POSITION, as for a cell that is already removed but still on screen, is
                // ignored.
                int p = holder.getAdapterPosition();
                if (itemClickListener != null && p != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, p);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }
}
